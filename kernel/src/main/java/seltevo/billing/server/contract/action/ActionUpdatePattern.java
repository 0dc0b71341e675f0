/*
 * Saves a contract pattern: a positive id updates that row, any other id inserts a new one, and
 * the reply carries the pattern's id in both cases. A blank title fails before any statement runs.
 */
package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;

/**
 * Stores contract pattern id (0 or none: a new one) with its title and data (the pattern's XML document).
 * Replies pattern@id.
 */
public class ActionUpdatePattern
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int id = getIntParameter( "id", 0 );
        String title = getParameter( "title" );
        if( isBlankString( title ) )
            throw new BGException( "Не указано название шаблона." );
        // Generated keys are requested for both statements, but they are read only after an
        // insert.
        try( PreparedStatement ps = con.prepareStatement( id > 0 ? "UPDATE contract_pattern SET title=?, data=? WHERE id=?"
                                                                 : "INSERT INTO contract_pattern (title, data) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setString( 1, title );
            // A missing data parameter is stored as an empty string rather than null.
            ps.setString( 2, getParameter( "data", "" ) );
            if( id > 0 )
                ps.setInt( 3, id );
            // Zero rows can only come from an update whose id has no row, so it is reported as a
            // missing pattern.
            if( ps.executeUpdate() == 0 )
                throw new BGException( "Шаблон не найден." );
            ResultSet keys = ps.getGeneratedKeys();
            // If the driver returns no key, id stays 0 and the reply reports pattern id 0.
            if( id <= 0 && keys.next() )
                id = keys.getInt( 1 );
        }
        createElement( rootNode, "pattern" ).setAttribute( "id", String.valueOf( id ) );
    }
}
