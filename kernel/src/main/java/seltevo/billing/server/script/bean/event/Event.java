package seltevo.billing.server.script.bean.event;

/**
 * An event of a contract, handed to the script event processor.
 */
public class Event
{
    private int contractId;

    public Event()
    {
    }

    public Event( int contractId )
    {
        this.contractId = contractId;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }
}
