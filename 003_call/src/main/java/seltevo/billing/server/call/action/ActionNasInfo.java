/*
 * Builds the edit view of one row of nas_<mid>, then two config grids from nas_config_<mid>. The
 * row's fields become attributes of a nas element, and its script text goes under a script child.
 * The first grid lists configs whose nas_id equals this row's id. The second lists configs stored
 * with nas_id 0 and marks them from the common_config_id set read by the first query. The queries
 * must therefore run in this order.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Utils;

public class ActionNasInfo extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);
		// Both id and mid are required. A negative value of either returns with no output.
		if (id < 0 || mid < 0)
			return;
               

		Element nas = createElement(rootNode, "nas");
                // This stays null when no row matches id, and the shared grid then marks every
                // config with "0".
                Set<Integer> commonConfigSet = null;
                
		String query = "SELECT * FROM nas_"+mid+" WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			nas.setAttribute("title", rs.getString("identifier"));
			nas.setAttribute("secret", rs.getString("secret"));
			nas.setAttribute("addr", this.convertIpToString(rs.getLong("ipaddr")));
			nas.setAttribute("comment", rs.getString("comment"));
			nas.setAttribute("date1", this.formatDate(rs.getDate("date1")));
			nas.setAttribute("date2", this.formatDate(rs.getDate("date2")));
                        nas.setAttribute("config_id", rs.getString("config_id"));
                        nas.setAttribute("vendor", rs.getString("vendor"));
                        // The stored common_config_id text is parsed into a set of config ids that
                        // the last query checks against.
                        commonConfigSet = Utils.stringToIntegerSet(rs.getString("common_config_id"));
                        Element script = createElement(nas, "script");
                        // stringToLines fills the script element from the script column.
                        stringToLines(script, rs.getString("script"));
                }
		rs.close();
		ps.close();

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		query = "SELECT id, dt, title, uid FROM nas_config_"+mid+" WHERE nas_id=? ORDER BY dt desc";
		ps = con.prepareStatement(query);
                ps.setInt(1, id);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
			el.setAttribute("f0", rs.getString(1));
			// f1 is left empty in this grid. Only the shared grid below fills it.
			el.setAttribute("f1", "");
			el.setAttribute("f2", this.formatFullDate(rs.getTimestamp(2)));
			el.setAttribute("f3", rs.getString(3));
			// The uid column is resolved to a user name through UserMap.
			el.setAttribute("f4", UserMap.getUser(rs.getInt(4)).getName());
		}
		rs.close();
		ps.close();
                
                Element commonTable = createElement(rootNode, "commonTable");
                data = createElement(commonTable, "data");

		// Rows with nas_id 0 are the shared configs shown in commonTable.
		query = "SELECT id, dt, title, uid FROM nas_config_"+mid+" WHERE nas_id=0 ORDER BY dt desc";
		ps = con.prepareStatement(query);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
                        Integer cur_id = rs.getInt(1);
			el.setAttribute("f0", rs.getString(1));
			// f1 is "1" when this config id is in the set. For example, a set {3, 7} marks rows 3
			// and 7 with "1" and every other row with "0".
			el.setAttribute("f1", commonConfigSet != null && commonConfigSet.contains(cur_id)? "1": "0");
			el.setAttribute("f2", this.formatFullDate(rs.getTimestamp(2)));
			el.setAttribute("f3", rs.getString(3));
			el.setAttribute("f4", UserMap.getUser(rs.getInt(4)).getName());                                
		}
		rs.close();
		ps.close();

	}
}
