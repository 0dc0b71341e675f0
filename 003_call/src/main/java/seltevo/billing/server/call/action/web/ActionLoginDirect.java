/*
 * Builds a one-month report of one login's calls, grouped by destination. doAction takes the
 * period with getPeriodByYearsAndDays. If a login is given, it runs one grouped query through
 * ReportUtils.selectFromSessions, turns each row into a map of display strings in listMaps and
 * adds it to running totals. setDataForXslt writes those rows and totals as XML, and
 * setDataToRequest puts them into dataMap along with the period, the contract's logins and a list
 * of selectable years. Both hooks rely on the fields doAction filled, so it must run first.
 */
package seltevo.billing.server.call.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ActionLoginDirect extends ActionBase {

    /**
     * One map per destination row with the keys dest, col, time, round_time and sum, all already
     * formatted as strings.
     */
    private List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
    private String login = null;
    /**
     * Sums over all rows of the report, formatted only when output.
     */
    private int _count = 0, _time = 0, _roundTime = 0;
    private BigDecimal _money = BigDecimal.ZERO;
    private MonthPeriod per = null;

    @Override
    public void doAction() throws SQLException, BGException {
        per = getPeriodByYearsAndDays();
        ReportUtils lu = getReportUtils();

        login = getParameter("login", null);

        if (login != null) {
            // Column order matters: the loop reads dest code, time, rounded time, cost and count
            // by position 1 to 5.
            String whatSelect = " dest_code, SUM(session_time), SUM(round_session_time), SUM(session_cost), COUNT(id) ";
            String group = " GROUP BY dest_code";
            VoiceUtils vu = getVoiceUtils();
            // A non-numeric login throws NumberFormatException here, outside the try below.
            int lid = Integer.parseInt(login);
            ResultSet rs = lu.selectFromSessions(lid, per, whatSelect, null, group, null, null);

            try {
                // Each row adds its values to the totals before being formatted. For example, two
                // rows with counts 3 and 5 give _count 8.
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    int time = rs.getInt(2);
                    int roundTime = rs.getInt(3);
                    BigDecimal money = rs.getBigDecimal(4);
                    int count = rs.getInt(5);

                    _count += count;
                    _roundTime += roundTime;
                    _time += time;
                    _money = _money.add(money);

                    // The numeric destination code is shown as its title from VoiceUtils.
                    map.put("dest", vu.getDestTitle(rs.getInt(1)));
                    map.put("col", String.valueOf(count));
                    map.put("time", ServerUtils.formatSessionTime(time));
                    map.put("round_time", ServerUtils.formatSessionTime(roundTime));
                    map.put("sum", money.toPlainString());

                    listMaps.add(map);

                }
                rs.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        setData();

    }

    @Override
    protected void setDataForXslt() {
        Element directs = createElement(rootNode, "directs");
        Element logins = createElement(rootNode, "logins");
        getLoginManager().loginsList(logins, cid);
        // Without a login, only the empty directs element and the logins list are output.
        if (login != null) {
            for (Map<String, Object> map : listMaps) {
                Element row = createElement(directs, "row");

                row.setAttribute("dest", map.get("dest").toString());
                row.setAttribute("col", map.get("col").toString());
                row.setAttribute("time", map.get("time").toString());
                row.setAttribute("round_time", map.get("round_time").toString());
                row.setAttribute("sum", map.get("sum").toString());
            }
            directs.setAttribute("count_amount", String.valueOf(_count));
            directs.setAttribute("time_amount", ServerUtils.formatSessionTime(_time));
            directs.setAttribute("round_time_amount", ServerUtils.formatSessionTime(_roundTime));
            // Totals use Utils.formatCost, while each row's sum uses toPlainString.
            directs.setAttribute("money_amount", Utils.formatCost(_money));
            logins.setAttribute("id", login);
        }

    }
    
	@Override
	protected void setDataToRequest() {
		Calendar nowDate = new GregorianCalendar();
		int year = nowDate.get(Calendar.YEAR);
		
		List<Integer> yearList = new ArrayList<Integer>();
		
		// Years run from the period's year down to three years before the current year Y. A period
		// in Y gives Y to Y-3, and a period four or more years back gives an empty list.
		for(int i = per.getYear(); i > (year - 4); i--){
			yearList.add(i);
		}
		
		dataMap.put("per", per);
    	dataMap.put("module", module);
    	dataMap.put("mid", mid);
    	dataMap.put("loginList", getLoginManager().getContractLogins(cid));
    	dataMap.put("yearList", yearList);
    	
    	// Rows and totals are added only when a login was chosen, matching the XML output.
    	if (login != null) {
    		dataMap.put("listMaps", listMaps);
    		dataMap.put("count_amount", String.valueOf(_count));
    		dataMap.put("time_amount", ServerUtils.formatSessionTime(_time));
    		dataMap.put("round_time_amount", ServerUtils.formatSessionTime(_roundTime));
    		dataMap.put("money_amount", Utils.formatCost(_money));
    		dataMap.put("loginId", login);
    	}
	}

}
