/*
 * Deletes a NAS record of a module together with its config rows, then publishes a NAS-list change
 * event. The event is published even when id or mid is not above zero and nothing was deleted. A
 * publish failure is logged and not rethrown.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.modules.call.event.events.NasListModifiedEvent;

public class ActionDeleteNas extends ActionBase
{
	public void doAction() throws SQLException
	{
		int id = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);

		if (id > 0 && mid > 0)
		{
			String query = new StringBuilder("DELETE FROM nas_").append(mid).append(" WHERE id=?").toString();
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps.close();

			// Config rows are matched by nas_id, so every config of the deleted NAS goes with it.
			query = new StringBuilder("DELETE FROM nas_config_").append(mid).append(" WHERE nas_id=?").toString();
			ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps.close();
		}

		try
		{
			EventProcessor.getInstance().publish(new NasListModifiedEvent(mid, userID.intValue()));
		}
		catch (BGException e)
		{
			log.error(e.getMessage(), e);
		}
	}
}
