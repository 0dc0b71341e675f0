/*
 * Moves dispatches between table user_dispatch and UserDispatch objects over a connection it does
 * not close. getUserDispatch joins a dispatch with its type row, creates the subclass named by
 * that type through reflection, and fills the package-level fields directly; updateUserDispatch
 * writes those fields back. The params map is stored as key=value lines, written by one method and
 * parsed by the other.
 */
package seltevo.billing.server.mail.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads and stores the dispatches of table user_dispatch; the params column holds key=value lines.
 */
public class DispatchManager
{
    private final Connection con;

    public DispatchManager( Connection con )
    {
        this.con = con;
    }

    /**
     * The dispatch, made as the class its type (dispatch_reference.class_name) names; null when there is
     * none with that id.
     */
    public UserDispatch getUserDispatch( int id )
    {
        String query = "SELECT d.cid, d.type, d.title, d.mail_list, d.status, d.params, r.class_name, r.module, r.mid "
                       + "FROM user_dispatch AS d INNER JOIN dispatch_reference AS r ON d.type=r.id WHERE d.id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, id );
            ResultSet rs = ps.executeQuery();
            if( !rs.next() )
                return null;
            // The named class must be a UserDispatch subclass with a no-argument constructor;
            // otherwise asSubclass or the reflective call throws, and the lookup fails with
            // IllegalStateException.
            UserDispatch d = Class.forName( rs.getString( 7 ) ).asSubclass( UserDispatch.class ).getDeclaredConstructor().newInstance();
            d.id = id;
            d.contractID = rs.getInt( 1 );
            d.dispatchType = rs.getInt( 2 );
            d.title = rs.getString( 3 );
            d.mailList = rs.getString( 4 );
            d.status = rs.getInt( 5 );
            d.dispatchReference = new UserDispatch.Reference( rs.getString( 8 ), rs.getInt( 9 ) );
            // A NULL column becomes "null", which has no '=' and adds nothing. Each line splits at
            // its first '=', and key and value are trimmed, so "day = 5\nformat=a=b" gives day→5
            // and format→a=b. Lines without a key before the '=' are skipped.
            for( String line : String.valueOf( rs.getString( 6 ) ).split( "\n" ) )
                if( line.indexOf( '=' ) > 0 )
                    d.params.put( line.substring( 0, line.indexOf( '=' ) ).trim(), line.substring( line.indexOf( '=' ) + 1 ).trim() );
            return d;
        }
        catch( SQLException | ReflectiveOperationException e )
        {
            // Database and reflection errors leave as an unchecked IllegalStateException, which
            // DispatchScheduler.tick catches per dispatch.
            throw new IllegalStateException( e );
        }
    }

    /**
     * Stores d under id, or as a new dispatch when id is no number above 0.
     */
    public void updateUserDispatch( String id, UserDispatch d )
        throws SQLException
    {
        // Only an id made entirely of digits after trimming counts: " 12 " updates 12, while null,
        // "0", "-3" or "abc" lead to an insert. A run of digits beyond int range throws
        // NumberFormatException.
        int dispatchId = id != null && id.trim().matches( "\\d+" ) ? Integer.parseInt( id.trim() ) : 0;
        StringBuilder params = new StringBuilder();
        // Written in map order as one key=value line per entry; getUserDispatch reads the same
        // entries back as long as keys contain no '=' and neither keys nor values contain newlines
        // or leading or trailing spaces.
        for( Map.Entry<String, String> e : d.params.entrySet() )
            params.append( e.getKey() ).append( '=' ).append( e.getValue() ).append( '\n' );
        // The insert leaves the id column to the database.
        String query = dispatchId > 0 ? "UPDATE user_dispatch SET cid=?, type=?, title=?, mail_list=?, status=?, params=? WHERE id=?"
                                      : "INSERT INTO user_dispatch (cid, type, title, mail_list, status, params) VALUES (?, ?, ?, ?, ?, ?)";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, d.contractID );
            ps.setInt( 2, d.dispatchType );
            ps.setString( 3, d.title );
            ps.setString( 4, d.mailList );
            ps.setInt( 5, d.status );
            ps.setString( 6, params.toString() );
            if( dispatchId > 0 )
                ps.setInt( 7, dispatchId );
            // An update of an id with no row changes nothing and raises no error.
            ps.executeUpdate();
        }
    }
}
