package seltevo.billing.server.contract.action;

import java.sql.SQLException;
import java.util.Map;

import seltevo.billing.common.BGException;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.script.bean.event.system.ContractDeleteEvent;

/**
 * Deletes contract cid: its module instances' data, then its own rows. With only_module=1 only the module data
 * goes (of instance mid when given) and the contract stays.
 */
public class ActionContractDelete
    extends ModuleEventAction
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        checkContract( cid );
        boolean onlyModule = getIntParameter( "only_module", 0 ) == 1;
        Map<Integer, ModuleBase> modules = BillingServer.getModules();
        if( onlyModule && mid > 0 )
        {
            if( modules.get( mid ) == null )
                throw new BGException( "Модуль не найден." );
            modules = Map.of( mid, modules.get( mid ) );
        }
        ContractDeleteEvent check = new ContractDeleteEvent( cid, true, onlyModule );
        raise( modules, check, new ContractDeleteEvent( cid, false, onlyModule ) );
        if( !onlyModule )
            for( String table : new String[] { "contract_service WHERE cid", "contract_balance WHERE cid", "user_dispatch WHERE cid", "contract WHERE id" } )
                update( "DELETE FROM " + table + "=?", cid );
    }
}
