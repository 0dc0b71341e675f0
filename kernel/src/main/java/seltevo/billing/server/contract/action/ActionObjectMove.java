package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import seltevo.billing.common.BGException;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.script.bean.event.system.ObjectMoveEvent;

/**
 * Moves object object_id away from contract cid: the module instances let go of what they bind to it.
 */
public class ActionObjectMove
    extends ModuleEventAction
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int objectId = getIntParameter( "object_id", -1 );
        if( objectId <= 0 )
            throw new BGIllegalArgumentException();
        raise( BillingServer.getModules(), null, new ObjectMoveEvent( cid, objectId ) );
    }
}
