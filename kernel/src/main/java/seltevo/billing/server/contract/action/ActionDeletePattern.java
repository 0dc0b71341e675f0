/*
 * Deletes the contract pattern named by parameter id with one prepared statement.
 */
package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import seltevo.billing.server.ActionBase;

/**
 * Deletes contract pattern id.
 */
public class ActionDeletePattern
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_pattern WHERE id=?" ) )
        {
            // A missing id is read as 0; an id with no row deletes nothing and raises no error.
            ps.setInt( 1, getIntParameter( "id", 0 ) );
            ps.executeUpdate();
        }
    }
}
