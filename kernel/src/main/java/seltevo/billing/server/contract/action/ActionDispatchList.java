/*
 * Lists the dispatches of contract cid joined with their types, then every dispatch type, as two
 * item lists under the reply root. list runs one query and copies each row's columns, in order,
 * into attributes named by its columns argument.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The contract's dispatches, &lt;dispatches&gt;&lt;item id title mails status type type_title module mid class/&gt;,
 * and the dispatch types, &lt;types&gt;&lt;item id title module mid class/&gt;.
 */
public class ActionDispatchList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        // The inner join leaves out any dispatch whose type has no dispatch_reference row.
        list( "SELECT d.id, d.title, d.mail_list, d.status, r.id, r.title, r.module, r.mid, r.class_name FROM user_dispatch AS d "
              + "INNER JOIN dispatch_reference AS r ON d.type=r.id WHERE d.cid=? ORDER BY d.id", "dispatches",
              "id", "title", "mails", "status", "type", "type_title", "module", "mid", "class" );
        list( "SELECT id, title, module, mid, class_name FROM dispatch_reference ORDER BY id", "types",
              "id", "title", "module", "mid", "class" );
    }

    private void list( String query, String name, String... columns )
        throws SQLException
    {
        Element list = createElement( rootNode, name );
        // The result set is not in the try header, but it closes together with its statement when
        // the block ends.
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // Only the first query has a placeholder, so only it is bound to cid; indexOf > 0
            // works because neither query starts with '?'.
            if( query.indexOf( '?' ) > 0 )
                ps.setInt( 1, cid );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                Element item = createElement( list, "item" );
                // columns must match the SELECT list in count and order, because attribute i takes
                // result column i+1; for example, "mails" gets d.mail_list.
                for( int i = 0; i < columns.length; i++ )
                    item.setAttribute( columns[i], rs.getString( i + 1 ) );
            }
        }
    }
}
