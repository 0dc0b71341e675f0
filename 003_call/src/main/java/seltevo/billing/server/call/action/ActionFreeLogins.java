/*
 * Reports which numeric logins in the inclusive range from..to are unused in the module's login
 * table. When ec is above zero, it also leaves out numbers taken by a card code with status 0 or 1
 * in the card module. The whole range goes into a set, each hit is removed, and the rest is sorted
 * ascending and written as one "%"-separated text, with the count as an attribute. Without both
 * bounds the result is an empty list with a count of 0.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class ActionFreeLogins extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int from = getIntParameter("from", -1);
		int to = getIntParameter("to", -1);
		int exceptCard = getIntParameter("ec", -1); // исключать логины, совпадающие с кодами карт

		Set<Integer> logins = new HashSet<Integer>();

		if (from >= 0 && to >= 0)
		{
			// Every number of the range is put in memory first, so from=10, to=12 gives {10, 11,
			// 12}; a range with from greater than to stays empty.
			for (int i = from; i <= to; i++)
			{
				logins.add(new Integer(i));
			}

			String query;

			query = new StringBuilder("SELECT login FROM user_login_").append(mid)
					.append(" WHERE login>=? AND login <=?").toString();

			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, from);
			ps.setInt(2, to);
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				logins.remove(new Integer(rs.getInt(1)));
			}
			ps.close();

			// card.module.id must be set in the module setup; without it the request fails instead
			// of ignoring ec.
			if (exceptCard > 0)
			{
				int cardMid = moduleSetup.getInt("card.module.id", -1);

				if (cardMid <= 0)
					throw new BGException("Параметр card.module.id не определен в конфигурации модуля!");

				query = new StringBuilder("SELECT card_code FROM card_data_").append(cardMid)
						.append(" WHERE card_code>=? AND card_code<=? AND status IN (0, 1)").toString();

				ps = con.prepareStatement(query);
				ps.setInt(1, from);
				ps.setInt(2, to);
				rs = ps.executeQuery();

				while (rs.next())
				{
					logins.remove(new Integer(rs.getInt(1)));
				}
				rs.close();
				ps.close();
			}
		}

		rootNode.setAttribute("count", String.valueOf(logins.size()));

		Element loginsEl = createElement(rootNode, "logins");
		// For free logins 11 and 12 the text becomes the fixed prefix followed by "11%12%", with a
		// separator after every number.
		StringBuffer sb = new StringBuffer("Свободные логины:%");

		List<Integer> sortedLogins = new ArrayList<Integer>();
		sortedLogins.addAll(logins);
		Collections.sort(sortedLogins);

		for (int i = 0, size = sortedLogins.size(); i < size; i++)
		{
			sb.append(sortedLogins.get(i));
			sb.append("%");
		}

		createTextNode(loginsEl, sb.toString());
	}
}
