/*
 * Inserts one limit row into user_login_limit_<mid> built from request parameters. It then passes
 * the new row's generated id, as text, and the kr parameter to insertLimitCondition. The second
 * step reads the id with ServerUtils.lastInsertId on the same connection right after the insert,
 * so no other insert may run on con between them.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ActionUpdateLimitService extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
            	int mid = getIntParameter( "mid", -1 );
            	String lid = getParameter( "lid" );
            	// type and num default to 0 when absent.
            	int type = getIntParameter( "type", 0);
            	int num = getIntParameter( "num", 0);
            	String param1 = getParameter("param1");
            	String param2 = getParameter("param2");
                Date date1 = getDateParameter( "date1" );
                Date date2 = getDateParameter( "date2" );
                String sid = getParameter("sid");
                String comment = getParameter("comment");
                String kr = getParameter("kr");

            	// Only mid and lid are checked. The other parameters are bound as they arrive.
            	if( mid == -1 || lid == null )
            		return;

        	String query = "INSERT INTO user_login_limit_"+mid+
        	               " ( lid, sid, type_con, param1, param2, date1, date2, comment, num ) "+
        	               "VALUES ( ?, ?,  ?, ?, ?, ?, ?, ?, ? )";

        	PreparedStatement ps = con.prepareStatement(query);
        	// lid is bound as text, as received.
        	ps.setString(1, lid);
        	ps.setString(2, sid);
        	ps.setInt(3, type);
        	ps.setString(4, param1);
        	ps.setString(5, param2);
        	ps.setDate(6, convertDateToSQL(date1));
        	ps.setDate(7, convertDateToSQL(date2));
        	// A null comment is stored as an empty string. Otherwise surrounding spaces are
        	// removed.
        	ps.setString(8, comment==null ? "" : comment.trim() );
        	ps.setInt(9, num);
        	ps.executeUpdate();
        	ps.close();

            // The generated id links the condition built from kr to the row just inserted.
            insertLimitCondition(String.valueOf(ServerUtils.lastInsertId(con)),kr );
	}
}
