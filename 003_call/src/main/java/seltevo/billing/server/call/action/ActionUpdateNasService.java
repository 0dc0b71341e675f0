/*
 * Checks the request's NAS, port range and service, then inserts a nas_service_link row, or
 * updates the row id when id is positive.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Adds (id "new") or changes a link of the port range port1 - port2 of NAS nas_id to service sid.
 */
public class ActionUpdateNasService extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int nasId = getIntParameter("nas_id", -1);
		// Any id not above 0 takes the INSERT branch.
		int id = getIntParameter("id", 0);
		int port1 = getIntParameter("port1", -1);
		int port2 = getIntParameter("port2", -1);
		int sid = getIntParameter("sid", -1);
		if (nasId <= 0)
			throw new BGException("Не выбран NAS");
		// For example, ports 10 to 5 fail, while 7 to 7 passes as a single port.
		if (port1 < 0 || port2 < port1)
			throw new BGException("Неверно указан диапазон портов");
		if (sid <= 0)
			throw new BGException("Не выбрана услуга");
		try (PreparedStatement ps = con.prepareStatement(id > 0 ? "UPDATE nas_service_link SET nas_id=?, sid=?, param1=?, param2=? WHERE id=?"
				: "INSERT INTO nas_service_link (nas_id, sid, param1, param2) VALUES (?, ?, ?, ?)"))
		{
			ps.setInt(1, nasId);
			ps.setInt(2, sid);
			ps.setInt(3, port1);
			ps.setInt(4, port2);
			// Only the UPDATE has a fifth placeholder, the row id; the INSERT takes four.
			if (id > 0)
				ps.setInt(5, id);
			ps.executeUpdate();
		}
	}
}
