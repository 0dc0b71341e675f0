/*
 * Saves a config text for module mid. A config_id of 0 or less inserts a new row into
 * nas_config_<mid> bound to nas id id, and a positive config_id rewrites that row. Both paths
 * store the database time and the current userID. The response config element echoes the title,
 * the user name, a timestamp from the application clock and the resulting row id.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ActionUpdateNasConfig extends ActionBase
{
	public void doAction() throws SQLException 
	{
            // id defaults to 0, which ActionNasInfo lists as a shared config not bound to one row.
            int id = getIntParameter( "id", 0 );
            int config_id = getIntParameter( "config_id", 0 );
            int mid = getIntParameter( "mid", -1 );
            String title = getParameter( "title" );
            String config = getParameter( "config" );

            // A negative mid or a missing title or config returns with no output.
            if( mid < 0 || title == null || config == null)
                return;

                Element configElement = createElement(rootNode, "config");

                configElement.setAttribute("title", title);
                configElement.setAttribute("user", userName);

                Date now = new Date();
                // This timestamp comes from the application clock, while the stored dt comes from
                // the database now(), so the two may differ slightly.
                Timestamp ts = new Timestamp( now.getTime() );

                configElement.setAttribute("dt", this.formatFullDate(ts));

                if (config_id <= 0) {
                String query = "INSERT INTO nas_config_"+mid+
                               " (nas_id, dt, title, uid, config)" +
                               " VALUES ( ?, now(), ?, ?, ? )";

                PreparedStatement ps = con.prepareStatement(query);
                ps.setInt(1, id);
                ps.setString(2, title);
                ps.setInt(3, userID);
                ps.setString(4, config);
                ps.executeUpdate();
                ps.close();

                // lastInsertId is read on the same connection directly after the insert, so it
                // returns this row's id.
                configElement.setAttribute("id", String.valueOf( ServerUtils.lastInsertId( con ) ) );
            } else {
                // The update leaves nas_id unchanged, so id plays no part in this branch and the
                // config keeps its owner.
                String query = "UPDATE nas_config_"+mid+
                               " SET dt=now(), title=?, uid=?, config=? WHERE id=?";

                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, title);
                ps.setInt(2, userID);
                ps.setString(3, config);
                ps.setInt(4, config_id);
                ps.executeUpdate();
                ps.close();

                // The response id is the config_id that was passed in.
                configElement.setAttribute("id", String.valueOf(config_id ));
            }
	}
}
