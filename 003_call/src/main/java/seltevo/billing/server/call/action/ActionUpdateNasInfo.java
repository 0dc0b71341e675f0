/*
 * Creates or updates one row of nas_<mid> from request parameters, then publishes a
 * NasListModifiedEvent carrying mid and the current user. An id of 0 inserts a new row, and a
 * positive id updates the row with that id. Both branches write the same ten columns in the same
 * order, and the update adds id as an eleventh parameter.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.IPUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.modules.call.event.events.NasListModifiedEvent;

public class ActionUpdateNasInfo extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", 0);
		int mid = getIntParameter("mid", -1);
		String title = getParameter("title");
		String secret = getParameter("secret");
		// The address text is converted to a number with 0L passed as the fallback. The check
		// below rejects any result of 0 or less.
		long addr = IPUtils.convertStringIPtoLong(getParameter("addr", ""), 0L);
		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");
		String comment = getParameter("comment");
		// config defaults to -1 and is stored unchanged.
		int config = getIntParameter("config", -1);
                // common_config and script default to empty strings rather than null, so they need
                // no check below.
                String common_config = getParameter("common_config", "");
                String script = getParameter("script", "");

		// Requires a non-negative id and mid, a title, a secret, a comment and a positive address.
		// Anything else throws BGIllegalArgumentException before any write.
		if (id < 0 || title == null ||secret == null || addr <= 0  || mid < 0 || comment == null)
			throw new BGIllegalArgumentException();
		
		// vendor is optional and defaults to 0.
		int vendor = getIntParameter("vendor", 0);

		if (id == 0)
		{
			// create
			String query = "INSERT INTO nas_"+mid+
		               " ( identifier, secret, ipaddr, "+
		               " date1, date2, comment, config_id, common_config_id, vendor, script  ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

  		    PreparedStatement ps = con.prepareStatement(query);
		    ps.setString(1, title);		
		    ps.setString(2, secret);
		    ps.setLong(3, addr);
		    ps.setDate(4, convertDateToSQL(date1));
        		ps.setDate(5, convertDateToSQL(date2));
        		ps.setString(6, comment);
        		ps.setInt(7, config);
        		ps.setString(8, common_config);
        		ps.setInt(9, vendor);
        		ps.setString(10, script);
                    ps.executeUpdate();
                    ps.close();
		}
		else
		{
			// update
            String query = "UPDATE nas_"+mid+
                " SET identifier=?, secret=?, ipaddr=?, "+
                "date1=?, date2=?, comment=?, config_id=?, common_config_id=?, vendor=?, script=? WHERE id=?";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, title);		
            ps.setString(2, secret);
            ps.setLong(3, addr);
            ps.setDate(4, convertDateToSQL(date1));
            ps.setDate(5, convertDateToSQL(date2));
            ps.setString(6, comment);
            ps.setInt(7, config);
            ps.setString(8, common_config);
            ps.setInt(9, vendor);
            ps.setString(10, script);
            ps.setInt(11, id);
            ps.executeUpdate();
            ps.close();
		}

        try {
            // The event is published after either write, so listeners see the change whether a row
            // was inserted or updated.
            EventProcessor.getInstance().publish(new NasListModifiedEvent(mid, userID.intValue()));
        }
        catch (BGException e) {
            // A publish failure is only logged, so the saved row stays in place and doAction
            // returns normally.
            log.error(e.getMessage(), e);
        }
    }
}
