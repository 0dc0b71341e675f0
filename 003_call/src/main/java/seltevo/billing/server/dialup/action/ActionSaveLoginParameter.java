/*
 * Saves changed login parameters. values(lid) from ActionGetLoginParameter gives the current
 * name-to-value map; each request pair that names a known parameter with a new value is written
 * with REPLACE and logged with NOW() and userID.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Stores the parameters of login lid from values (name:value pairs joined by ","); each change of a value is
 * logged with its time and operator.
 */
public class ActionSaveLoginParameter extends ActionGetLoginParameter
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", -1);
		if (mid <= 0 || lid <= 0)
			throw new BGIllegalArgumentException();
		Map<String, String> values = values(lid);
		try (PreparedStatement set = con.prepareStatement("REPLACE INTO user_login_param_" + mid + " (lid, name, value) VALUES (?, ?, ?)");
			 PreparedStatement log = con.prepareStatement("INSERT INTO user_login_param_log_" + mid + " (lid, name, dt, value, uid) VALUES (?, ?, NOW(), ?, ?)"))
		{
			for (String pair : parseString(getParameter("values"), ","))
			{
				int colon = pair.indexOf(':');
				// A pair without a colon gives colon -1, so the name is "" and the value is the
				// whole pair, e.g. "speed" becomes name "" and value "speed".
				String name = pair.substring(0, Math.max(colon, 0)), value = pair.substring(colon + 1);
				// Unknown names and unchanged values are skipped, so neither the parameter table
				// nor its log gets a row for them.
				if (!values.containsKey(name) || values.get(name).equals(value))
					continue;
				for (PreparedStatement ps : new PreparedStatement[] { set, log })
				{
					ps.setInt(1, lid);
					ps.setString(2, name);
					ps.setString(3, value);
				}
				log.setInt(4, userID);
				set.executeUpdate();
				log.executeUpdate();
			}
		}
	}
}
