package seltevo.billing.server.script.bean.event.system;

import java.util.Date;
import java.util.Map;

/**
 * A contract is re-registered to toContractId: closed on dateClose, opened there on dateOpen; objectMap
 * maps its object ids to those of the new contract.
 */
public class ContractWrapEvent extends CheckedEvent
{
    private final int toContractId;
    private final Date dateClose;
    private final Date dateOpen;
    private final Map<Integer, Integer> objectMap;

    public ContractWrapEvent( int cid, int toContractId, Date dateClose, Date dateOpen, Map<Integer, Integer> objectMap, boolean check )
    {
        super( cid, check );
        this.toContractId = toContractId;
        this.dateClose = dateClose;
        this.dateOpen = dateOpen;
        this.objectMap = objectMap;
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
}
