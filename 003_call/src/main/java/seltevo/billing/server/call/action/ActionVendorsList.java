/*
 * Builds the equipment vendor list from the module setting "vendors" and adds it under a "vendors"
 * element of the response tree. The setting holds ";"-separated "code=title" entries, and each
 * valid one becomes a list item.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

/**
 * Справочник кодов поставщиков оборудования
 */
public class ActionVendorsList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Element vendors = createElement( rootNode, "vendors" );

        String vendorsStr = moduleSetup.get( "vendors", null );
        // With no setting, the response still holds an empty "vendors" element.
        if( vendorsStr != null )
        {
            StringTokenizer st = new StringTokenizer( vendorsStr, ";" );
            while( st.hasMoreTokens() )
            {
                String vendor = st.nextToken();
                StringTokenizer vendorCodeSt = new StringTokenizer( vendor, "=" );
                // An entry is skipped unless it splits into exactly two tokens and its code parses
                // to a number above zero. For "3=First;x=Second;0=Third" only code 3 is added.
                // StringTokenizer ignores empty tokens, so "4=" yields one token and is skipped
                // too.
                if( vendorCodeSt.countTokens() == 2 )
                {
                    int code = Utils.parseInt( vendorCodeSt.nextToken(), -1 );
                    if( code > 0 )
                    {
                        String title = vendorCodeSt.nextToken();
                        addListItem( vendors, code, title );
                    }
                }
            }
        }
    }
}
