/*
 * A plain holder that a module fills through its setters and that ActionObjectEntities reads back
 * into the name, data, comment and period attributes of an entity element. All four values are
 * strings and stay null until they are set.
 */
package seltevo.billing.server.contract.object.bean;

/**
 * What a module holds for a contract object: its name, data, comment and period.
 */
public class ModuleEntity
{
    private String name;
    private String data;
    private String comment;
    private String period;

    public void setName( String name )
    {
        this.name = name;
    }

    public void setData( String data )
    {
        this.data = data;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public void setPeriod( String period )
    {
        this.period = period;
    }

    public String getName()
    {
        return name;
    }

    public String getData()
    {
        return data;
    }

    public String getComment()
    {
        return comment;
    }

    public String getPeriod()
    {
        return period;
    }
}
