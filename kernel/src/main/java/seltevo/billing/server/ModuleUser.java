/*
 * Holds what a ModuleAuth returns for a login; WebExecuter.logIn checks the password and keeps the
 * contract id in the session.
 */
package seltevo.billing.server;

/**
 * A subscriber found by a module's login: contract and password.
 */
public class ModuleUser
{
    private int contractId;
    private String contractTitle;
    private String password;

    public int getContractId()
    {
        return contractId;
    }

    /**
     * logIn accepts a match with the typed text or with its digest.
     */
    public String getPassword()
    {
        return password;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public void setContractTitle( String contractTitle )
    {
        this.contractTitle = contractTitle;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }
}
