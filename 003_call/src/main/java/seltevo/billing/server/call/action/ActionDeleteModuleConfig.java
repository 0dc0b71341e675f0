/*
 * Deletes one row from the shared module_config table by config id. A negative config_id or mid
 * returns without change; mid only gates the call and is not part of the query. A missing
 * config_id defaults to 0.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ActionDeleteModuleConfig extends ActionBase
{
	public void doAction() throws SQLException
	{
		int config_id = getIntParameter("config_id", 0);
		int mid = getIntParameter("mid", -1);
		if (config_id < 0 || mid < 0)
			return;

		String query;
		query = "DELETE FROM module_config WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, config_id);
		ps.executeUpdate();
		ps.close();
	}
}
