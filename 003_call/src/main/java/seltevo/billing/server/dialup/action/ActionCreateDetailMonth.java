/*
 * Exports session detail as a semicolon-separated text file. For each requested login it builds
 * the same sessions document the mailed report uses, then writes a header line followed by one
 * line per session element of that document. With get_file_template set, it only returns the name
 * template and writes nothing.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.dialup.MailReport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * With get_file_template: the name template of the file (module setting detail.file.template). Else writes
 * the detail of the logins (ids) of the days date1..date2 to the file file_name in the folder of the
 * server setting detail.folder, a line a record: login;start;stop;time;cost;number A;number B.
 */
public class ActionCreateDetailMonth extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		if (getParameter("get_file_template") != null)
		{
			createElement(rootNode, "file_template").setAttribute("file_template", moduleSetup.get("detail.file.template", "detail_{cid}_{yyyy1}_{MM1}.csv"));
			return;
		}
		// date1 defaults to the first day of this month and date2 to today.
		Calendar month = new GregorianCalendar();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// dayEnd moves date2 to its last millisecond, so a date2 of day 15 covers sessions up to
		// 23:59:59.999 of day 15.
		Calendar date1 = getDate("date1", month), date2 = MailReport.dayEnd(getDate("date2", new GregorianCalendar()));
		File folder = new File(setup.getFolderPathParam("detail.folder", "detail/"));
		folder.mkdirs();
		// getName keeps only the final part of file_name, so ../a/x.csv is written as x.csv inside
		// the detail folder.
		try (PrintWriter out = new PrintWriter(new File(folder, new File(Utils.maskNull(getParameter("file_name"))).getName()), "UTF-8"))
		{
			out.println("Логин;Начало;Окончание;Время;Стоимость;Номер А;Номер Б");
			// logins is a list of ids; params throws BGException for an unknown login, which ends
			// the export.
			for (Integer lid : Utils.stringToIntegerList(getParameter("logins")))
			{
				MailReport report = new MailReport(con, mid);
				Map<String, String> params = report.params(lid);
				NodeList list = XMLUtils.selectNodes(report.sessions(lid, (Calendar) date1.clone(), date2, params), "/data/session");
				for (int i = 0; i < list.getLength(); i++)
				{
					Element s = (Element) list.item(i);
					// Each line starts with the login's title (its number plus its aliases), not
					// with its id.
					out.println(String.join(";", params.get("loginTitle"), s.getAttribute("start"), s.getAttribute("stop"), s.getAttribute("time"),
							s.getAttribute("cost"), s.getAttribute("num1"), s.getAttribute("num2")));
				}
			}
		}
		catch (IOException e)
		{
			throw new BGException(e.getMessage());
		}
	}
}
