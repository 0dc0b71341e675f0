package seltevo.billing.server.contract.action;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;
import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.script.bean.event.system.ContractWrapEvent;

/**
 * Reissues contract cid to contract cid_to: what the module instances hold of it moves there from date_open on,
 * closing on cid at date_close (the day before by default); object_map ("3:7,4:8") maps its object ids to those of
 * cid_to. cid closes at date_close and cid_to is open from date_open on.
 */
public class ActionContractWrap
    extends ModuleEventAction
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int cidTo = getIntParameter( "cid_to", -1 );
        Date dateOpen = getDateParameter( "date_open" );
        if( dateOpen == null || cidTo == cid )
            throw new BGIllegalArgumentException();
        Date dateClose = getDateParameter( "date_close", TimeUtils.getPrevDay( dateOpen ) );
        checkContract( cid );
        checkContract( cidTo );
        Map<Integer, Integer> objectMap = new HashMap<Integer, Integer>();
        for( String pair : Utils.stringToList( getParameter( "object_map" ) ) )
        {
            String[] ids = pair.split( ":" );
            if( ids.length != 2 )
                throw new BGIllegalArgumentException();
            objectMap.put( Utils.parseInt( ids[0] ), Utils.parseInt( ids[1] ) );
        }
        ContractWrapEvent check = new ContractWrapEvent( cid, cidTo, dateClose, dateOpen, objectMap, true );
        raise( BillingServer.getModules(), check, new ContractWrapEvent( cid, cidTo, dateClose, dateOpen, objectMap, false ) );
        update( "UPDATE contract SET date2=? WHERE id=?", convertDateToSQL( dateClose ), cid );
        update( "UPDATE contract SET date1=? WHERE id=? AND (date1 IS NULL OR date1>?)", convertDateToSQL( dateOpen ), cidTo, convertDateToSQL( dateOpen ) );
    }
}
