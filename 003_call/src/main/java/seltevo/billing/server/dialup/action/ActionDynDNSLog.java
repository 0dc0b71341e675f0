/*
 * Lists the logged value changes of one parameter of a login, newest id first, each with its time,
 * its value and the login of the user who made it.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The switch log of parameter name of login lid, newest first: logs/data/row@dt,value,user.
 */
public class ActionDynDNSLog extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		Element data = createElement(createElement(rootNode, "logs"), "data");
		// The LEFT JOIN with IFNULL keeps rows that have no matching user and shows their user as
		// empty.
		try (PreparedStatement ps = con.prepareStatement("SELECT l.dt, l.value, IFNULL(u.login, '') FROM user_login_param_log_" + mid
				+ " AS l LEFT JOIN user AS u ON u.id=l.uid WHERE l.lid=? AND l.name=? ORDER BY l.id DESC"))
		{
			ps.setInt(1, getIntParameter("lid", 0));
			ps.setString(2, getParameter("name", ""));
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Element row = createElement(data, "row");
				row.setAttribute("dt", formatFullDate(rs.getTimestamp(1)));
				row.setAttribute("value", rs.getString(2));
				row.setAttribute("user", rs.getString(3));
			}
		}
	}
}
