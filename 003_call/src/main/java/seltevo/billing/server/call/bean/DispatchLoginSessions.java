/*
 * Sends by mail a report of one login's sessions for the month containing the given time. Sending
 * is gated by the dw day-of-week mask and by needSend. A module-specific ActionLoginSessions is
 * then created by class name, initialized with the contract, module and module id, and asked for
 * the sessions of the stored login. The resulting DOM is rendered to HTML with the stylesheet the
 * action names in the root's xslt attribute and passed to sendMessage.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.common.MaskUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.ActionLoginSessions;
import seltevo.billing.server.mail.bean.UserDispatch;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.util.MonthPeriod;

import java.io.StringWriter;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Класс, осуществляющий рассылку сообщений с отчетом о сессиях логина договора
 */
public class DispatchLoginSessions extends UserDispatch
{
	public void setDaysOfWeek( long value )
	{
		setParam( "dw", String.valueOf(value) );
	}

	public long getDaysOfWeek()
	{
		return Utils.parseLong(getParam("dw", "1-7"), 0);
	}

	public void setLoginID( int value )
	{
		setParam( "lid", String.valueOf(value) );
	}

	public int getLoginID()
	{
		// Falls back to -1, the default given to parseInt, when lid is empty or unset.
		return Utils.parseInt(getParam( "lid", ""), -1);
	}

	@Override
	public void addInfo( Element elem )
	{
		super.addInfo(elem);

		elem.setAttribute("dw", new MaskUtils(1, 7).longToString(getDaysOfWeek()));
		elem.setAttribute("lid", String.valueOf(getLoginID()));
	}

	public void send( Logger log, Setup setup, Calendar time )
	{
		try
		{
			boolean send = true;
			long dw = getDaysOfWeek();
			// Only the day-of-week mask is checked here; the other mask arguments passed to
			// checkMasks are 0.
			send &= TimeUtils.checkMasks( time, 0, (int)dw, 0, 0);

			send = send && needSend(log, setup, time);
			if (!send)
				return;

			MailMsg msg = new MailMsg(setup);
			Document doc = XMLUtils.newDocument();
			Element rootNode = doc.createElement("data");
			doc.appendChild(rootNode);

			MonthPeriod per = new MonthPeriod();
			per.setData(time.get(Calendar.YEAR), time.get(Calendar.MONTH)+1, 1, time.getActualMaximum(Calendar.DAY_OF_MONTH));

			ActionLoginSessions action = null;
			try
			{
				// The action class is looked up by module, e.g. module "voice" gives
				// seltevo.billing.server.voice.action.ActionLoginSessions.
				String classPath = "seltevo.billing.server."+dispatchReference.getModule()+".action.ActionLoginSessions";
				action = (ActionLoginSessions)Utils.newInstance(classPath, ActionLoginSessions.class);
				action.init(setup, rootNode, getContractID(), dispatchReference.getModule(), dispatchReference.getModuleID());
				action.sessions(per, getLoginID());

				String xsltPath = setup.getFolderPathParam("server.xslt", "http://127.0.0.1:8080/bgbilling/xsl/");
				String xsltName = rootNode.getAttribute("xslt");
				if (xsltName.length() == 0)
				{
					System.err.println("DispatchLoginSessions: XSLT name not found!!!");
					return;
				}

				String xslt = xsltPath+xsltName;

				StringWriter sw = new StringWriter();
				// The HTML text is produced in the mail.encoding charset, KOI8-R when that setting
				// is absent, before it is handed to sendMessage.
				XMLUtils.xmlToHtml(doc, xslt, sw, setup.get("mail.encoding", "KOI8-R"));

				sendMessage(msg, sw.toString());
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
			finally
			{
				// Runs on every exit from the inner try, including the early return for a missing
				// stylesheet name, so the action's connection is always freed.
				if (action!=null)
					action.freeConnection();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
