/*
 * Lists the saved configurations of one module, newest first, along with the config_id the module
 * record holds. User logins are loaded into a map first, so each row shows its author's login
 * without a query per row.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ActionModuleInfo extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int mid=getIntParameter("mid", -1);
		// A missing or negative mid produces no output at all.
		if(mid<0)
			return;

		Map<String, String> users=new HashMap<String, String>();
		String query="SELECT id, login FROM user";
		PreparedStatement ps=con.prepareStatement(query);
		ResultSet rs=ps.executeQuery();
		while(rs.next())
			users.put(rs.getString(1), rs.getString(2));
		rs.close();
		ps.close();

		Element table=createElement(rootNode, "table");
		Element config=createElement(rootNode, "config");
		Element data=createElement(table, "data");

		query="SELECT config_id FROM module WHERE id=? ";
		ps=con.prepareStatement(query);
		ps.setInt(1, mid);
		rs=ps.executeQuery();
		// Stays an empty string when no module row matches the mid.
		String config_id="";
		if(rs.next())
			config_id=rs.getString(1);
		config.setAttribute("config_id", config_id);
		ps.close();

		query="SELECT id, dt, title, uid FROM module_config WHERE mid=? ORDER BY dt desc";
		ps=con.prepareStatement(query);
		ps.setInt(1, mid);
		rs=ps.executeQuery();

		while(rs.next())
		{
			Element row=createElement(data, "row");
			// Row columns are f0 the id, f1 empty, f2 the timestamp, f3 the title and f4 the user.
			// An unknown user id shows "???".
			row.setAttribute("f0", rs.getString(1));
			row.setAttribute("f1", "");
			row.setAttribute("f2", formatFullDate(rs.getTimestamp(2)));
			row.setAttribute("f3", rs.getString(3));
			String userName=users.get(rs.getString(4));
			row.setAttribute("f4", userName==null ? "???" : userName);
		}
		rs.close();
		ps.close();
	}
}
