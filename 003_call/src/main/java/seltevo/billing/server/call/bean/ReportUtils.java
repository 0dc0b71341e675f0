package seltevo.billing.server.call.bean;

import seltevo.billing.server.util.MonthPeriod;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Session reports over the monthly tables log_session_<mid>_<yyyyMM> of the period (months without
 * a table are skipped). Times are written in the unit set by setUnit, in seconds: 1 gives hh:mm:ss,
 * 60 whole minutes, 3600 whole hours (rounded up).
 */
public class ReportUtils
{
	private final Connection con;
	private final int mid;
	private final LoginManager loginManager;
	private int unit = 1;

	protected ReportUtils(String module, Connection con, int mid)
	{
		this.con = con;
		this.mid = mid;
		this.loginManager = LoginManager.getLoginManager(module, con, mid);
	}

	public static ReportUtils getReportUtils(String module, Connection con, int mid, ModuleSetup setup)
	{
		return new ReportUtils(module, con, mid);
	}

	public LoginManager getLoginManager()
	{
		return loginManager;
	}

	public void setUnit(int unit)
	{
		this.unit = Math.max(unit, 1);
	}

	private String time(long seconds)
	{
		return unit == 1 ? ServerUtils.formatSessionTime((int) seconds) : String.valueOf((seconds + unit - 1) / unit);
	}

	public ResultSet selectFromSessions(int lid, MonthPeriod per, String what, String filter, String group, String order, String limit)
			throws SQLException
	{
		return selectFromSessions(Collections.singletonList(lid), per, what, filter, group, order, limit);
	}

