/*
 * Returns the attribute names offered for selection. They are read from the module setting
 * radius.attributes as a semicolon-separated string, and the built-in list is passed as the
 * default value. Each name becomes one item under types.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionRadiusAttributeTypeList extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		// Uses the inherited mid field. Zero or a negative value raises
		// BGIllegalArgumentException.
		if (mid <= 0)
			throw new BGIllegalArgumentException();
		Element types = createElement(rootNode, "types");
		
		String attrs = moduleSetup.get("radius.attributes", "Service-Type;Framed-Protocol;Framed-IP-Address;Framed-IP-Netmask;Framed-Routing;Filter-Id;Framed-MTU;Framed-Compression;Login-IP-Host;Login-Service;Login-TCP-Port;Old-Password;Reply-Message;Callback-Number;Callback-Id;Expiration;Framed-Route;Framed-IPX-Network;State;Class;Session-Timeout;Idle-Timeout;Termination-Action;NAS-Identifier;Proxy-State;Framed-Pool");
		
		StringTokenizer st = new StringTokenizer(attrs, ";");
		while (st.hasMoreTokens())
		{
			// Each token is trimmed and used as both id and title. StringTokenizer treats repeated
			// separators as one, so "A;;B" yields two items.
			String item = st.nextToken().trim();
			addListItem(types, item, item);
		}
	}
}
