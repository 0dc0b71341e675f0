package seltevo.billing.server.dialup;

import seltevo.billing.server.call.bean.LoginManager;

import java.sql.Connection;

/**
 * The dialup module's server part: the call module's contract hooks over its logins.
 */
public class Module extends seltevo.billing.server.call.Module
{
	@Override
	protected LoginManager getLoginManager(Connection con, int mid)
	{
		return LoginManager.getLoginManager("dialup", con, mid);
	}
}
