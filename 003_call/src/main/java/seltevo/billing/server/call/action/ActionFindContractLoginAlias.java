/*
 * Searches a module's logins in one of three ways, chosen by the type parameter: by exact login,
 * by contract-title pattern or by alias pattern. Each match becomes a row holding contract id,
 * contract title, login id, login and aliases. For the login and contract searches, getLoginAlias
 * first loads all of the module's aliases into memory, keyed by login id as a string, and each row
 * looks up its aliases there. The alias search takes its one alias straight from the join. An
 * unknown type or a blank value leaves the table empty.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ActionFindContractLoginAlias extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		String type = getParameter("type");
		String value = getParameter("value");
		int mid = getIntParameter("mid", -1);

		// A missing type or value, or a negative mid, returns before any element is created; past
		// this check the table and data elements always exist.
		if (type == null || value == null || mid < 0)
			return;

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		// Matches the login exactly as given, without upper-casing or trimming the value.
		if ("login".equals(type) && value != null && value.trim().length() > 0)
		{
			// поиск логина
			Map<String, List<String>> alias = getLoginAlias(mid);

			String query = new StringBuilder(
					"SELECT t1.id, t1.title, t2.id, t2.login FROM contract as t1, user_login_").append(mid)
					.append(" AS t2 WHERE t2.login=? ")
					.append(
							"AND t1.id=t2.cid ORDER BY t2.login").toString();

			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, value);

			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Element row = createElement(data, "row");
				row.setAttribute("f0", rs.getString(1));
				row.setAttribute("f1", rs.getString(2));
				row.setAttribute("f2", rs.getString(3));
				row.setAttribute("f3", rs.getString(4));

				StringBuffer buf = new StringBuffer();

				// The lookup key is the string form of the login id, the same form getLoginAlias
				// stores, so a login without aliases finds null and gets an empty f4.
				List<String> list = alias.get(rs.getString(3)); // получаем псевдонимы по id логина
				if (list != null)
					for (int i = 0; i < list.size(); i++)
					{
						buf.append(list.get(i));
						// Every alias is followed by a space, so aliases "a" and "b" give "a b "
						// with the trailing space kept.
						buf.append(' ');
					}
				row.setAttribute("f4", buf.toString());
			}
			rs.close();
			ps.close();
		}
		else
		{
			// The title is upper-cased before the database regexp match, so the search is aimed at
			// upper-case patterns; the value itself is passed unchanged.
			if ("contract".equals(type) && value.trim().length() > 0)
			{
				// поиск договора
				Map<String, List<String>> alias = getLoginAlias(mid);

				String query = new StringBuilder(
						"SELECT t1.id, t1.title, t2.id, t2.login FROM contract as t1, user_login_").append(mid)
						.append(" as t2 where upper(t1.title) regexp ? ")
						.append(
								"and t1.id=t2.cid order by t1.title").toString();

				PreparedStatement ps = con.prepareStatement(query);
				ps.setString(1, value);

				ResultSet rs = ps.executeQuery();
				while (rs.next())
				{
					Element row = createElement(data, "row");
					row.setAttribute("f0", rs.getString(1));
					row.setAttribute("f1", rs.getString(2));
					row.setAttribute("f2", rs.getString(3));
					row.setAttribute("f3", rs.getString(4));

					StringBuffer buf = new StringBuffer();

					List<String> list = alias.get(rs.getString(3)); // получаем псевдонимы по id логина
					if (list != null)
						for (int i = 0; i < list.size(); i++)
						{
							buf.append(list.get(i));
							buf.append(' ');
						}
					row.setAttribute("f4", buf.toString());
				}
				rs.close();
				ps.close();
			}
			else
			{
				// This search yields one row per alias rather than one per login, and f4 holds
				// only that alias.
				if ("alias".equals(type) && value.trim().length() > 0)
				{
					// поиск псевдонима
					String query = new StringBuilder(
							"SELECT t1.id, t1.title, t2.id, t2.login, t3.login_alias from contract as t1, user_login_")
							.append(mid).append(" as t2, ")
							.append("user_alias_").append(mid).append(" as t3 where upper(t3.login_alias) regexp ? ")
							.append(
									"and t1.id=t2.cid and t2.id=t3.login_id order by t3.login_alias").toString();

					PreparedStatement ps = con.prepareStatement(query);
					ps.setString(1, value);

					ResultSet rs = ps.executeQuery();
					while (rs.next())
					{
						Element row = createElement(data, "row");
						row.setAttribute("f0", rs.getString(1));
						row.setAttribute("f1", rs.getString(2));
						row.setAttribute("f2", rs.getString(3));
						row.setAttribute("f3", rs.getString(4));
						row.setAttribute("f4", rs.getString(5));
					}
					rs.close();
					ps.close();
				}
			}
		}
	}

	/**
	 * Возвращает псевдонимы логинов.
	 * 
	 * @param mid
	 *            идентификатор модуля услуги
	 * @return псевдонимы логинов, отображение: login_id -- list of alias
	 */
	private Map<String, List<String>> getLoginAlias(int mid) throws SQLException
	{
		Map<String, List<String>> alias = new HashMap<String, List<String>>();
		// Reads the module's whole alias table with no filter; within a login, aliases keep the
		// order the rows arrive, since the query has no ORDER BY.
		String query = new StringBuilder(
				"SELECT login_id, login_alias FROM user_alias_").append(mid).toString();
		PreparedStatement ps = con.prepareStatement(query);
		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			String login_id = rs.getString(1);
			List<String> list = alias.get(login_id);
			if (list == null)
			{
				list = new ArrayList<String>();
				alias.put(login_id, list);
			}
			list.add(rs.getString(2));
		}
		ps.close();

		return alias;
	}
}
