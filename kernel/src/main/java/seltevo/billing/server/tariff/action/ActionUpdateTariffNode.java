/*
 * Saves a tariff tree node. A positive id updates only that node's data within module mid; any
 * other id inserts a new node with the given type and parent and takes its generated key. Both
 * paths end with a node element carrying the id, so a caller that inserted learns the new id.
 */
package seltevo.billing.server.tariff.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;

/**
 * Stores the data of node id of the tariff tree of mid; id 0 (or none) adds a node of the type under parent
 * (0: the module root). Replies node@id.
 */
public class ActionUpdateTariffNode
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int id = getIntParameter( "id", 0 );
        String data = getParameter( "data", "" );
        // An update changes only data; the type and parent of an existing node stay as stored.
        if( id > 0 )
        {
            try( PreparedStatement ps = con.prepareStatement( "UPDATE tariff_tree_node SET data=? WHERE id=? AND mid=?" ) )
            {
                ps.setString( 1, data );
                ps.setInt( 2, id );
                ps.setInt( 3, mid );
                // Zero rows means that no node with this id exists under this mid.
                if( ps.executeUpdate() == 0 )
                    throw new BGException( "Узел не найден." );
            }
        }
        else
        {
            String type = getParameter( "type" );
            // An insert needs a positive mid and a non-blank type; a missing parent defaults to 0,
            // the module root.
            if( mid <= 0 || isBlankString( type ) )
                throw new BGException( "Не указан модуль или тип узла." );
            try( PreparedStatement ps = con.prepareStatement( "INSERT INTO tariff_tree_node (mid, parent, type, data) VALUES (?, ?, ?, ?)",
                                                              Statement.RETURN_GENERATED_KEYS ) )
            {
                ps.setInt( 1, mid );
                ps.setInt( 2, getIntParameter( "parent", 0 ) );
                ps.setString( 3, type );
                ps.setString( 4, data );
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                // The single generated key becomes the id that is replied. For example, a row
                // created with key 17 answers node@id=17.
                keys.next();
                id = keys.getInt( 1 );
            }
        }
        createElement( rootNode, "node" ).setAttribute( "id", String.valueOf( id ) );
    }
}
