/*
 * Deletes one login of a module after checking its opening date against the closed period. Event
 * scripts are run just before the delete, and a bus event is published after it. Both id and mid
 * must be above zero, otherwise the action does nothing.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.admin.eventbus.BillingEventBus;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.call.bean.busevent.LoginDeleteEvent;
import seltevo.billing.server.call.bean.event.BeforeLoginDeleteEvent;
import seltevo.billing.server.script.bean.event.EventProcessor;

import java.sql.SQLException;

public class ActionDeleteLogin extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);

		if (mid <= 0 || lid <= 0)
			return;

		LoginManager loginManager = getLoginManager();

		Login login = loginManager.getLoginByID(lid);

		// The closed-period check runs only when it is enabled for this action and uses the
		// login's opening date; a failure aborts before any event or delete.
		if (isDateCheckingEnabled("ActionDeleteLogin") && !checkDatesByClosedDate(login.getDate1(), null))
			throw new BGException("Дата открытия логина расположена в границах закрытого периода!");

		// Fired before deleteLogin so that handlers receive the login while it still exists.
		EventProcessor.getProcessor().processEvent(con, new BeforeLoginDeleteEvent(userID, mid, login));

		loginManager.deleteLogin(lid);
		
		BillingEventBus.publish(new LoginDeleteEvent(mid, lid));
	}
}
