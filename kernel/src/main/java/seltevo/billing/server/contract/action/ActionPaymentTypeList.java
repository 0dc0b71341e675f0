package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;

/**
 * The payment types of contract payments: payment_types/item@id,title.
 */
public class ActionPaymentTypeList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element types = createElement( rootNode, "payment_types" );
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM payment_type ORDER BY id" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
                addListItem( types, rs.getString( 1 ), rs.getString( 2 ) );
        }
    }
}
