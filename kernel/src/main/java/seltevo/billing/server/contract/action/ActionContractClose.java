package seltevo.billing.server.contract.action;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import seltevo.billing.common.BGException;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.script.bean.event.system.ContractCloseEvent;

/**
 * Closes contract cid on date (dd.MM.yyyy): its module instances close what they hold of it, then its date2 is set.
 */
public class ActionContractClose
    extends ModuleEventAction
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Date date = getDateParameter( "date" );
        if( date == null )
            throw new BGIllegalArgumentException();
        checkContract( cid );
        ContractCloseEvent check = new ContractCloseEvent( cid, date, true );
        raise( BillingServer.getModules(), check, new ContractCloseEvent( cid, date, false ) );
        update( "UPDATE contract SET date2=? WHERE id=?", convertDateToSQL( date ), cid );
    }
}