	/**
	 * SELECT what over the sessions of the logins started in the period, the monthly tables joined;
	 * filter (" AND ..."), group, order and limit are appended as given. null if no month has a
	 * table or no login is given.
	 */
	public ResultSet selectFromSessions(List<Integer> lids, MonthPeriod per, String what, String filter, String group, String order,
			String limit) throws SQLException
	{
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
		Calendar from = new GregorianCalendar(), to = new GregorianCalendar();
		try
		{
			from.setTime(day.parse(per.getDate1()));
			to.setTime(day.parse(per.getDate2()));
		}
		catch (ParseException e)
		{
			throw new SQLException(e.getMessage());
		}
		to.add(Calendar.DAY_OF_MONTH, 1);
		StringBuilder union = new StringBuilder();
		for (Calendar month = new GregorianCalendar(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1); month.before(to); month.add(Calendar.MONTH, 1))
		{
			String table = "log_session_" + mid + "_" + new SimpleDateFormat("yyyyMM").format(month.getTime());
			if (ServerUtils.tableExists(con, table))
				union.append(union.length() > 0 ? " UNION ALL " : "").append("SELECT * FROM ").append(table);
		}
		if (union.length() == 0 || lids.isEmpty())
			return null;
		String sql = "SELECT " + what + " FROM (" + union + ") AS s WHERE lid IN (" + "?,".repeat(lids.size() - 1) + "?)"
				+ " AND session_start>=? AND session_start<? ";
		for (String part : new String[] { filter, group, order, limit })
			sql += part == null ? "" : part;
		PreparedStatement ps = con.prepareStatement(sql);
		int i = 1;
		for (Integer lid : lids)
			ps.setInt(i++, lid);
		ps.setTimestamp(i++, new Timestamp(from.getTimeInMillis()));
		ps.setTimestamp(i, new Timestamp(to.getTimeInMillis()));
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	/**
	 * Sums of the sessions as attributes of data: count_amount, time_amount, round_time_amount,
	 * money_amount. Returns the number of sessions.
	 */
	public int addSums(Element data, List<Integer> lids, MonthPeriod per, String filter) throws SQLException
	{
		ResultSet rs = selectFromSessions(lids, per, "COUNT(*), SUM(session_time), SUM(round_session_time), SUM(session_cost)", filter, null, null, null);
		boolean any = rs != null && rs.next();
		int count = any ? rs.getInt(1) : 0;
		data.setAttribute("count_amount", String.valueOf(count));
		data.setAttribute("time_amount", time(any ? rs.getLong(2) : 0));
		data.setAttribute("round_time_amount", time(any ? rs.getLong(3) : 0));
		data.setAttribute("money_amount", Utils.formatCost(any && rs.getBigDecimal(4) != null ? rs.getBigDecimal(4) : BigDecimal.ZERO));
		return count;
	}

	/** The sessions, oldest first, as rows under data (see addSessions(ResultSet, Element)); paged: only the page's rows. */
	public void addSessions(Element data, List<Integer> lids, MonthPeriod per, boolean paged, ru.seltevo.common.model.Page page, String what,
			String filter) throws SQLException
	{
		String limit = paged && page.getPageSize() > 0 ? " LIMIT " + page.getPageFirstRecordNumber() + ", " + page.getPageSize() : null;
		ResultSet rs = selectFromSessions(lids, per, what, filter, null, " ORDER BY session_start", limit);
		if (rs != null)
			addSessions(rs, data);
	}

	/**
	 * One {@code <row>} per record, an attribute per column under its name: times of day as
	 * dd.MM.yyyy HH:mm:ss, session_time and round_session_time in the unit, sums as costs, the rest
	 * as stored.
	 */
	public void addSessions(ResultSet rs, Element data) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		while (rs.next())
		{
			Element row = data.getOwnerDocument().createElement("row");
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String name = md.getColumnLabel(i);
				Object value = rs.getObject(i);
				row.setAttribute(name, value == null ? "" : md.getColumnType(i) == Types.TIMESTAMP ? format.format(rs.getTimestamp(i))
						: value instanceof BigDecimal ? Utils.formatCost((BigDecimal) value)
						: name.endsWith("session_time") ? time(rs.getLong(i)) : rs.getString(i));
			}
			data.appendChild(row);
		}
		rs.close();
	}

	/**
	 * Per login of the contract: lid, title (number and aliases), count, time, round_time, cost of its
	 * sessions in the period; with the totals as in addSums.
	 */
	private List<Map<String, String>> amounts(MonthPeriod per, int cid, String filter, Map<String, String> totals) throws SQLException
	{
		Map<Integer, Map<String, String>> rows = new LinkedHashMap<Integer, Map<String, String>>();
		for (Login l : loginManager.getContractLogins(cid))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("lid", String.valueOf(l.id));
			row.put("title", l.login + loginManager.getLoginAliases(l.id));
			row.put("count", "0");
			row.put("time", time(0));
			row.put("round_time", time(0));
			row.put("cost", Utils.formatCost(BigDecimal.ZERO));
			rows.put(l.id, row);
		}
		long count = 0, seconds = 0, round = 0;
		BigDecimal cost = BigDecimal.ZERO;
		ResultSet rs = selectFromSessions(new ArrayList<Integer>(rows.keySet()), per,
				"lid, COUNT(*), SUM(session_time), SUM(round_session_time), SUM(session_cost)", filter, " GROUP BY lid", null, null);
		while (rs != null && rs.next())
		{
			Map<String, String> row = rows.get(rs.getInt(1));
			row.put("count", rs.getString(2));
			row.put("time", time(rs.getLong(3)));
			row.put("round_time", time(rs.getLong(4)));
			row.put("cost", Utils.formatCost(rs.getBigDecimal(5)));
			count += rs.getLong(2);
			seconds += rs.getLong(3);
			round += rs.getLong(4);
			cost = cost.add(rs.getBigDecimal(5));
		}
		totals.put("count_amount", String.valueOf(count));
		totals.put("time_amount", time(seconds));
		totals.put("round_time_amount", time(round));
		totals.put("money_amount", Utils.formatCost(cost));
		return new ArrayList<Map<String, String>>(rows.values());
	}

	/** {@code <row lid title count time round_time cost>} per login under data, the totals on data. */
	public void addLoginsAmounts(MonthPeriod per, int cid, Element data, String module, String filter) throws SQLException
	{
		Map<String, String> totals = new LinkedHashMap<String, String>();
		for (Map<String, String> values : amounts(per, cid, filter, totals))
		{
			Element row = data.getOwnerDocument().createElement("row");
			values.forEach(row::setAttribute);
			data.appendChild(row);
		}
		totals.forEach(data::setAttribute);
	}

	/** The same into the map: "amounts" the list of rows, and the totals. */
	public void addLoginsAmounts(MonthPeriod per, int cid, Map<String, Object> dataMap, String module, String filter) throws SQLException
	{
		Map<String, String> totals = new LinkedHashMap<String, String>();
		dataMap.put("amounts", amounts(per, cid, filter, totals));
		dataMap.putAll(totals);
	}
}
