/*
 * Reads accounting periods of contract cid from the per-module table calculate_period_<mid>.
 * Without a positive id it lists them all as table/data/row ordered by start; with one it writes
 * that period as a period element straight under the root.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The accounting periods of contract cid, table/data/row@id,start,end; with an id that one, period@start,end.
 */
public class ActionPeriod extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", 0);
		// The table/data wrapper is built only for the list; a single lookup leaves it null and
		// writes under the root.
		Element data = id > 0 ? null : createElement(createElement(rootNode, "table"), "data");
		try (PreparedStatement ps = con.prepareStatement("SELECT id, date1, date2 FROM calculate_period_" + mid + " WHERE cid=?"
				+ (id > 0 ? " AND id=?" : " ORDER BY date1")))
		{
			ps.setInt(1, cid);
			if (id > 0)
				ps.setInt(2, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Element el = createElement(id > 0 ? rootNode : data, id > 0 ? "period" : "row");
				el.setAttribute("id", rs.getString(1));
				el.setAttribute("start", formatDate(rs.getDate(2)));
				el.setAttribute("end", formatDate(rs.getDate(3)));
			}
		}
		// Only the single lookup treats no row as an error; an empty list just returns an empty
		// table.
		if (id > 0 && !rootNode.hasChildNodes())
			throw new BGException("Период не найден.");
	}
}
