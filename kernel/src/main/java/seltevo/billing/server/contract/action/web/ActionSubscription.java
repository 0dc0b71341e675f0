/*
 * Answers with the contract's dispatches and all dispatch types, one item element per row. items
 * turns every result column into an attribute named by its column label, so the SQL aliases
 * (mails, typeTitle, class) decide the attribute names.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The contract's dispatches (&lt;dispatches&gt;) and the dispatch types one may subscribe to (&lt;types&gt;), an
 * &lt;item&gt; a row with an attribute a column.
 */
public class ActionSubscription
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        items( "dispatches", "SELECT d.id, d.title, d.mail_list AS mails, d.status, d.type, r.title AS typeTitle, r.module, r.mid, r.class_name AS class "
                             + "FROM user_dispatch AS d INNER JOIN dispatch_reference AS r ON d.type=r.id WHERE d.cid=? ORDER BY d.id" );
        items( "types", "SELECT id, title, module, mid, class_name AS class FROM dispatch_reference ORDER BY id" );
    }

    private void items( String name, String query )
        throws SQLException
    {
        Element list = createElement( rootNode, name );
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // Only the dispatches query has a placeholder, which is bound to cid; the types list
            // does not depend on the contract.
            if( query.contains( "?" ) )
                ps.setInt( 1, cid );
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while( rs.next() )
            {
                Element item = createElement( list, "item" );
                // The label is the alias where one is given; for example, r.title AS typeTitle
                // gives the attribute typeTitle holding that type's title.
                for( int i = 1; i <= md.getColumnCount(); i++ )
                    item.setAttribute( md.getColumnLabel( i ), rs.getString( i ) );
            }
        }
    }
}
