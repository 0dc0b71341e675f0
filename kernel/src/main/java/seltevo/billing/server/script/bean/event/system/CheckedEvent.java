package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.script.bean.event.Event;

/**
 * A contract event sent first as a check, in which the modules only say through setError why it cannot be,
 * then for real.
 */
public abstract class CheckedEvent extends Event
{
    private final boolean check;
    private String error;

    protected CheckedEvent( int cid, boolean check )
    {
        super( cid );
        this.check = check;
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
