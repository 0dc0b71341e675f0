package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.script.bean.event.Event;

/**
 * A contract object is moved away from contract cid.
 */
public class ObjectMoveEvent extends Event
{
    private final int objectId;

    public ObjectMoveEvent( int cid, int objectId )
    {
        super( cid );
        this.objectId = objectId;
    }

    public int getObjectId()
    {
        return objectId;
    }
}
