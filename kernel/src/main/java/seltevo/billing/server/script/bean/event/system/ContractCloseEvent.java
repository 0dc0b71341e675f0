/*
 * A checked event saying that contract cid closes on date; getContractID returns the same value as
 * getContractId under another spelling.
 */
package seltevo.billing.server.script.bean.event.system;

import java.util.Date;

/**
 * A contract is closed on date.
 */
public class ContractCloseEvent extends CheckedEvent
{
    private final Date date;

    public ContractCloseEvent( int cid, Date date, boolean check )
    {
        super( cid, check );
        this.date = date;
    }

    public int getContractID()
    {
        return getContractId();
    }

    public Date getDate()
    {
        return date;
    }
}
