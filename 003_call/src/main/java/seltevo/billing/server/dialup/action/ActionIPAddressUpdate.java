/*
 * Replaces all address records of a login in radius_pair_ip_<mid>. It first deletes every row of
 * the login, then inserts one row per comma-separated entry ip:realm:date1-date2. Dates are parsed
 * as dd.MM.yyyy.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.IPUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Replaces the addresses of login lid with values: ip:realm:date1-date2 for each, joined by "," (an open end
 * is blank).
 */
public class ActionIPAddressUpdate extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", -1);
		// Both mid and lid must be positive, else nothing is touched.
		if (mid <= 0 || lid <= 0)
			throw new BGIllegalArgumentException();
		try (PreparedStatement delete = con.prepareStatement("DELETE FROM radius_pair_ip_" + mid + " WHERE id=?");
			 PreparedStatement insert = con.prepareStatement("INSERT INTO radius_pair_ip_" + mid + " (id, ip, realm, date1, date2) VALUES (?, ?, ?, ?, ?)"))
		{
			delete.setInt(1, lid);
			delete.executeUpdate();
			// The login id is bound once and stays the same for every insert.
			insert.setInt(1, lid);
			for (String row : parseString(getParameter("values"), ","))
			{
				// Limit 3 keeps any further colons inside the period, and limit -1 keeps an empty
				// end, so "d1-" gives a blank end date.
				String[] f = row.split(":", 3), period = f[2].split("-", -1);
				insert.setLong(2, IPUtils.convertStringIPtoLong(f[0], 0));
				insert.setString(3, f[1]);
				insert.setDate(4, date(period[0]));
				insert.setDate(5, date(period.length > 1 ? period[1] : null));
				insert.executeUpdate();
			}
		}
	}

	private java.sql.Date date(String text)
	{
		// A text that parseCalendar cannot turn into a date is stored as null.
		Calendar date = TimeUtils.parseCalendar(text, "dd.MM.yyyy");
		return date == null ? null : convertDateToSQL(date.getTime());
	}
}
