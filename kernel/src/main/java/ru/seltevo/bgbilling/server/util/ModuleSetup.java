package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.common.ParameterMap;

/**
 * The settings of a module instance: the key=value lines of its active module_config row.
 */
public class ModuleSetup
    extends ParameterMap
{
    /**
     * Blank lines, lines starting with # and lines without = are skipped; key and value are trimmed.
     */
    public ModuleSetup( String config )
    {
        if( config == null )
            return;
        for( String line : config.split( "\r?\n" ) )
        {
            int eq = line.indexOf( '=' );
            if( eq > 0 && !line.trim().startsWith( "#" ) )
                put( line.substring( 0, eq ).trim(), line.substring( eq + 1 ).trim() );
        }
    }

    /**
     * The setup of module mid from the module_config row that module.config_id names; empty when there is none.
     */
    public static ModuleSetup load( Connection con, int mid )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT c.config FROM module AS m INNER JOIN module_config AS c ON c.id=m.config_id WHERE m.id=?" ) )
        {
            ps.setInt( 1, mid );
            ResultSet rs = ps.executeQuery();
            return new ModuleSetup( rs.next() ? rs.getString( 1 ) : null );
        }
    }

    /**
     * Length of a generated password, setting "password.length.auto" (8).
     */
    public int getPasswordLengthAuto()
    {
        return getInt( "password.length.auto", 8 );
    }

    /**
     * Characters of a generated password, setting "password.chars" (digits and lower-case Latin letters).
     */
    public String getPasswordChars()
    {
        String chars = get( "password.chars", "" );
        return chars.length() > 0 ? chars : "0123456789abcdefghijklmnopqrstuvwxyz";
    }
}
