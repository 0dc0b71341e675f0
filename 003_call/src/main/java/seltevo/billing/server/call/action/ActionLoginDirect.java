/*
 * Builds a per-destination call statistics table for one or more logins over a month. Sessions are
 * summed per dest_code through ReportUtils, and each destination gets its count, durations, cost,
 * ASR and ACD; grand totals go on the data element. ASR and ACD are prefixed with a colour from
 * ranges read from module settings. Rows are collected as maps first so they can be sorted by
 * destination title when order is "name"; any other accepted order goes into the SQL.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * 
 * Табличный вывод статистика вызовов по направлениям за указанный месяц для
 * указанного логина.
 * 
 */
public class ActionLoginDirect extends ActionBase
{
	/**
	 * Сортировка
	 */
	private class ItemSort implements Comparator<Map<String, String>>
	{
		/**
		 * Compares destination titles as strings, so the order is lexicographic and
		 * case-sensitive.
		 */
		@Override
		public int compare(Map<String, String> o1, Map<String, String> o2)
		{
			return o1.get("dest").compareTo(o2.get("dest"));
		}
	}

	@Override
	public void doAction() throws SQLException, BGException
	{
		MonthPeriod per=getMonthPeriod();

		// The id parameter may name several logins, and the report aggregates over all of them.
		List<Integer> lids=Utils.stringToIntegerList(getParameter("id"));

		direct(per, lids);
	}

