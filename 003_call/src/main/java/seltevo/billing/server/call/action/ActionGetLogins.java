/*
 * Writes a contract's logins under a "logins" element, leaving the selection by the datefrom and
 * dateto parameters to the login manager's loginsList.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.LoginManager;

import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

@ActionConType(2)
public class ActionGetLogins extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		Date dateFrom = getDateParameter("datefrom");
		Date dateTo = getDateParameter("dateto");

		LoginManager loginManager = getLoginManager();

		Element logins = createElement(rootNode, "logins");
		loginManager.loginsList(logins, cid, dateFrom, dateTo);
	}
}
