/*
 * Answers the client with every row of the module table, in id order, as item elements under a
 * modules element, copying each row's id, name and title into attributes.
 */
package seltevo.billing.server.admin.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;

/**
 * The module instances of the install, for the client shell: modules/item@id,name,title.
 */
public class ActionModuleList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element modules = createElement( rootNode, "modules" );
        // The statement and result set both close when the block ends, including when a read
        // fails.
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, name, title FROM module ORDER BY id" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
            {
                Element item = createElement( modules, "item" );
                item.setAttribute( "id", rs.getString( 1 ) );
                item.setAttribute( "name", rs.getString( 2 ) );
                item.setAttribute( "title", rs.getString( 3 ) );
            }
        }
    }
}
