/*
 * Mails the detail of one session. The nested Session finds the session in its month's log table,
 * which gives its login and its span. The dialup MailReport then builds the sessions document for
 * that login over that span and mails it as html. An invalid address is refused before any lookup.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.dialup.MailReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Mails the detail of a session (session_id of the month of session_start) to the address mail.
 */
public class ActionCreateDetail extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		String email = getParameter("mail");
		// The address is checked first, so a bad one costs no database work.
		if (!Utils.checkEmail(email))
			throw new BGException("Неверно введен Email.");
		// session_start only picks the month table, and it defaults to now, so without it the id
		// is looked up in the current month's table.
		Session s = new Session(con, mid, getDateParameter("session_start", "dd.MM.yyyy HH:mm:ss", new Date()), getParameter("session_id"));
		MailReport report = new MailReport(con, mid);
		try
		{
			// The span is the session's own start..stop; params supplies the titles and throws
			// when the login no longer exists.
			MailReport.mail(email, "Детализация сессии", report.sessions(s.lid, s.start, s.stop, report.params(s.lid)), MailReport.XSLT);
		}
		catch (Exception e)
		{
			// Any failure of lookup, transform or mail reaches the client as a BGException
			// carrying only the message.
			throw new BGException(e.getMessage());
		}
	}

	/** A session of log_session_<mid>_<yyyyMM> of the month given: its login, start and stop (now while open). */
	static class Session
	{
		/**
		 * Kept as yyyyMM so callers can name the matching data_log_<mid>_<yyyyMM> detail table.
		 */
		final String month;
		final int lid;
		final Calendar start = new GregorianCalendar(), stop = new GregorianCalendar();

		Session(Connection con, int mid, Date month, String id) throws SQLException, BGException
		{
			this.month = TimeUtils.format(month, "yyyyMM");
			String table = "log_session_" + mid + "_" + this.month;
			if (!ServerUtils.tableExists(con, table))
				throw new BGException("Сессия не найдена.");
			PreparedStatement ps = con.prepareStatement("SELECT lid, session_start, session_stop FROM " + table + " WHERE id=?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new BGException("Сессия не найдена.");
			lid = rs.getInt(1);
			start.setTime(rs.getTimestamp(2));
			// A null stop means the session is still open, so stop keeps its construction time,
			// now.
			if (rs.getTimestamp(3) != null)
				stop.setTime(rs.getTimestamp(3));
			ps.close();
		}
	}
}
