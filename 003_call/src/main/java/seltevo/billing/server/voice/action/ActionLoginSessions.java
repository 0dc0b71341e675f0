package seltevo.billing.server.voice.action;

/**
 * The voice sessions report, with its templates (xsl/ of the server).
 */
public class ActionLoginSessions extends seltevo.billing.server.call.action.ActionLoginSessions
{
	@Override
	protected String getDefaultXslt()
	{
		return "voice_login_sessions.xsl";
	}

	@Override
	protected String getDefaultXsltCsv()
	{
		return "voice_login_sessions_csv.xsl";
	}
}
