/*
 * Searches the monthly session logs for sessions from one phone number. It joins every existing
 * log_session table of the months that date1..date2 touches with UNION ALL. The union is joined to
 * logins and contracts, filtered by number and start time, and paged with SQL_CALC_FOUND_ROWS.
 * Page reads the total of that query right after it runs.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.model.Page;

/**
 * The sessions from phone number phone that started in date1..date2 (this month by default), over the monthly
 * tables: table/data/row@cid,contract,login,phone,period, ordered by sort (1 contract, 2 phone, 3 start; 0 none),
 * view 2 descending, paged.
 */
public class ActionFindPhone extends ActionBase
{
	/**
	 * Indexed by sort; index 0 and any value outside 1..3 add no ORDER BY.
	 */
	private static final String[] ORDER = { "", " ORDER BY t2.id", " ORDER BY s.from_number", " ORDER BY s.session_start" };

	public void doAction() throws SQLException, BGException
	{
		String phone = getParameter("phone", "").trim();
		if (phone.isEmpty())
			throw new BGException("Введите номер телефона");
		Calendar now = new GregorianCalendar();
		// By default the range is this month: first is day 1, and last is one month on minus a
		// day, the month's last day.
		Calendar first = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		Calendar last = (Calendar) first.clone();
		last.add(Calendar.MONTH, 1);
		last.add(Calendar.DAY_OF_MONTH, -1);
		Calendar from = getDate("date1", first), to = getDate("date2", last);
		// to moves one day on because the query's bound session_start<to is exclusive, so the
		// whole last day is included.
		to.add(Calendar.DAY_OF_MONTH, 1);
		int sort = getIntParameter("sort", 0);

		Page page = getPage();
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");
		StringBuilder union = new StringBuilder();
		// m starts at the first of from's month and steps a month while before to; e.g. from day
		// 20 of March to day 5 of May (bound day 6) visits March, April and May.
		for (Calendar m = new GregorianCalendar(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1); m.before(to); m.add(Calendar.MONTH, 1))
		{
			String name = "log_session_" + mid + "_" + TimeUtils.format(m.getTime(), "yyyyMM");
			// Months without a table are skipped; if none exists, no query runs and the table has
			// no rows.
			if (ServerUtils.tableExists(con, name))
				union.append(union.length() > 0 ? " UNION ALL " : "").append("SELECT lid, from_number, session_start, session_stop FROM ").append(name);
		}
		if (union.length() > 0)
		{
			String sql = "SELECT SQL_CALC_FOUND_ROWS t2.id, t2.title, t3.login, s.from_number, s.session_start, s.session_stop FROM (" + union
					+ ") AS s JOIN user_login_" + mid + " AS t3 ON s.lid=t3.id JOIN contract AS t2 ON t3.cid=t2.id"
					+ " WHERE s.from_number=? AND s.session_start>=? AND s.session_start<?"
					+ (sort > 0 && sort < ORDER.length ? ORDER[sort] + ("2".equals(getParameter("view")) ? " DESC" : "") : "") + " LIMIT ?, ?";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				ps.setString(1, phone);
				ps.setTimestamp(2, new Timestamp(from.getTimeInMillis()));
				ps.setTimestamp(3, new Timestamp(to.getTimeInMillis()));
				ps.setInt(4, page.getPageFirstRecordNumber());
				ps.setInt(5, page.getPageSize());
				ResultSet rs = ps.executeQuery();
				// Must follow the select on the same connection, since it reads that select's
				// found-rows total.
				page.processFoundRows(con);
				while (rs.next())
				{
					Element row = createElement(data, "row");
					row.setAttribute("cid", rs.getString(1));
					row.setAttribute("contract", rs.getString(2));
					row.setAttribute("login", rs.getString(3));
					row.setAttribute("phone", rs.getString(4));
					row.setAttribute("period", formatFullDate(rs.getTimestamp(5)) + " - " + formatFullDate(rs.getTimestamp(6)));
				}
			}
		}
		setPageAttribute(table, page);
	}
}
