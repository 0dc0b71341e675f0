/*
 * Checks a start..end period and writes it to calculate_period_<mid> for contract cid: a positive
 * id updates that period, otherwise a new row is inserted.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Saves accounting period id (0: a new one) of contract cid from start to end.
 */
public class ActionPeriodUpdate extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", 0);
		Date start = getDateParameter("start"), end = getDateParameter("end");
		// Missing dates or a non-positive mid or cid are refused before any SQL; a one-day period
		// with end equal to start passes the next check.
		if (mid <= 0 || cid <= 0 || start == null || end == null)
			throw new BGIllegalArgumentException();
		if (end.before(start))
			throw new BGException("Окончание периода раньше его начала.");
		try (PreparedStatement ps = con.prepareStatement(id > 0 ? "UPDATE calculate_period_" + mid + " SET date1=?, date2=? WHERE cid=? AND id=?"
				: "INSERT INTO calculate_period_" + mid + " (date1, date2, cid) VALUES (?, ?, ?)"))
		{
			ps.setDate(1, convertDateToSQL(start));
			ps.setDate(2, convertDateToSQL(end));
			// Both statements take cid third, so parameters 1-3 are shared and only the update
			// needs id as the fourth.
			ps.setInt(3, cid);
			if (id > 0)
				ps.setInt(4, id);
			ps.executeUpdate();
		}
	}
}
