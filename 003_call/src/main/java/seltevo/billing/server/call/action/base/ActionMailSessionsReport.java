/*
 * Emails a login's sessions for a date range. It requires positive login, module and contract ids
 * and a valid address. It then collects the login title with its aliases and the contract title
 * and comment into params. Everything is handed to the subclass's sendSessions.
 */
package seltevo.billing.server.call.action.base;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;

public abstract class ActionMailSessionsReport extends ActionBase {		

	@Override
	public void doAction() throws SQLException, BGException {				
		int lid = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);
		int cid = getIntParameter("cid", -1);
		String email = getParameter("email");
		
		LoginManager loginManager = getLoginManager();
		
		// Any of the four checks failing raises the same exception.
		if (lid > 0 && mid > 0 && cid > 0 && Utils.checkEmail(email)) {
			Map<String, String> params = new HashMap<String, String>();
			
			Date dt1 = getDateParameter("date1");
			// A missing date1 or date2 is replaced by the current time.
			GregorianCalendar date1 = new GregorianCalendar();
			if (dt1 != null)
				date1.setTime(dt1);
			
			Date dt2 = getDateParameter("date2");
			GregorianCalendar date2 = new GregorianCalendar();
			if (dt2 != null)
				date2.setTime(dt2);
			
			params.put("loginTitle", loginManager.getLoginTitle(lid) + loginManager.getLoginAliases(lid));

			ContractManager manager = new ContractManager(con);
			Contract contract = manager.getContractByID(cid);
			
			params.put("contractTitle", contract.getTitle());
			params.put("contractComment", contract.getComment());
			
			sendSessions(mid, lid, date1, date2, email, params);
		} else
			throw new BGException("Неверно введен Email.");
	}
	
	protected abstract void sendSessions(int mid, int lid, Calendar dateFrom, Calendar dateTo, String email, Map<String, String> params);	
}
