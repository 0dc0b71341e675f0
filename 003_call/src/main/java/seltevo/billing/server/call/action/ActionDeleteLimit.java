/*
 * Removes the limit lid from module mid in two steps. First it deletes the condition rows tied to
 * each of that limit's login-limit records, then the login-limit records themselves. A negative or
 * missing mid or lid returns without any change.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionDeleteLimit extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int mid = getIntParameter("mid", -1);
		int lid = getIntParameter("lid", -1);

		if (mid < 0 || lid < 0)
			return;

		String query;

		// Prepared once, outside the loop, and bound again for each limit record id.
		query = new StringBuilder("DELETE FROM user_login_condition_").append(mid).append(" where llid=?").toString();
		PreparedStatement psDeleteLoginCondition = con.prepareStatement(query);

		query = new StringBuilder("SELECT id FROM user_login_limit_").append(mid).append(" where lid=?").toString();
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			psDeleteLoginCondition.setInt(1, rs.getInt("id"));
			psDeleteLoginCondition.executeUpdate();
		}
		rs.close();
		ps.close();
		psDeleteLoginCondition.close();

		// Runs after the condition rows are gone, because the ids used to find those rows come
		// from the rows deleted here.
		query = new StringBuilder("DELETE FROM user_login_limit_").append(mid).append(" where lid=?").toString();
		ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.executeUpdate();
		ps.close();
	}
}
