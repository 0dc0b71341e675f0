/*
 * Looks up contracts through a connection supplied by the caller, which it uses but never closes.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ContractManager
{
    private final Connection con;

    public ContractManager( Connection con )
    {
        this.con = con;
    }

    /**
     * The contract, null when there is none with that id.
     */
    public Contract getContractByID( int cid )
        throws SQLException
    {
        // Only title and comment are read; the null result for an unknown id is how
        // ModuleEventAction.checkContract detects a missing contract.
        try( PreparedStatement ps = con.prepareStatement( "SELECT title, comment FROM contract WHERE id=?" ) )
        {
            ps.setInt( 1, cid );
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new Contract( rs.getString( 1 ), rs.getString( 2 ) ) : null;
        }
    }
}
