/*
 * Abstract base for monthly session-list reports over one or more logins; subclasses supply the
 * default XSL templates and may narrow sessions through getFilter. doAction picks the stylesheet,
 * adds report parameters, then writes sums and session rows into table/data. Without show_all, the
 * value returned by addSums becomes the page's record count and sessions are paged; with show_all
 * every session is listed. sessions() builds the same report for one login with no filter and no
 * paging.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

/**
 * 
 * Возвращает список сессий в табличном виде по логину за указанный месяц
 * 
 */
public abstract class ActionLoginSessions extends ActionBase
{
    
    @Override
    public void doAction() throws SQLException, BGException {
        String output = getParameter("output");
        // Set on ReportUtils before any sums or sessions are written. It defaults to 1.
        int unit=getIntParameter("unit", 1);
        String xslConfName = "xslt.1";
        String defaultXslt = getDefaultXslt();
        
        if (output != null && output.equals("csv")) {
            xslConfName = xslConfName+".csv";
            defaultXslt = getDefaultXsltCsv();
        }
        // The module setting overrides the subclass default; the attribute is skipped only when
        // both are null.
        String xsl = moduleSetup.get(xslConfName, defaultXslt);
        if (xsl != null) {
            rootNode.setAttribute("xslt", xsl);
        }
        List<Integer> ids = Utils.stringToIntegerList(getParameter("id", ""));
        
        MonthPeriod per = getMonthPeriod();
        
        ReportUtils lu = getReportUtils();
        lu.setUnit(unit);
        Element table = createElement(rootNode, "table");
        addReportParams(per, lu, ids, table);
        Element data=createElement(table, "data");

        Page page = getPage();
        
        int show_all = getIntParameter("show_all", -1);
        
        String filter = getFilter();
        if(show_all < 0) {
        	// The sums call runs first because its return value sizes the page before addSessions
        	// uses it.
        	int col = lu.addSums(data, ids, per, filter);
        	page.setRecordCount(col);
            setPageAttribute(table, page);
        } else {
        	lu.addSums(data, ids, per, filter);
        }
        // show_all < 0 is passed as the paging flag, so the page applies only in the paged branch.
        lu.addSessions(data, ids, per, show_all < 0 , page, " * ", filter);

		String reportTitle=moduleSetup.get("reportTitle.1", "Отчет по сессиям");
		table.setAttribute("reportTitle", reportTitle);

        ServerUtils.prepareElementToSerialize(rootNode);
    }

    public void sessions(MonthPeriod per, int lid) throws SQLException
    {
		Page page = new Page();
		String xsl=moduleSetup.get("xslt.1", getDefaultXslt());
		if(xsl!=null)
			rootNode.setAttribute("xslt", xsl);

		ReportUtils lu=getReportUtils();
		
		Element table=createElement(rootNode, "table");
		Element data=createElement(table, "data");
		
		// Index and size 0, with paging off in the addSessions call below.
		page.setPageIndex(0);
		page.setPageSize(0);
		addReportParams(per, lu, lid, table);
        List<Integer> lids = new ArrayList<Integer>();
        lids.add(lid);
        lu.addSums(data, lids, per, null);
        lu.addSessions(data, lids, per, false, page, " * ", null);

		String reportTitle=moduleSetup.get("reportTitle.1", "Отчет по сессиям");
		table.setAttribute("reportTitle", reportTitle);        
		ServerUtils.prepareElementToSerialize(rootNode);
	}
    
    /**
     * Returns no filter by default, and subclasses override it to restrict the sessions.
     */
    protected String getFilter() {
    	return null;
    }
    
    protected abstract String getDefaultXslt();
    
    protected abstract String getDefaultXsltCsv();
}
