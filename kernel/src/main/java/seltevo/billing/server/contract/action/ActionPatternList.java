package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;

/**
 * The contract patterns: patterns/item@id,title.
 */
public class ActionPatternList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element patterns = createElement( rootNode, "patterns" );
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM contract_pattern ORDER BY title" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
                addListItem( patterns, rs.getString( 1 ), rs.getString( 2 ) );
        }
    }
}
