/*
 * Reads every row of table nas_<mid>, sorted by identifier, and writes each row twice: once as a
 * grid row under table/data and once as a pick-list item under nas_list.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionNASList extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		// A missing or negative mid returns before any element is created, so the response stays
		// empty.
		int mid = getIntParameter("mid", -1);
		if (mid < 0)
			return;

		Element list = createElement(rootNode, "nas_list");

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		String query = "SELECT id, identifier, ipaddr, type, comment, date1, date2 FROM nas_"+mid+" ORDER BY identifier";

		PreparedStatement ps = con.prepareStatement(query);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
			el.setAttribute("f0", rs.getString(1));
			el.setAttribute("f1", rs.getString(2));
			// Column 3 holds the address as a number, and convertIpToString turns it into text.
			// Type code 2 is shown as TACACS, and any other value, including 0, is shown as
			// RADIUS.
			el.setAttribute("f2", this.convertIpToString(rs.getLong(3)));
			el.setAttribute("f3", rs.getInt(4) == 2 ? "TACACS" : "RADIUS");
			// The two date columns are merged into one period string.
			el.setAttribute("f4", TimeUtils.formatPeriod(rs.getDate(6), rs.getDate(7)));
			el.setAttribute("f5", rs.getString(5));

			Element item = createElement(list, "item");
			item.setAttribute("id", rs.getString(1));
			// The title joins identifier and comment. For example, identifier gw1 with comment
			// core gives "gw1 (core)". A null comment shows as the text null.
			item.setAttribute("title", rs.getString(2)+" ("+rs.getString(5)+")");
		}
		rs.close();
		ps.close();
	}
}
