package seltevo.billing.server.script.bean.event.system;

/**
 * A contract is deleted (or, with onlyModuleDelete, only its data of one module).
 */
public class ContractDeleteEvent extends CheckedEvent
{
    private final boolean onlyModuleDelete;

    public ContractDeleteEvent( int cid, boolean check, boolean onlyModuleDelete )
    {
        super( cid, check );
        this.onlyModuleDelete = onlyModuleDelete;
    }

    public boolean isOnlyModuleDelete()
    {
        return onlyModuleDelete;
    }
}
