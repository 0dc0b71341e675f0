/*
 * Base of each module's server part, made by reflection in BillingServer.loadModules and given
 * there the shared connection that init stores in con. deleteContractServices works on that stored
 * connection, while moduleAction and getObjectEntities work on the connection their caller passes.
 * The default hooks do nothing or return a new empty list, so a module overrides only what it
 * supports.
 */
package seltevo.billing.server;

import seltevo.billing.server.contract.object.bean.ModuleEntity;
import seltevo.billing.server.script.bean.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A module's server part as the kernel calls it for contracts: their serialization, the contract events
 * and the contract objects' entities.
 */
public abstract class ModuleBase
{
    protected Connection con;
    protected String query;

    public void init( Connection con )
        throws SQLException
    {
        this.con = con;
    }

    public void serializeContract( int cid, int mid, XMLStreamWriter tables, boolean onlyCurrent )
        throws SQLException, XMLStreamException
    {
    }

    public void moduleAction( Connection con, int mid, Event event )
        throws Exception
    {
    }

    public List<ModuleEntity> getObjectEntities( Connection con, int mid, int objectId )
    {
        return new ArrayList<ModuleEntity>();
    }

    /**
     * Deletes the contract's services of module mid.
     */
    protected void deleteContractServices( int cid, int mid )
        throws SQLException
    {
        // The join on service limits the deletion to services of module mid; the contract's
        // services of other modules stay.
        try( PreparedStatement ps = con.prepareStatement( "DELETE cs FROM contract_service AS cs INNER JOIN service AS s ON cs.sid=s.id WHERE cs.cid=? AND s.mid=?" ) )
        {
            ps.setInt( 1, cid );
            ps.setInt( 2, mid );
            ps.executeUpdate();
        }
    }
}
