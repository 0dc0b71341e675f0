/*
 * Registers a fixed list of six reports with addReport, needing no parameters or database access.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;

public class ActionReportsList extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{				
		// Each call passes a title string, a fully qualified class name and a short key, which
		// pair Report_NParams with ReportN in the same position.
		addReport("по загрузке по дням по группам", "seltevo.billing.module.services.call.Report_1Params",	"Report1");
		addReport("по загрузке по группам за период", "seltevo.billing.module.services.call.Report_4Params", "Report4");
		addReport("по загрузке по дням по пулам",	"seltevo.billing.module.services.call.Report_2Params",	"Report2");
		addReport("по загрузке по пулам за период",	"seltevo.billing.module.services.call.Report_3Params",	"Report3");
		addReport("по средней загрузке пулов по времени суток", "seltevo.billing.module.services.call.Report_5Params", "Report5");
		addReport("по средней наработке групп по времени суток", "seltevo.billing.module.services.call.Report_6Params", "Report6");
	}
}
