/*
 * Builds a per-login amount report for the client whose id is stored in the HTTP session, over a
 * chosen period. doAction reads the period, the report helper, the unit, the client id and the
 * module into fields, then calls setData. The two overrides below read those fields, so they only
 * give meaningful output after doAction has run. One writes the amounts into an XML element, the
 * other into dataMap along with the values the page needs.
 */
package seltevo.billing.server.call.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class ActionShowLoginsBalance extends ActionBase {

    private MonthPeriod per = null;
    private ReportUtils lu = null;
    /**
     * Boxed because getAttribute returns null when the session has no clientid, and that null is
     * passed on as is.
     */
    private Integer clid = -1;
    private String module = null;
    private int unit = -1;

    @Override
	public void doAction() throws SQLException, BGException {
        per = getPeriodByYearsAndDays();
        lu = getReportUtils();

        // Unit defaults to 1. It is echoed into the XML and given to the report helper before any
        // amounts are added.
        unit = getIntParameter("unit", 1);
        Element unitEl = createElement(rootNode, "unit");
        unitEl.setAttribute("unit", String.valueOf(unit));
        lu.setUnit(unit);

        HttpSession ses = request.getSession(true);
        clid = (Integer) ses.getAttribute("clientid");

        module = getParameter("module");

		setData();
    }

	@Override
	protected void setDataForXslt() {
		Element amounts = createElement(rootNode, "amounts");

		try {
			lu.addLoginsAmounts(per, clid, amounts, module, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setDataToRequest() {
		final Calendar nowDate = new GregorianCalendar();
		final int year = nowDate.get(Calendar.YEAR);
		final List<Integer> yearList = new ArrayList<Integer>();
		// Years run downward from the period's year to three years before the current one. If both
		// are Y, the list is Y, Y-1, Y-2, Y-3; a period older than Y-3 gives an empty list.
		for (int i = per.getYear(); i > year - 4; i--) {
			yearList.add(i);
		}

		try {
			lu.addLoginsAmounts(per, clid, dataMap, module, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		dataMap.put("unit", unit);

		dataMap.put("yearList", yearList);
		dataMap.put("per", per);

		dataMap.put("module", module);
		dataMap.put("mid", mid);
	}
}
