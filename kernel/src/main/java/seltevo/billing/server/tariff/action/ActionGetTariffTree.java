/*
 * Returns the whole tariff tree of module mid as a flat list of node elements in id order. The
 * hierarchy is carried only by each node's parent attribute, with parent 0 marking the module
 * root.
 */
package seltevo.billing.server.tariff.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;

/**
 * The tariff tree of module instance mid: nodes/node@id,parent,type with the node's data (key=value lines) as
 * text; parent 0 is the module root.
 */
public class ActionGetTariffTree
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element nodes = createElement( rootNode, "nodes" );
        // Ordering by id gives a repeatable list; nothing here orders children under their
        // parents.
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, parent, type, data FROM tariff_tree_node WHERE mid=? ORDER BY id" ) )
        {
            ps.setInt( 1, mid );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                Element node = createElement( nodes, "node" );
                node.setAttribute( "id", rs.getString( 1 ) );
                node.setAttribute( "parent", rs.getString( 2 ) );
                node.setAttribute( "type", rs.getString( 3 ) );
                // The data column goes in as element text rather than an attribute, so multi-line
                // key=value data keeps its line breaks when the reply is parsed.
                createTextNode( node, rs.getString( 4 ) );
            }
        }
    }
}
