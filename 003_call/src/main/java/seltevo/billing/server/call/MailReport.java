/*
 * Builds an XML report of one login's call sessions over a date range, for mail reports.
 * getSessions reads one monthly log table per calendar month, data_log_<mid>_<yyyyMM>, from the
 * month of from_date up to to_date. It adds a session element under a data root for each row and
 * puts the contract fields, the dates and the time and cost totals on that root. It uses the
 * inherited doc and con fields, which must be ready before the call. sendReport does nothing here,
 * and the report IDs and formats are fixed lists.
 */
package seltevo.billing.server.call;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.mail.DefaultMailReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class MailReport extends DefaultMailReport implements seltevo.billing.server.mail.MailReport {

	@Override
	public String[] getReportsID() {
		return new String[] { "sessions_report", "amounts_report" };
	}

	@Override
	public String[] getFormatsList() {
		return new String[] { "html" };
	}

	@Override
	public void sendReport(int cid, String reportID, String format, Calendar date1, Calendar date2, String params, String email){
	}

	/**
	 * The caller's from_date is changed: on return it holds the first day of the month after the
	 * last month read. For example, from the 15th of one month to the 10th of the month two later,
	 * three tables are read. Rows in the first month dated before the 15th are still left out,
	 * because start keeps the original moment.
	 */
	protected Document getSessions(int mid, int lid, Calendar from_date, Calendar to_date, Map<String, String> params) {
		float money_amount=0;
		int time_amount=0;
		PreparedStatement ps = null;
		Element data = doc.createElement("data");
		doc.appendChild(data);
		String contractTitle = params.get("contractTitle");
		String contractComment = params.get("contractComment");
		String loginTitle = params.get("loginTitle");
		// from_date is advanced month by month below, so remember the start date first
		String date1 = TimeUtils.format(from_date.getTime(), "dd.MM.yyyy");
		java.sql.Timestamp start = new java.sql.Timestamp(from_date.getTimeInMillis());
		// Moving to the first day of the month at midnight makes the loop also visit the month
		// that holds to_date, even when to_date falls earlier in its month than the original start
		// day.
		from_date.set(from_date.get(Calendar.YEAR), from_date.get(Calendar.MONTH), 1, 0, 0, 0);
		while(from_date.before(to_date)){
			// With mid 3, each pass reads the table data_log_3_ followed by that month as yyyyMM.
			String table_name = "data_log_"+mid+"_"+TimeUtils.format(from_date.getTime(), "yyyyMM");
			try {
				String query = "SELECT * FROM "+table_name+" WHERE lid=? and session_start>=? and session_start<=? "
						+ "ORDER BY session_start";
				ps = con.prepareStatement(query);
				ps.setInt(1, lid);
				ps.setTimestamp(2, start);
				ps.setTimestamp(3, new java.sql.Timestamp(to_date.getTimeInMillis()));
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int time = rs.getInt("session_time");
					float session_cost = rs.getFloat("session_cost");

					Element element = doc.createElement("session");
					element.setAttribute("start", TimeUtils.formatTimestamp(rs.getTimestamp("session_start"), "dd.MM.yyyy HH:mm:ss"));
					element.setAttribute("stop", TimeUtils.formatTimestamp(rs.getTimestamp("session_stop"), "dd.MM.yyyy HH:mm:ss"));
					element.setAttribute("time", formatSessionTime(time));
					element.setAttribute("cost", formatSessionCost(session_cost));
					element.setAttribute("num1", rs.getString("from_number"));
					element.setAttribute("num2", rs.getString("to_number"));

					data.appendChild(element);

					time_amount+= rs.getInt("session_time");
					money_amount+= rs.getFloat("session_cost");
				}
				ps.close();
			} catch (Exception e) {}
			from_date.add(Calendar.MONTH, 1);
		}
		data.setAttribute("contractTitle", contractTitle);
		data.setAttribute("contractComment", contractComment);
		data.setAttribute("loginTitle", loginTitle);
		data.setAttribute("date1", date1);
		data.setAttribute("date2", TimeUtils.format(to_date.getTime(), "dd.MM.yyyy"));
		// The total seconds go through the same formatter as each single session, so the summary
		// and the rows read alike.
		data.setAttribute("time_amount", formatSessionTime(time_amount));
		data.setAttribute("money_amount", formatSessionCost(money_amount));
		return doc;
	}
}
