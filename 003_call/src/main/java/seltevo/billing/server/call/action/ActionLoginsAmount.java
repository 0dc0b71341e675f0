/*
 * Reports each login's call count, time and cost over a month for the contract of the request.
 * doAction takes the period and the action's cid and calls amounts. amounts chooses the
 * stylesheet, sets the time unit on ReportUtils and lets it fill the data element.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.SQLException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * 
 * Вывод списка всех логинов для контракта в указанный период с таблицей
 * статистики вызовов для каждого логина (количество и время и сумма)
 *
 */

public class ActionLoginsAmount extends ActionBase
{
    @Override
    public void doAction() throws SQLException
    {
		MonthPeriod per = getMonthPeriod();
		
		amounts(per, cid);
    }
	
	public void amounts(MonthPeriod per, int cid) throws SQLException, DOMException {
		
	    ReportUtils lu = getReportUtils();
		String output=getParameter("output");
		int unit=getIntParameter("unit", 1);

		
		lu.setUnit(unit);
		
		String xslConfName="xslt.2";
		if(output!=null && output.equals("csv"))
            xslConfName = xslConfName+".csv";
		String xsl=moduleSetup.get(xslConfName, null);
		if(xsl!=null) rootNode.setAttribute("xslt", xsl);

		Element table=createElement(rootNode, "table");
		// Login id 0 is passed because the report covers every login of the contract.
		addReportParams(per, lu, 0, table);
		Element data=createElement(table, "data");

		lu.addLoginsAmounts(per, cid, data, module, getFilter());

		String reportTitle=moduleSetup.get("reportTitle.2", "Отчет по наработке на логины");
		table.setAttribute("reportTitle", reportTitle);
	}
	
	/**
	 * Returns no filter by default, and subclasses can override it to restrict the counted
	 * sessions.
	 */
	protected String getFilter(){
	    return null;
	}
}
