/*
 * Lists a contract's logins from the module's user_login table as table rows, optionally narrowed
 * to one object, then fills each row's alias column from the module's alias table. In one pass,
 * doAction collects the row elements keyed by login id and a comma-separated list of those ids.
 * getAliases then uses both in a single IN query and writes each login's aliases, space-joined in
 * alias order, into the named attribute. The module id and contract id must both be above zero.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionContractInfo extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		if (mid <= 0 || cid <= 0)
			throw new BGIllegalArgumentException();

		// object_id defaults to 0, which leaves the query without an object filter.
		int objectId = getIntParameter("object_id", 0);

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");
		StringBuilder buf = new StringBuilder();
		HashMap<Integer, Element> ids = new HashMap<Integer, Element>();

		String query = new StringBuilder("SELECT id, login, date1, date2, session, status, comment FROM user_login_")
				.append(mid).append(" WHERE cid=? ").toString();

		if (objectId > 0)
		{
			query += new StringBuilder(" AND object_id=").append(objectId).append(" ").toString();
		}

		// The trailing space on the WHERE clause and on the object clause keeps "ORDER BY" apart
		// from the placeholder or the object id.
		query += "ORDER BY login, date1";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, cid);

		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			int id = rs.getInt(1);
			Element element = createElement(data, "row");
			element.setAttribute("f0", String.valueOf(id));
			element.setAttribute("f1", rs.getString(2));
			// Left empty here; getAliases later overwrites it for logins that have aliases, so a
			// login without aliases keeps an empty string.
			element.setAttribute("f2", "");
			element.setAttribute("f3", TimeUtils.formatPeriod(rs.getDate(3), rs.getDate(4)));
			// A session value of "0" is replaced by a fixed label instead of the number, and
			// status 0 versus any other status maps to one of two fixed labels.
			element.setAttribute("f4", rs.getString(5).equals("0") ? "не ограничено" : rs.getString(5));
			element.setAttribute("f5", rs.getInt(6) == 0 ? "разрешен" : "запрещен");
			element.setAttribute("f6", rs.getString(7));

			// For ids 4, 7 and 9 this builds "4, 7, 9", the exact text later placed inside the IN
			// clause.
			if (buf.length() > 0)
				buf.append(", ");

			buf.append(id);
			ids.put(new Integer(id), element);
		}

		rs.close();
		ps.close();

		getAliases(mid, buf, ids, "f2");
	}

	/**
	 * Groups alias rows by login id, one builder per login, then writes each builder's trimmed
	 * text into the given attribute of the matching row element. Nothing is queried when buf is
	 * empty, so no empty IN list is sent. The caller's buf is read only for the id list;
	 * afterwards the parameter is reassigned as a scratch reference, so the caller's builder is
	 * left unchanged.
	 */
	protected void getAliases(int mid, StringBuilder buf, HashMap<Integer, Element> ids, String column)
			throws SQLException
	{
		HashMap<Integer, StringBuilder> aliases = new HashMap<Integer, StringBuilder>();

		if (buf.length() > 0)
		{
			String query = new StringBuilder("SELECT login_id, login_alias FROM user_alias_")
					.append(mid).append(" WHERE login_id IN ( ").append(buf.toString())
					.append(" ) ORDER BY login_alias").toString();

			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				Integer id = new Integer(rs.getInt(1));
				buf = aliases.get(id);

				if (buf == null)
				{
					buf = new StringBuilder();
					aliases.put(id, buf);
				}

				// Rows arrive ordered by alias, so a login with aliases "b" and "a" builds "a b "
				// here, trimmed to "a b" below.
				buf.append(rs.getString(2));
				buf.append(" ");
			}

			ps.close();

			for (Map.Entry<Integer, StringBuilder> e : aliases.entrySet())
			{
				Integer id = e.getKey();
				buf = e.getValue();
				// Each login_id returned comes from the IN list, which holds exactly the keys of
				// ids, so a matching row element is there.
				Element element = ids.get(id);
				element.setAttribute(column, buf.toString().trim());
			}
		}
	}
}
