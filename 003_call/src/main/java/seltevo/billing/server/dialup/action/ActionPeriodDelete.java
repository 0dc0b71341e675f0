/*
 * Deletes one accounting period from calculate_period_<mid>, matched on both cid and id, so a
 * period of another contract is never removed.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes accounting period id of contract cid.
 */
public class ActionPeriodDelete extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM calculate_period_" + mid + " WHERE cid=? AND id=?"))
		{
			ps.setInt(1, cid);
			ps.setInt(2, getIntParameter("id", 0));
			ps.executeUpdate();
		}
	}
}
