/*
 * Static helpers for server code. They write query rows as XML, delete rows while returning a
 * column, check that a table exists, strip characters that XML cannot hold, close connections,
 * read the last insert id and format session times.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ServerUtils
{
    /**
     * Writes the rows of table whose keyColumn is keyValue as &lt;table name&gt;&lt;row column="value" .../&gt;;
     * with onlyCurrent, only rows whose date1Column..date2Column period holds today. Returns the returnColumn
     * values (none when returnColumn is null).
     */
    public static List<String> addItemsFromRS( Connection con, XMLStreamWriter w, String table, String keyColumn, String keyValue,
                                               String returnColumn, boolean onlyCurrent, String date1Column, String date2Column )
        throws SQLException, XMLStreamException
    {
        // The table and column names go into the SQL text as they are, and only keyValue is bound
        // as a parameter.
        String query = "SELECT * FROM " + table + " WHERE " + keyColumn + "=?";
        // A NULL date on either side counts as an open end, so a row with both dates NULL is
        // always current.
        if( onlyCurrent )
            query += " AND (" + date1Column + " IS NULL OR " + date1Column + "<=CURDATE()) AND (" + date2Column + " IS NULL OR "
                     + date2Column + ">=CURDATE())";
        List<String> result = new ArrayList<String>();
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setString( 1, keyValue );
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            w.writeStartElement( "table" );
            w.writeAttribute( "name", table );
            while( rs.next() )
            {
                w.writeStartElement( "row" );
                // Columns that are NULL are left out rather than written as empty attributes. The
                // label is used so that column aliases become the attribute names.
                for( int i = 1; i <= md.getColumnCount(); i++ )
                    if( rs.getString( i ) != null )
                        w.writeAttribute( md.getColumnLabel( i ), rs.getString( i ) );
                w.writeEndElement();
                if( returnColumn != null )
                    result.add( rs.getString( returnColumn ) );
            }
            // The table element is closed and written even when no row matched.
            w.writeEndElement();
        }
        return result;
    }

    /**
     * Deletes the rows of table whose keyColumn is keyValue and returns their returnColumn values (none when
     * returnColumn is null).
     */
    public static List<String> deleteRowsFromTable( Connection con, String table, String keyColumn, String keyValue, String returnColumn )
        throws SQLException
    {
        List<String> result = new ArrayList<String>();
        if( returnColumn != null )
        {
            // The values are read before the DELETE because the rows are gone afterwards.
            try( PreparedStatement ps = con.prepareStatement( "SELECT " + returnColumn + " FROM " + table + " WHERE " + keyColumn + "=?" ) )
            {
                ps.setString( 1, keyValue );
                ResultSet rs = ps.executeQuery();
                while( rs.next() )
                    result.add( rs.getString( 1 ) );
            }
        }
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM " + table + " WHERE " + keyColumn + "=?" ) )
        {
            ps.setString( 1, keyValue );
            ps.executeUpdate();
        }
        return result;
    }

    public static boolean tableExists( Connection con, String table )
        throws SQLException
    {
        // Only the schema of the connection's current database is searched.
        try( PreparedStatement ps = con.prepareStatement( "SELECT 1 FROM information_schema.tables WHERE table_schema=DATABASE() AND table_name=?" ) )
        {
            ps.setString( 1, table );
            return ps.executeQuery().next();
        }
    }

    /**
     * Drops the characters XML 1.0 cannot hold from the attributes and texts under el.
     */
    public static void prepareElementToSerialize( Element el )
    {
        NamedNodeMap attrs = el.getAttributes();
        // Attributes are cleaned first, then child elements recursively, then text nodes. Other
        // node types are left unchanged.
        for( int i = 0; i < attrs.getLength(); i++ )
            attrs.item( i ).setNodeValue( xmlChars( attrs.item( i ).getNodeValue() ) );
        for( Node n = el.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( n instanceof Element )
                prepareElementToSerialize( (Element)n );
            else if( n.getNodeType() == Node.TEXT_NODE )
                n.setNodeValue( xmlChars( n.getNodeValue() ) );
        }
    }

    private static String xmlChars( String s )
    {
        // The class keeps tab, LF, CR and the valid BMP ranges, and it keeps supplementary code
        // points as whole pairs. A null value becomes "".
        return s == null ? "" : s.replaceAll( "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "" );
    }

    public static void closeConnection( Connection... cons )
    {
        for( Connection con : cons )
        {
            try
            {
                // A null entry is skipped, and a failing close is only printed, so the remaining
                // connections are still closed.
                if( con != null )
                    con.close();
            }
            catch( SQLException e )
            {
                e.printStackTrace();
            }
        }
    }

    public static int lastInsertId( Connection con )
        throws SQLException
    {
        // LAST_INSERT_ID is per connection, so this must run on the connection that did the
        // INSERT.
        try( PreparedStatement ps = con.prepareStatement( "SELECT LAST_INSERT_ID()" ) )
        {
            ResultSet rs = ps.executeQuery();
            // This query always returns one row, so next needs no check.
            rs.next();
            return rs.getInt( 1 );
        }
    }

    /**
     * Seconds as h:mm:ss, e.g. 3725 gives "1:02:05".
     */
    public static String formatSessionTime( int seconds )
    {
        // The hours have no upper bound, so 90000 gives "25:00:00".
        return String.format( "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60 );
    }
}
