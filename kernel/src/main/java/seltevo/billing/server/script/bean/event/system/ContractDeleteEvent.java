package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.script.bean.event.Event;

/**
 * A contract is deleted (or, with onlyModuleDelete, only its data of one module); with check set the
 * modules only say through setError why it cannot be.
 */
public class ContractDeleteEvent extends Event
{
    private final boolean check;
    private final boolean onlyModuleDelete;
    private String error;

    public ContractDeleteEvent( int cid, boolean check, boolean onlyModuleDelete )
    {
        super( cid );
        this.check = check;
        this.onlyModuleDelete = onlyModuleDelete;
    }

    public boolean isCheck()
    {
        return check;
    }

    public boolean isOnlyModuleDelete()
    {
        return onlyModuleDelete;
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
