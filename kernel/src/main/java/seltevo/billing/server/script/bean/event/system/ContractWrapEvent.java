package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.script.bean.event.Event;

import java.util.Date;
import java.util.Map;

/**
 * A contract is re-registered to toContractId: closed on dateClose, opened there on dateOpen; objectMap
 * maps its object ids to those of the new contract. With check set the modules only say through
 * setError why it cannot be.
 */
public class ContractWrapEvent extends Event
{
    private final int toContractId;
    private final Date dateClose;
    private final Date dateOpen;
    private final Map<Integer, Integer> objectMap;
    private final boolean check;
    private String error;

    public ContractWrapEvent( int cid, int toContractId, Date dateClose, Date dateOpen, Map<Integer, Integer> objectMap, boolean check )
    {
        super( cid );
        this.toContractId = toContractId;
        this.dateClose = dateClose;
        this.dateOpen = dateOpen;
        this.objectMap = objectMap;
        this.check = check;
    }

    public int getContractID()
    {
        return getContractId();
    }

    public int getToContractId()
    {
        return toContractId;
    }

    public Date getDateClose()
    {
        return dateClose;
    }

    public Date getDateOpen()
    {
        return dateOpen;
    }

    public Map<Integer, Integer> getObjectMap()
    {
        return objectMap;
    }

    public boolean isCheck()
    {
        return check;
    }

    public void setError( String error )
    {
        this.error = error;
    }

    public String getError()
    {
        return error;
    }
}
