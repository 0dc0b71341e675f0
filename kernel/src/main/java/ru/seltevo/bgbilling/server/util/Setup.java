/*
 * The server's settings are a Properties object, and one process-wide Setup is stored with
 * setSetup and read with getSetup, which is null until it is set. Each connection method opens a
 * new DriverManager connection from db.url, db.user and db.pswd, and the caller must close it.
 */
package ru.seltevo.bgbilling.server.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The server's settings, read from its properties file, and the database connections they name.
 */
public class Setup
{
    private static Setup setup;

    private final Properties props;

    public Setup( Properties props )
    {
        this.props = props;
    }

    public Setup( String file )
        throws IOException
    {
        this( new Properties() );
        // The file is read as UTF-8, so values in non-Latin scripts load correctly.
        try( Reader in = new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) )
        {
            props.load( in );
        }
    }

    public static Setup getSetup()
    {
        return setup;
    }

    public static void setSetup( Setup value )
    {
        setup = value;
    }

    public String get( String key, String def )
    {
        return props.getProperty( key, def );
    }

    public void set( String key, String value )
    {
        props.setProperty( key, value );
    }

    public int getInt( String key, int def )
    {
        try
        {
            // A missing key becomes "", which fails to parse and gives def. Surrounding spaces are
            // trimmed, so " 8 " gives 8.
            return Integer.parseInt( get( key, "" ).trim() );
        }
        catch( NumberFormatException e )
        {
            return def;
        }
    }

    public String getFolderPathParam( String key, String def )
    {
        String value = get( key, def );
        // A trailing slash is added when missing, so "tmp" gives "tmp/". A null value stays null.
        return value == null || value.endsWith( "/" ) ? value : value + "/";
    }

    public Connection getDBConnectionFromPool()
        throws SQLException
    {
        return DriverManager.getConnection( get( "db.url", null ), get( "db.user", null ), get( "db.pswd", null ) );
    }

    /**
     * A connection to the slave database (setting db.slave.url), or to the main one when none is set.
     */
    public Connection getDBTrashOrSlaveConnectionFromPool( String tableName )
        throws SQLException
    {
        // When db.slave.url is unset, the main db.url is used, with the same user and password.
        return DriverManager.getConnection( get( "db.slave.url", get( "db.url", null ) ), get( "db.user", null ), get( "db.pswd", null ) );
    }
}
