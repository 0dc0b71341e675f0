package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The parameters of login lid: parameters/data/parameter@name,title,type,value,listValue, one for each kind the
 * module settings name (login.param.n.name, .title, .type: 1 text, 2 flag, 5 one of .values, ";"-separated).
 */
public class ActionGetLoginParameter extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		Element data = createElement(createElement(rootNode, "parameters"), "data");
		Map<String, String> values = values(getIntParameter("lid", 0));
		for (Map<String, String> kind : kinds())
		{
			Element el = createElement(data, "parameter");
			el.setAttribute("name", kind.get("name"));
			el.setAttribute("title", kind.getOrDefault("title", kind.get("name")));
			el.setAttribute("type", kind.getOrDefault("type", "1"));
			el.setAttribute("value", values.get(kind.get("name")));
			el.setAttribute("listValue", kind.getOrDefault("values", ""));
		}
	}

	protected List<Map<String, String>> kinds()
	{
		return moduleSetup.parseObjects("login.param.");
	}

	/** The login's value of each kind; its type's default (flag "false", list "0", text "") when it has none. */
	protected Map<String, String> values(int lid) throws SQLException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map<String, String> kind : kinds())
			values.put(kind.get("name"), "2".equals(kind.get("type")) ? "false" : "5".equals(kind.get("type")) ? "0" : "");
		try (PreparedStatement ps = con.prepareStatement("SELECT name, value FROM user_login_param_" + mid + " WHERE lid=?"))
		{
			ps.setInt(1, lid);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				values.replace(rs.getString(1), rs.getString(2));
		}
		return values;
	}
}
