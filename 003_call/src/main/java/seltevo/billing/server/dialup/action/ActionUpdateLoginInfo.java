package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Saves login lid (0: a new login of contract cid) from its general tab: date1, date2, object_id, login_pswd
 * (left out: the password stays), set_pswd (a generated one), access (the status), session, comment and alias
 * (space-separated). The reply's login@id is the login's id, a new login's too.
 */
public class ActionUpdateLoginInfo extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", -1);
		if (lid < 0 || cid <= 0)
			throw new BGIllegalArgumentException();
		LoginManager loginManager = getLoginManager();
		Login login = lid > 0 ? loginManager.getLoginByID(lid) : new Login();
		if (login == null)
			throw new BGException("Логин не найден.");
		if (lid == 0)
			login.setCid(cid);
		login.setPswd(getParameter("login_pswd"));
		login.setDate1(getDateParameter("date1"));
		login.setDate2(getDateParameter("date2"));
		login.setStatus(getIntParameter("access", 0));
		login.setSession(getIntParameter("session", 0));
		login.setObjectId(getIntParameter("object_id", 0));
		login.setComment(getParameter("comment", ""));
		updateLogin(login, loginManager);
		createElement(rootNode, "login").setAttribute("id", String.valueOf(login.getId()));
	}
}
