/*
 * Lists up to 50 of a login's sessions in the current month, newest first, under table/data, using
 * the report helper for both the query and the row output.
 */
package seltevo.billing.server.call.action.base;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

@ActionConType(2)
public abstract class ActionLoginConnectLog extends ActionBase {	

	@Override
	public void doAction() throws SQLException {		
		int id = getIntParameter("id", -1);
		
		GregorianCalendar now = new GregorianCalendar();
		
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		MonthPeriod per = new MonthPeriod();
		// Calendar months start at 0, hence the +1; days 1 to 31 span the whole month. A null
		// result set leaves data empty.
		per.setData(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 31);
		
		ReportUtils lu = getReportUtils();
		ResultSet rs = lu.selectFromSessions(id, per, "*", "ORDER BY session_start DESC ", null, null, " LIMIT 50");
		
		if (rs != null)
			lu.addSessions(rs, data);
	}
}
