/*
 * Asks each installed module instance what it holds of object object_id, and writes one module
 * element per instance with an entity element for each ModuleEntity returned. An instance that
 * holds nothing still gets an empty module element.
 */
package seltevo.billing.server.contract.action;

import java.util.Map;

import org.w3c.dom.Element;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.contract.object.bean.ModuleEntity;

/**
 * What the module instances hold of object object_id: module@id/entity@name,data,comment,period.
 */
public class ActionObjectEntities
    extends ActionBase
{
    @Override
    public void doAction()
    {
        for( Map.Entry<Integer, ModuleBase> m : BillingServer.getModules().entrySet() )
        {
            Element module = createElement( rootNode, "module" );
            module.setAttribute( "id", String.valueOf( m.getKey() ) );
            // object_id is read again for each module, and a missing value reaches the module as
            // -1; the loop needs a non-null collection from getObjectEntities.
            for( ModuleEntity e : m.getValue().getObjectEntities( con, m.getKey(), getIntParameter( "object_id", -1 ) ) )
            {
                Element entity = createElement( module, "entity" );
                entity.setAttribute( "name", e.getName() );
                entity.setAttribute( "data", e.getData() );
                entity.setAttribute( "comment", e.getComment() );
                entity.setAttribute( "period", e.getPeriod() );
            }
        }
    }
}
