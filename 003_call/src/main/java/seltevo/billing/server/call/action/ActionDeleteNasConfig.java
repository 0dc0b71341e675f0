/*
 * Deletes one config row from the module's nas_config table by its id. A negative config_id or mid
 * returns early, while a missing config_id defaults to 0 and the delete still runs for id 0.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ActionDeleteNasConfig extends ActionBase
{
	public void doAction() throws SQLException
	{
		int config_id = getIntParameter("config_id", 0);
		int mid = getIntParameter("mid", -1);
		if (config_id < 0 || mid < 0)
			return;

		String query;
		query = new StringBuilder("DELETE FROM nas_config_").append(mid).append(" WHERE id=?").toString();
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, config_id);
		ps.executeUpdate();
		ps.close();
	}
}
