package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;
import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.script.bean.event.Event;
import seltevo.billing.server.script.bean.event.system.CheckedEvent;

/**
 * A contract action that raises an event for module instances (mid to ModuleBase): the check event to each in
 * turn, stopping at the first error it sets, then the event itself to each.
 */
public abstract class ModuleEventAction
    extends ActionBase
{
    protected void checkContract( int id )
        throws SQLException, BGException
    {
        if( new ContractManager( con ).getContractByID( id ) == null )
            throw new BGException( "Договор не найден." );
    }

    protected void update( String sql, Object... params )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( sql ) )
        {
            for( int i = 0; i < params.length; i++ )
                ps.setObject( i + 1, params[i] );
            ps.executeUpdate();
        }
    }

    /**
     * check may be null (an event without a check).
     */
    protected void raise( Map<Integer, ModuleBase> modules, CheckedEvent check, Event event )
        throws SQLException, BGException
    {
        try
        {
            if( check != null )
                for( Map.Entry<Integer, ModuleBase> m : modules.entrySet() )
                {
                    m.getValue().moduleAction( con, m.getKey(), check );
                    if( check.getError() != null )
                        throw new BGException( check.getError() );
                }
            for( Map.Entry<Integer, ModuleBase> m : modules.entrySet() )
                m.getValue().moduleAction( con, m.getKey(), event );
        }
        catch( SQLException | BGException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e.getMessage(), e );
        }
    }
}
