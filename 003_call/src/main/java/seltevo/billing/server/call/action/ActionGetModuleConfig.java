/*
 * Reads one module_config record by id and returns its title as an attribute and its config text
 * as "row" elements, one per line. StringTokenizer drops empty lines, so blank lines are not
 * returned. A negative mid or config_id returns nothing, and mid is not used in the query.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionGetModuleConfig extends ActionBase
{
	public void doAction() throws SQLException
	{
		int mid = getIntParameter("mid", -1);
		int config_id = getIntParameter("config_id", 0);
		if (mid < 0 || config_id < 0)
			return;

		Element config = createElement(rootNode, "config");

		String query;
		PreparedStatement ps;
		ResultSet rs;
		query = "SELECT title, config FROM module_config WHERE id=? ";
		ps = con.prepareStatement(query);
		ps.setInt(1, config_id);
		rs = ps.executeQuery();
		while (rs.next())
		{
			config.setAttribute("title", rs.getString(1));
			StringTokenizer st = new StringTokenizer(rs.getString(2), "\n");
			while (st.hasMoreTokens())
			{
				Element row = createElement(config, "row");
				createTextNode(row, st.nextToken());
			}
		}
		rs.close();
		ps.close();
	}
}
