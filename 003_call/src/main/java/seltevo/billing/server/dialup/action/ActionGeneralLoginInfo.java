/*
 * Fills the general tab of a login editor. The login's fields come from the login manager, and its
 * aliases come from user_alias_<mid>, joined by spaces in sorted order.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Login lid for the general tab of its editor: login@login,date1,date2,status,object_id,session,comment,alias
 * (the aliases space-separated); an empty login element for a new one (lid 0).
 */
public class ActionGeneralLoginInfo extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", 0);
		Element el = createElement(rootNode, "login");
		// For lid 0 or below, the empty login element is the whole answer, marking a new login.
		if (lid <= 0)
			return;
		Login login = getLoginManager().getLoginByID(lid);
		if (login == null)
			throw new BGException("Логин не найден.");
		el.setAttribute("login", String.valueOf(login.getLogin()));
		// The date1 attribute is left out when the login has no start date.
		if (login.getDate1() != null)
			el.setAttribute("date1", formatDate(login.getDate1()));
		el.setAttribute("date2", formatDate(login.getDate2()));
		el.setAttribute("status", String.valueOf(login.getStatus()));
		el.setAttribute("object_id", String.valueOf(login.getObjectId()));
		el.setAttribute("session", String.valueOf(login.getSession()));
		el.setAttribute("comment", login.getComment());
		StringBuilder aliases = new StringBuilder();
		// Aliases are sorted, so stored aliases b and a give alias "a b".
		try (PreparedStatement ps = con.prepareStatement("SELECT login_alias FROM user_alias_" + mid + " WHERE login_id=? ORDER BY login_alias"))
		{
			ps.setInt(1, lid);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				aliases.append(aliases.length() > 0 ? " " : "").append(rs.getString(1));
		}
		el.setAttribute("alias", aliases.toString());
	}
}
