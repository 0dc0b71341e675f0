/*
 * Removes a tariff tree node and its whole subtree depth-first: the children of a node are
 * collected, each is deleted recursively, then the node itself is deleted. Every statement is
 * restricted to module mid.
 */
package seltevo.billing.server.tariff.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;

/**
 * Deletes node id of the tariff tree of mid with all nodes below it.
 */
public class ActionDeleteTariffNode
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int id = getIntParameter( "id", 0 );
        // A missing, zero or negative id is refused before any query runs.
        if( id <= 0 )
            throw new BGException( "Не указан узел." );
        delete( id );
    }

    private void delete( int id )
        throws SQLException
    {
        // The child ids are read in full and the statement is closed before recursing, so deeper
        // levels do not nest inside an open statement.
        List<Integer> children = new ArrayList<Integer>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM tariff_tree_node WHERE parent=? AND mid=?" ) )
        {
            ps.setInt( 1, id );
            ps.setInt( 2, mid );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
                children.add( rs.getInt( 1 ) );
        }
        for( int child : children )
            delete( child );
        // The node goes after its children. A node that has no row for mid deletes nothing and
        // raises no error.
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM tariff_tree_node WHERE id=? AND mid=?" ) )
        {
            ps.setInt( 1, id );
            ps.setInt( 2, mid );
            ps.executeUpdate();
        }
    }
}
