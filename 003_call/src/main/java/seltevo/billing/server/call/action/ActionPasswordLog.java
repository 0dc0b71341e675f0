/*
 * Lists the log_login_pswd entries for one lid and mid, newest first, with the time and who made
 * each entry. All users are first loaded into a map of id to "login [ name ]", so each log row
 * resolves its uid without another query.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ActionPasswordLog extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", -1);
		int mid = getIntParameter("mid", -1);
		// Both lid and mid must be non-negative, otherwise nothing is produced.
		if (lid < 0 || mid < 0)
			return;

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");


		Map<Integer,String> users = new HashMap<Integer,String>();

		String query = "SELECT id, concat( login, ' [ ', name, ' ]' ) FROM user";
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(query);
		while( rs.next() )
			users.put(new Integer(rs.getInt(1)), rs.getString(2));
		rs.close();
		st.close();

		query = "SELECT dt, uid FROM log_login_pswd WHERE lid=? AND mid=? ORDER BY dt DESC";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.setInt(2, mid);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");

			// A uid of 0 keeps this default label. A positive uid found in the map gets its
			// login-and-name text. A positive uid missing from the map also keeps the default
			// label.
			String user = "сервер";
			if( rs.getInt(2) > 0 )
			{
				Integer key = new Integer(rs.getInt(2));
				if( users.containsKey(key) )
					user = users.get(key);
			}
			else if( rs.getInt(2) < 0 )
				user = "пользователь";

			el.setAttribute("date_time", this.formatFullDate(rs.getTimestamp(1)));
			el.setAttribute("user", user);

			// f0 and f1 repeat date_time and user under the column names that the other grids in
			// these actions use.
			el.setAttribute("f0", el.getAttribute("date_time"));
			el.setAttribute("f1", el.getAttribute("user"));
		}
		rs.close();
		ps.close();
	}

}
