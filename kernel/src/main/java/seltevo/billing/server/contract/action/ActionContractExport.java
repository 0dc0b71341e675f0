/*
 * Exports what each installed module instance stores for contract cid, after checkContract has
 * failed the action if the contract does not exist. Each instance gets its own module element, and
 * a StAX writer aimed at that element lets the module write its tables straight into the reply.
 */
package seltevo.billing.server.contract.action;

import java.sql.SQLException;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Element;

import seltevo.billing.common.BGException;
import seltevo.billing.server.BillingServer;
import seltevo.billing.server.ModuleBase;

/**
 * The rows the module instances hold of contract cid, module@id/table@name/row per instance (only_current=1: only the
 * rows valid today).
 */
public class ActionContractExport
    extends ModuleEventAction
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        checkContract( cid );
        try
        {
            for( Map.Entry<Integer, ModuleBase> m : BillingServer.getModules().entrySet() )
            {
                Element module = createElement( rootNode, "module" );
                module.setAttribute( "id", String.valueOf( m.getKey() ) );
                // A writer over a DOMResult appends what it writes as children of the given node,
                // so each module's output lands under its own element.
                XMLStreamWriter tables = XMLOutputFactory.newInstance().createXMLStreamWriter( new DOMResult( module ) );
                // only_current is read again for each module; 1 asks for today's rows only, and
                // any other value or no value asks for all rows.
                m.getValue().serializeContract( cid, m.getKey(), tables, getIntParameter( "only_current", 0 ) == 1 );
                tables.close();
            }
        }
        catch( XMLStreamException e )
        {
            // A stream error from any module ends the export as a BGException; the elements
            // already added for earlier modules remain in the reply tree.
            throw new BGException( e.getMessage(), e );
        }
    }
}
