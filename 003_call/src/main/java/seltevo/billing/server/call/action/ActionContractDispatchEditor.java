package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.MaskUtils;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.mail.bean.DispatchManager;
import seltevo.billing.server.mail.bean.UserDispatch;

import java.sql.SQLException;
import java.util.function.Supplier;

import org.w3c.dom.Element;

/**
 * A contract's dispatch in the client's editor: doAction gives dispatch id (0 or none: a new one) as
 * &lt;dispatch id title mails status dw ...&gt;, for a login's report also the contract's &lt;logins&gt; and
 * the dispatch's login as selLID; save stores the editor's fields under id (a new dispatch when 0).
 */
public abstract class ActionContractDispatchEditor extends ActionBase
{
	private final Supplier<UserDispatch> newDispatch;
	private final boolean logins;

	protected ActionContractDispatchEditor(Supplier<UserDispatch> newDispatch, boolean logins)
	{
		this.newDispatch = newDispatch;
		this.logins = logins;
	}

	@Override
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", 0);
		UserDispatch d = id > 0 ? new DispatchManager(con).getUserDispatch(id) : newDispatch.get();
		if (d == null)
			throw new BGException("Рассылка не найдена");
		Element dispatch = createElement(rootNode, "dispatch");
		dispatch.setAttribute("id", String.valueOf(Math.max(id, 0)));
		d.addInfo(dispatch);
		if (logins)
		{
			getLoginManager().loginsList(createElement(rootNode, "logins"), cid);
			rootNode.setAttribute("selLID", d.getParam("lid", ""));
		}
	}

	/**
	 * Checked as the subscribers' pages check a dispatch; the dispatch's own parameters come as
	 * key%v%value%p%... in lid (the login of a sessions dispatch: lid%v%12%p%).
	 */
	protected void save() throws SQLException, BGException
	{
		String title = getParameter("title", ""), mails = getParameter("mails", "");
		long dw = new MaskUtils(1, 7).stringToLong(getParameter("dw", "1-7"));
		int type = getIntParameter("type", -1);
		if (type < 0)
			throw new BGException("Ошибка в параметрах запроса.");
		if (title.length() == 0)
			throw new BGException("Укажите название рассылки");
		if (isBlankString(mails))
			throw new BGException("Укажите адреса");
		if (dw == 0)
			throw new BGException("Неверные дни недели");
		UserDispatch d = newDispatch.get();
		d.setParam("dw", String.valueOf(dw));
		for (String pair : getParameter("lid", "").split("%p%"))
		{
			String[] kv = pair.split("%v%", 2);
			if (kv.length == 2)
				d.setParam(kv[0], kv[1]);
		}
		d.setMailList(mails.trim());
		d.setTitle(title);
		d.setDispatchType(type);
		d.setStatus(getIntParameter("status", 0));
		d.setContractID(cid);
		new DispatchManager(con).updateUserDispatch(getParameter("id", ""), d);
	}
}
