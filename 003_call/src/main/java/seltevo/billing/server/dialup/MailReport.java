package seltevo.billing.server.dialup;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.dialup.action.ActionLoginsAmount;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.util.MonthPeriod;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The dialup module's mailed reports, as html through the templates where server.xslt points:
 * sessions_report (params: the login's id) is the detail of its sessions (data_log_<mid>_<yyyyMM>),
 * amounts_report the amounts of the contract's logins.
 */
public class MailReport extends seltevo.billing.server.call.MailReport
{
	public static final String XSLT = "dialup_mail_sessions.xsl";

	private final int mid;

	public MailReport(Connection con, int mid)
	{
		this.con = con;
		this.mid = mid;
	}

	/** The days date1..date2 (whole days, within one month for amounts_report). */
	@Override
	public void sendReport(int cid, String reportID, String format, Calendar date1, Calendar date2, String params, String email)
	{
		try
		{
			if ("sessions_report".equals(reportID))
			{
				int lid = Utils.parseInt(params, 0);
				mail(email, "Отчет по сессиям", sessions(lid, (Calendar) date1.clone(), dayEnd(date2), params(lid)), XSLT);
			}
			else if ("amounts_report".equals(reportID))
			{
				Element root = doc.createElement("data");
				doc.appendChild(root);
				MonthPeriod per = new MonthPeriod();
				per.setData(date1.get(Calendar.YEAR), date1.get(Calendar.MONTH) + 1, date1.get(Calendar.DAY_OF_MONTH), date2.get(Calendar.DAY_OF_MONTH));
				ActionLoginsAmount action = new ActionLoginsAmount();
				action.init(Setup.getSetup(), root, cid, "dialup", mid);
				try
				{
					action.amounts(per, cid);
				}
				finally
				{
					action.freeConnection();
				}
				mail(email, XMLUtils.getElement(root, "table").getAttribute("reportTitle"), doc, root.getAttribute("xslt"));
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The detail of the login's sessions started from..to (see getSessions). */
	public Document sessions(int lid, Calendar from, Calendar to, Map<String, String> params)
	{
		return getSessions(mid, lid, from, to, params);
	}

	/** The titles of the report: loginTitle (number and aliases), contractTitle and contractComment of its contract. */
	public Map<String, String> params(int lid) throws SQLException, BGException
	{
		LoginManager lm = LoginManager.getLoginManager("dialup", con, mid);
		Login login = lm.getLoginByID(lid);
		if (login == null)
			throw new BGException("Логин не найден: " + lid);
		Contract contract = new ContractManager(con).getContractByID(login.getCid());
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginTitle", lm.getLoginTitle(lid) + lm.getLoginAliases(lid));
		params.put("contractTitle", contract.getTitle());
		params.put("contractComment", contract.getComment());
		return params;
	}

	/** The last instant of the day. */
	public static Calendar dayEnd(Calendar day)
	{
		Calendar end = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + 1);
		end.add(Calendar.MILLISECOND, -1);
		return end;
	}

	/** The document as html through the template xslt, mailed (MailMsg) to the addresses of email. */
	public static void mail(String email, String subject, Document doc, String xslt) throws Exception
	{
		Setup setup = Setup.getSetup();
		StringWriter html = new StringWriter();
		XMLUtils.xmlToHtml(doc, setup.getFolderPathParam("server.xslt", "") + xslt, html, setup.get("mail.encoding", "KOI8-R"));
		new MailMsg(setup).sendMessage(email, subject, html.toString());
	}
}
