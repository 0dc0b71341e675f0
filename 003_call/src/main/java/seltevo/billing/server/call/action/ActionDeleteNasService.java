/*
 * Removes the nas_service_link row named by the request's id.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes the NAS port link id.
 */
public class ActionDeleteNasService extends ActionBase
{
	public void doAction() throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM nas_service_link WHERE id=?"))
		{
			// Without an id parameter the delete looks for id -1.
			ps.setInt(1, getIntParameter("id", -1));
			ps.executeUpdate();
		}
	}
}
