package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.script.bean.event.Event;

import java.util.Date;

/**
 * A contract is closed on date; with check set the modules only say through setError why it cannot be.
 */
public class ContractCloseEvent extends Event
{
    private final Date date;
    private final boolean check;
    private String error;

    public ContractCloseEvent( int cid, Date date, boolean check )
    {
        super( cid );
        this.date = date;
        this.check = check;
    }

    public int getContractID()
    {
        return getContractId();
    }

    public Date getDate()
    {
        return date;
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
