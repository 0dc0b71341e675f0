package seltevo.billing.server.service.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;

/**
 * The services of module mid: services/item@id,title.
 */
public class ActionGetServiceList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element services = createElement( rootNode, "services" );
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM service WHERE mid=? ORDER BY title" ) )
        {
            ps.setInt( 1, mid );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
                addListItem( services, rs.getString( 1 ), rs.getString( 2 ) );
        }
    }
}
