/*
 * Holds the title and comment read for one contract; only code in this package can create one, and
 * neither value can change afterwards.
 */
package seltevo.billing.server.contract.bean;

public class Contract
{
    private final String title;
    private final String comment;

    Contract( String title, String comment )
    {
        this.title = title;
        this.comment = comment;
    }

    public String getTitle()
    {
        return title;
    }

    public String getComment()
    {
        return comment;
    }
}
