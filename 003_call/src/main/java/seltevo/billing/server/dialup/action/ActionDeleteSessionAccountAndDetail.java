/*
 * Deletes one session. ActionCreateDetail.Session resolves the session in the month of date1,
 * giving its login and span. The login's rows whose start lies in that span are removed from the
 * month's data_log table when that table exists. Then the session row itself is removed from
 * log_session.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Deletes a session (id, of the month of date1) from the accounting and its detail.
 */
public class ActionDeleteSessionAccountAndDetail extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		// Session throws when the month table or the id is absent, so nothing is deleted then.
		ActionCreateDetail.Session s = new ActionCreateDetail.Session(con, mid, getDateParameter("date1", new Date()), getParameter("id"));
		String detail = "data_log_" + mid + "_" + s.month;
		if (ServerUtils.tableExists(con, detail))
		{
			// Both bounds are inclusive; for an open session the span ends at now.
			PreparedStatement ps = con.prepareStatement("DELETE FROM " + detail + " WHERE lid=? AND session_start>=? AND session_start<=?");
			ps.setInt(1, s.lid);
			ps.setTimestamp(2, new Timestamp(s.start.getTimeInMillis()));
			ps.setTimestamp(3, new Timestamp(s.stop.getTimeInMillis()));
			ps.executeUpdate();
			ps.close();
		}
		PreparedStatement ps = con.prepareStatement("DELETE FROM log_session_" + mid + "_" + s.month + " WHERE id=?");
		ps.setString(1, getParameter("id"));
		ps.executeUpdate();
		ps.close();
	}
}
