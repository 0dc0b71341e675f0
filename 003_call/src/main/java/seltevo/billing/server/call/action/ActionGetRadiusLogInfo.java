/*
 * Returns the stored request text of one RADIUS log record as XML row elements, one per non-empty
 * line. The table name is built from the module id and the month of the requested date. A pooled
 * trash or slave connection is taken for that table and is closed in finally on every path.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;

@ActionConType(2)
public class ActionGetRadiusLogInfo extends ActionBase
{
	public void doAction() throws SQLException
	{
		int id=getIntParameter("id", -1);
		int mid=getIntParameter("mid", 0);
		Date date=getDateParameter("date", new Date());
		// Each month has its own table, with the month formatted as yyyyMM after the module id.
		String tableName="log_server_"+mid+"_"+TimeUtils.format(date, "yyyyMM");
		Connection con=setup.getDBTrashOrSlaveConnectionFromPool(tableName);
		try
		{
			// A month with no table gives an empty result rather than an error.
			if(ServerUtils.tableExists(con, tableName))
			{
				String query="SELECT requests FROM "+tableName+" WHERE id=?";
				PreparedStatement ps=con.prepareStatement(query);
				ps.setInt(1, id);
				ResultSet rs=ps.executeQuery();
				while(rs.next())
				{
					// StringTokenizer skips empty tokens, so blank lines add no row, and each line
					// is trimmed.
					StringTokenizer st=new StringTokenizer(rs.getString(1), "\n");
					while(st.hasMoreTokens())
					{
						String rowText=st.nextToken().trim();
						Element row=createElement(rootNode, "row");
						createTextNode(row, rowText);
					}
				}
				ps.close();
			}
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, so the caller gets whatever rows were built before
			// the failure.
			log.error(e.getMessage(), e);
		} finally
		{
			ServerUtils.closeConnection(con);
		}
		ServerUtils.prepareElementToSerialize(rootNode);
	}
}
