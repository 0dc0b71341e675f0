/*
 * Turns the monitor's session query result into rows. The query itself comes from the base class;
 * this class maps the columns, formats time and cost, and scales traffic by the requested unit.
 */
package seltevo.billing.server.dialup.action;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * The monitor's dialup sessions: row@record_id,cid,contract,login,session_start,session_stop,session_time,session_cost,
 * phone,nas_id,traffic_in,traffic_out, the traffic in units (b, kb, mb or gb).
 */
public class ActionGetLogAndError extends seltevo.billing.server.call.action.base.ActionGetLogAndError
{
	@Override
	protected void addData(ResultSet rs, Element data) throws SQLException
	{
		// units picks the power of 1024: b 1, kb 1024, mb 1048576, gb 1073741824. An unknown unit
		// gives indexOf -1, which is clamped to 0, so the traffic stays in bytes.
		double unit = Math.pow(1024, Math.max(0, List.of("b", "kb", "mb", "gb").indexOf(units)));
		while (rs.next())
		{
			Element row = createElement(data, "row");
			row.setAttribute("record_id", rs.getString("t1.id"));
			row.setAttribute("cid", rs.getString("t2.id"));
			row.setAttribute("contract", rs.getString("t2.title"));
			row.setAttribute("login", rs.getString("t3.login"));
			row.setAttribute("session_start", formatFullDate(rs.getTimestamp("session_start")));
			row.setAttribute("session_stop", formatFullDate(rs.getTimestamp("session_stop")));
			row.setAttribute("session_time", ServerUtils.formatSessionTime(rs.getInt("session_time")));
			row.setAttribute("session_cost", Utils.formatCost(rs.getBigDecimal("session_cost")));
			row.setAttribute("phone", rs.getString("from_number"));
			row.setAttribute("nas_id", rs.getString("nas_id"));
			// Bytes print as whole numbers, while scaled values get two decimals with a dot
			// whatever the locale; e.g. 1536 bytes in kb print as 1.50.
			for (String t : new String[] { "traffic_in", "traffic_out" })
				row.setAttribute(t, String.format(Locale.ROOT, unit > 1 ? "%.2f" : "%.0f", rs.getLong(t) / unit));
		}
	}
}
