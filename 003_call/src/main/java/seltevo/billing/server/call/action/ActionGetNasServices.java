/*
 * Builds an XML table of the services linked to one NAS by joining nas_service_link with the
 * service catalogue and adding one row per link under table/data. When nas_id is missing or not
 * positive, only the empty table/data skeleton is returned.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetNasServices extends ActionBase
{
	public void doAction() throws SQLException
	{
		int nas_id=getIntParameter("nas_id", -1);
		Element table=createElement(rootNode, "table");
		Element data=createElement(table, "data");
		if(nas_id>0)
		{
			String query="SELECT t1.id, t1.param1, t1.param2, t2.title, t2.id FROM nas_service_link as t1, service as t2 "+
							" WHERE t1.nas_id=? and t2.id=t1.sid";
			PreparedStatement ps=con.prepareStatement(query);
			ps.setInt(1, nas_id);
			ResultSet rs=ps.executeQuery();
			while(rs.next())
			{
				Element row=createElement(data, "row");
				row.setAttribute("f0", rs.getString(1));
				// f1 joins param1 and param2 with " - ". A null column shows up as the text
				// "null".
				row.setAttribute("f1", rs.getString(2)+" - "+rs.getString(3));
				row.setAttribute("f2", rs.getString(4));
				row.setAttribute("f3", rs.getString(5));
			}
			ps.close();
		}
		
	}
}
