package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.ActionRadiusInfo;

import java.sql.SQLException;

/**
 * The addresses of login lid, by realm with their periods: address/data/row@ip,realm,period.
 */
public class ActionIPAddress extends ActionRadiusInfo
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		getIps(mid, getIntParameter("lid", -1));
	}
}