	/**
	 * Parses a setting such as "0-50:#FF0000; 51-100:00FF00" into two ranges, reading the colour
	 * as hex after an optional '#'. A single number such as "7:#0000FF" gives the range 7..7.
	 * Entries without exactly one ':' are skipped, an unparsable colour becomes white's RGB, and
	 * unparsable bounds become 0. The empty default yields an empty list.
	 */
	private List<Range> loadColorRanges(String name, String def)
	{
		List<Range> result=new ArrayList<Range>();

		String value=moduleSetup.get(name, def);
		String[] ranges=value.split("\\s*;\\s*");
		for(String entry : ranges)
		{
			String[] range=entry.split("\\s*:\\s*");
			if(range.length==2)
			{
				String[] r=range[0].split("\\s*-\\s*");
				String[] color=range[1].split("#");
				if(color.length==1 || color.length==2)
				{
					int col;
					try
					{
						col=Integer.parseInt(color[color.length-1], 16);
					}
					catch(Exception ex)
					{
						col=Color.WHITE.getRGB();
					}
					if(r.length==2)
					{
						result.add(new Range(Utils.parseInt(r[0], 0), Utils.parseInt(r[1], 0), col));
					}
					else if(r.length==1)
					{
						result.add(new Range(Utils.parseInt(r[0], 0), Utils.parseInt(r[0], 0), col));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the colour of the first range that contains the value, with inclusive bounds. With
	 * no match, including an empty list, it returns white's RGB.
	 */
	private int getColor(List<Range> list, int value)
	{
		for(Range r : list)
		{
			if(r.from<=value && r.until>=value)
			{
				return r.color;
			}
		}

		return Color.WHITE.getRGB();
	}

	public void direct(MonthPeriod per, int lid) throws SQLException, DOMException
	{
		direct(per, Collections.singletonList(lid));
	}

	public void direct(MonthPeriod per, List<Integer> lids) throws SQLException, DOMException
	{
		// определяем xsl шаблон
		String output=getParameter("output");

		// Uses setting xslt.3, or xslt.3.csv when output is csv. If the setting is unset, no xslt
		// attribute is added.
		String xslSetupName="xslt.3";

		if(output!=null && output.equals("csv"))
			xslSetupName+=".csv";

		String xsl=moduleSetup.get(xslSetupName, null);

		if(xsl!=null)
			rootNode.setAttribute("xslt", xsl);

		Element table=createElement(rootNode, "table");
		Element data=createElement(table, "data");

		// суммирование по destinations
		String whatSelect=" dest_code, SUM(session_time) AS time , SUM(round_session_time), SUM(session_cost) AS sum, COUNT(id) AS count ";

		String group=" GROUP BY dest_code";

		String order=getParameter("order", "");
		String orderStr=null;
		// в сортировку допускаются только имена столбцов
		if(!Utils.isEmptyString(order) && !order.equals("name") && order.matches("[\\w\\s,.]+")) orderStr=" ORDER BY "+order;

		VoiceUtils vu=getVoiceUtils();
		ReportUtils lu=getReportUtils();

		// The false variant of the filter is concatenated with extra conditions in the
		// per-destination query below.
		String filter=getVoice_VoipFilter(false);

		// Columns follow whatSelect: 1 dest_code, 2 time, 3 rounded time, 4 cost, 5 count.
		ResultSet rs=lu.selectFromSessions(lids, per, whatSelect, getVoice_VoipFilter(), group, orderStr, null);

		int _count=0;
		int _time=0;
		int _round_time=0;
		BigDecimal _money=BigDecimal.ZERO;

		List<Range> asrRanges=loadColorRanges("color.asr", "");
		List<Range> acdRanges=loadColorRanges("color.acd", "");

		List<Map<String, String>> rows=new ArrayList<>();

		if(rs!=null)
			while(rs.next())
			{
				Map<String, String> item=new HashMap<String, String>();

				int time=rs.getInt(2);
				_time+=time;

				int round_time=rs.getInt(3);
				_round_time+=round_time;

				BigDecimal money=rs.getBigDecimal(4);
				_money=_money.add(money);

				int count=rs.getInt(5);
				_count+=count;

				int destId=rs.getInt(1);

				item.put("dest", vu.getDestTitle(destId));
				item.put("count", String.valueOf(count));
				item.put("time", ServerUtils.formatSessionTime(time));
				item.put("round_time", ServerUtils.formatSessionTime(round_time));
				item.put("cost", money.toPlainString());
				item.put("dest_code", String.valueOf(destId));

				// количество удачно оплаченных
				int noFreeCount=0;
				// Runs one extra query per destination to count sessions with non-zero cost.
				ResultSet rs2=lu.selectFromSessions(lids, per, "dest_code, COUNT(id)", filter+" AND session_cost!=0 AND dest_code="+destId, group,
						null, null);
				if(rs2!=null && rs2.next())
					noFreeCount=rs2.getInt(2);

				// ASR is the percentage of paid calls, e.g. 7 paid of 20 gives round(0.35*100)=35.
				// With count 0 the float division does not throw, and the guard below keeps asr
				// out of the row.
				int asr=Math.round(((float) noFreeCount/count)*100);
				if(count!=0)
					item.put("asr", getColor(asrRanges, asr)+";"+String.valueOf(asr)+"%");

				// ACD is the average rounded time per call, e.g. 600 over 4 calls gives 150,
				// formatted by formatSessionTime.
				int acd=Math.round((float) round_time/count);
				item.put("acd", getColor(acdRanges, acd)+";"+ServerUtils.formatSessionTime(acd));

				rows.add(item);
			}

		// The name sort happens here because ordering by name was kept out of the SQL.
		if(order.equals("name")) Collections.sort(rows, new ItemSort());

		for(Map<String, String> item : rows)
		{
			Element row=createElement(data, "row");
			row.setAttribute("dest", item.get("dest"));
			row.setAttribute("count", item.get("count"));
			row.setAttribute("time", item.get("time"));
			row.setAttribute("round_time", item.get("round_time"));
			row.setAttribute("cost", item.get("cost"));
			row.setAttribute("dest_code", item.get("dest_code"));
			row.setAttribute("asr", item.get("asr"));
			row.setAttribute("acd", item.get("acd"));
		}

		data.setAttribute("count_amount", String.valueOf(_count));
		float time=_time;
		// Float division makes the bracketed value round rather than truncate, e.g. 150 gives 2.5,
		// shown as [3].
		data.setAttribute("time_amount", ServerUtils.formatSessionTime(_time)+" ["+Math.round(time/60)+"]");
		time=_round_time;
		data.setAttribute("round_time_amount", ServerUtils.formatSessionTime(_round_time)+" ["+Math.round(time/60)+"]");
		data.setAttribute("money_amount", Utils.formatCost(_money));

		addReportParams(per, lu, lids, table);
		String reportTitle=moduleSetup.get("reportTitle.3", "Отчет по направлениям VoiceIP");
		table.setAttribute("reportTitle", reportTitle);
	}

	/**
	 * Inclusive value range mapped to an RGB colour, used for the ASR and ACD cells.
	 */
	private class Range
	{
		private int from;
		private int until;
		private int color;

		public Range(int from, int until, int color)
		{
			this.from=from;
			this.until=until;
			this.color=color;
		}
	}
}
