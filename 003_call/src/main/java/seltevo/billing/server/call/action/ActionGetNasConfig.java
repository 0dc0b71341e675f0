/*
 * Reads one config of the module's nas_config table by id and returns its title as an attribute,
 * handing its text to the inherited stringToLines helper. LIMIT 1 yields at most one record, so
 * the title is set at most once. A negative mid or config_id returns early.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetNasConfig extends ActionBase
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
		query = new StringBuilder("SELECT title, config FROM nas_config_").append(mid).append(" WHERE id=? LIMIT 1")
				.toString();
		ps = con.prepareStatement(query);
		ps.setInt(1, config_id);
		rs = ps.executeQuery();
		while (rs.next())
		{
			config.setAttribute("title", rs.getString(1));
			stringToLines(config, rs.getString(2));
		}
		rs.close();
	}
}
