/*
 * Adds dialup actions to the call-service report panel: a per-session detail sent by e-mail, a
 * month detail for selected logins saved to a file, and deletion of a session's accounting and
 * traffic. Each action reads the current selection and builds a Request with module and mid. It
 * sends the request through getDocument and reports the result with ClientUtils.checkStatus. The
 * month detail makes two requests in order: the first fetches a file name template, which
 * createFileName fills in, and the second sends the file name the user confirmed.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ServiceReportPanel extends seltevo.billing.module.services.call.ServiceReportPanel
{
	public ServiceReportPanel()
	{
		super();
		hideVoipPart();
	}

	/** Расширяем функциональность PopupMenu, которое вызывается в ресурсах для Цикла сессий */
	protected void addRcMenuItems(JPopupMenu menu)
	{
		// The caller supplies the menu; choosing this item runs getDetail on whatever session row
		// is selected at that moment.
		JMenuItem detailMenuItem = new JMenuItem("Получить детализацию");
		menu.add(detailMenuItem);

		detailMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				getDetail();
			}
		});
	}

	protected void addLoginsMenuItems(JPopupMenu menu)
	{
		JMenuItem detailMenuItem = new JMenuItem("Получить детализацию за месяц");
		menu.add(detailMenuItem);
		detailMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				getDetailMonth();
			}
		});
	}

	/** Запрос детализации по сессии на e-mail */
	private void getDetail()
	{
		// Both values come from the selected row of sessionTable; a blank id means no row is
		// selected, and session_start is sent along with the id.
		String id = ClientUtils.getRowID(sessionTable, "id");
		String sessionStart = ClientUtils.getRowID(sessionTable, "session_start");

		if(Utils.isBlankString(id))
		{
			JOptionPane.showMessageDialog(this, "Выберите сессию!", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String email = JOptionPane.showInputDialog(parentFrame, "Введите EMail", "Запрос детализации", JOptionPane.QUESTION_MESSAGE);

		// Null means the dialog was cancelled; an empty entry is still sent as the mail attribute.
		if(email != null)
		{
			Request request = new Request();
			request.setModule(module);
			request.setAction("CreateDetail");
			request.setModuleID(mid);
			request.setAttribute("session_id", id);
			request.setAttribute("session_start", sessionStart);
			request.setAttribute("mail", email);

			Document doc = getDocument(request);

			if(ClientUtils.checkStatus(this, doc))
			{
				JOptionPane.showMessageDialog(this, "Детализация будет выслана на указанный E-Mail", "Сообщение",
				                JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/** Запрос детализации за месяц */
	private void getDetailMonth()
	{
		// With no login selected the method stops before either request.
		if(login.getSelectedIndices().length == 0)
		{
			JOptionPane.showMessageDialog(this, "Выберите логин!", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Builds a comma-separated id list that ends with a comma; for example, ids 5 and 7 give
		// "5,7,". Only the second request sends it.
		StringBuilder sb = new StringBuilder();
		for(Object o : login.getSelectedValues())
		{
			ListItem item = (ListItem) o;
			sb.append((String) item.getAttribute("id"));
			sb.append(",");
		}
		Request req = new Request();
		req.setModule(module);
		req.setAction("CreateDetailMonth");
		req.setModuleId(mid);
		// This first request only asks for the file name template; the reply's file_template
		// attribute is read below, with "" as the default.
		req.setAttribute("get_file_template", "1");
		Document doc = getDocument(req);

		String fileName = null;
		if(ClientUtils.checkStatus(this, doc))
		{
			fileName = XMLUtils.selectText(doc, "//file_template/@file_template", "");
		}
		// The filled template becomes the dialog's initial text; cancelling returns null and ends
		// the method without the second request.
		fileName = createFileName(fileName);
		fileName = (String) JOptionPane.showInputDialog(parentFrame, "Введите имя файла", "Запрос детализации за месяц",
		                JOptionPane.QUESTION_MESSAGE, null, null, fileName);
		if(fileName == null)
			return;

		req = new Request();
		req.setModule(module);
		req.setAction("CreateDetailMonth");
		req.setModuleID(mid);
		req.setAttribute("file_name", fileName);
		req.setAttribute("logins", sb.toString());
		req.setAttribute("date1", periodPanel.getDateString1());
		req.setAttribute("date2", periodPanel.getDateString2());

		if(ClientUtils.checkStatus(this, getDocument(req)))
		{
			JOptionPane.showMessageDialog(this, "Детализация будет сохранена в файл " + fileName, "Сообщение",
			                JOptionPane.INFORMATION_MESSAGE);
		}
	}

	//удаление сессии, акаунта и трафика по сессии
	public void deleteItem()
	{
		// Deletion needs a selected session row; its id and the period start date1 are sent with
		// DeleteSessionAccountAndDetail.
		String id = ClientUtils.getRowID(sessionTable, "id");

		if(Utils.isBlankString(id))
		{
			JOptionPane.showMessageDialog(this, "Выберите сессию для удаления ее наработки и трафика", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}
		else
		{
			Request req = new Request();
			req.setModule(module);
			req.setModuleId(mid);
			req.setAction("DeleteSessionAccountAndDetail");
			req.setAttribute("id", id);
			req.setAttribute("date1", periodPanel.getDateString1());

			// The request is built before the question is asked, but it is sent only on
			// YES_OPTION.
			int result = JOptionPane.showConfirmDialog(this, "Вы уверены, что хотите удалить наработку и трафик по данной сессии?", "Подтверждение", JOptionPane.YES_NO_OPTION);
			if(result == JOptionPane.YES_OPTION)
			{
				if(ClientUtils.checkStatus(getDocument(req)))
				{
					JOptionPane.showMessageDialog(this, "Данные успешно удалены. Произведен пересчет наработки.", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		// Runs after either answer once an id exists, so the table reloads even when nothing was
		// deleted.
		setData();
	}

	/**
	 * Replaces {cid} with cid and fills {yyyy1}/{MM1}/{dd1} from the period start,
	 * {yyyy2}/{MM2}/{dd2} from the period end and the _now set from the current clock.
	 * Calendar.MONTH is zero-based, hence the + 1, and no value is zero-padded: month index 2
	 * becomes "3", not "03". An empty template gives an empty name.
	 */
	private String createFileName(String fileNameTemplate)
	{
		if(Utils.isEmptyString(fileNameTemplate))
			return "";
		String res = fileNameTemplate.replaceAll("\\{cid\\}", String.valueOf(cid));

		Calendar date1 = new GregorianCalendar();
		Calendar date2 = new GregorianCalendar();
		Calendar dateNow = new GregorianCalendar();
		date1.setTime(periodPanel.getPeriod().getDateFrom());
		date2.setTime(periodPanel.getPeriod().getDateTo());
		res = res.replaceAll("\\{yyyy1\\}", String.valueOf(date1.get(Calendar.YEAR)));
		res = res.replaceAll("\\{MM1\\}", String.valueOf(date1.get(Calendar.MONTH) + 1));
		res = res.replaceAll("\\{dd1\\}", String.valueOf(date1.get(Calendar.DATE)));
		res = res.replaceAll("\\{yyyy2\\}", String.valueOf(date2.get(Calendar.YEAR)));
		res = res.replaceAll("\\{MM2\\}", String.valueOf(date2.get(Calendar.MONTH) + 1));
		res = res.replaceAll("\\{dd2\\}", String.valueOf(date2.get(Calendar.DATE)));
		res = res.replaceAll("\\{yyyy_now\\}", String.valueOf(dateNow.get(Calendar.YEAR)));
		res = res.replaceAll("\\{MM_now\\}", String.valueOf(dateNow.get(Calendar.MONTH) + 1));
		res = res.replaceAll("\\{dd_now\\}", String.valueOf(dateNow.get(Calendar.DATE)));
		return res;
	}
}
