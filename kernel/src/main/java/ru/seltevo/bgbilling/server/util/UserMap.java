/*
 * Caches operator names by id in a concurrent map. A miss reloads every user row through Setup's
 * connection, which adds and replaces entries but never removes them.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The billing operators (table user) by id, read again from the database when an id is not known yet.
 */
public class UserMap
{
    private static final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();

    public static User getUser( int uid )
        throws SQLException
    {
        if( !users.containsKey( uid ) )
        {
            try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
            {
                // The whole user table is read, so one miss fills in every known id.
                ResultSet rs = con.createStatement().executeQuery( "SELECT id, name FROM user" );
                while( rs.next() )
                    users.put( rs.getInt( 1 ), new User( rs.getString( 2 ) ) );
            }
        }
        // An id still missing after the reload gives a "???" user that is not cached, so each
        // later lookup of that id queries again.
        return users.getOrDefault( uid, new User( "???" ) );
    }

    public static class User
    {
        private final String name;

        User( String name )
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }
}
