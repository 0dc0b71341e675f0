package seltevo.billing.server.dialup.action;

/**
 * The dialup sessions report, with its templates (xsl/ of the server).
 */
public class ActionLoginSessions extends seltevo.billing.server.call.action.ActionLoginSessions
{
	@Override
	protected String getDefaultXslt()
	{
		return "dialup_login_sessions.xsl";
	}

	@Override
	protected String getDefaultXsltCsv()
	{
		return "dialup_login_sessions_csv.xsl";
	}
}
