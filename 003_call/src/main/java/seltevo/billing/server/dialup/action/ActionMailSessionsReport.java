/*
 * Sends one login's session detail by mail. The dialup MailReport builds the report on this
 * action's connection and module, and MailReport.mail delivers it with MailReport.XSLT.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.server.dialup.MailReport;

import java.util.Calendar;
import java.util.Map;

/**
 * Mails the detail of a login's sessions of the days date1..date2 (dialup MailReport).
 */
public class ActionMailSessionsReport extends seltevo.billing.server.call.action.base.ActionMailSessionsReport
{
	@Override
	protected void sendSessions(int mid, int lid, Calendar dateFrom, Calendar dateTo, String email, Map<String, String> params)
	{
		try
		{
			MailReport.mail(email, "Отчет по сессиям", new MailReport(con, mid).sessions(lid, dateFrom, MailReport.dayEnd(dateTo), params), MailReport.XSLT);
		}
		catch (Exception e)
		{
			// The checked failure becomes unchecked but stays attached as the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
