/*
 * For a module, contract and login, returns two blocks. "services" lists the contract's services
 * in that module. "limit" lists the login's login-limit rules in their stored num order, each with
 * its time conditions nested as item children. Rule ids from the second query feed the IN list of
 * the third, and a map from rule id to element attaches each condition to its rule.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 
 * Возвращает список тарифов и список ограничений входа, по которым могут
 * происходить авторизации
 * 
 */
public class ActionListServicesLimit extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		int mid=getIntParameter("mid", -1);
		int cid=getIntParameter("cid", -1);
		int lid=getIntParameter("lid", -1);
		
		// A negative id, including the default -1 when the parameter is absent, stops before any
		// query; zero passes.
		if(lid<0 || mid<0 || cid<0)
			return;
		
		Element listServices=createElement(rootNode, "services");
		//табл подключенные тарифы(Справочник услуг)
		String query="SELECT t2.id, t2.title FROM contract_service as t1, service as t2 "+
			"WHERE t1.sid=t2.id and t1.cid=? and t2.mid=?";
		PreparedStatement ps=con.prepareStatement(query);
		ps.setInt(1, cid);
		ps.setInt(2, mid);
		ResultSet rs=ps.executeQuery();
		while(rs.next())
		{
			//списко услуг из справочника
			addListItem(listServices, rs.getString(1), rs.getString(2));
		}
		rs.close();
		ps.close();
		
		Element limit=createElement(rootNode, "limit");
		Map<String, Element> services=new HashMap<String, Element>();
		// Collects the rule ids as a comma-separated list, e.g. rules 5 and 9 give "5, 9", which
		// becomes the IN list of the conditions query.
		StringBuffer buf=new StringBuffer();
		//табл. ограничения входа в сеть по конкретным услугам. обозначает услуги, по которым разрешено\запрещено авторизоваться
		query="SELECT id, sid, date1, date2, param1, param2, comment, type_con FROM user_login_limit_"+mid+" WHERE lid=? ORDER BY num";
		ps=con.prepareStatement(query);
		ps.setInt(1, lid);
		rs=ps.executeQuery();
		while(rs.next())
		{
			String id=rs.getString(1);
			if(buf.length()>0)
				buf.append(", ");
			buf.append(id);
			Element service=createElement(limit, "service");
			service.setAttribute("id", id);
			service.setAttribute("sid", rs.getString(2));
			service.setAttribute("date1", formatDate(rs.getDate(3)));
			service.setAttribute("date2", formatDate(rs.getDate(4)));
			service.setAttribute("param1", rs.getString(5));
			service.setAttribute("param2", rs.getString(6));
			service.setAttribute("comment", rs.getString(7));
			service.setAttribute("type", rs.getString(8));
			// Keyed by the id as a string so that llid values read from the conditions table find
			// their rule.
			services.put(id, service);
		}
		rs.close();
		ps.close();
		//табл. настройка ограничений входа в сеть
		if(buf.length()>0)
		{
			query="SELECT llid, hh, dw, dm, mm FROM user_login_condition_"+mid+" WHERE llid IN ( "+buf.toString()+" )";
			ps=con.prepareStatement(query);
			rs=ps.executeQuery();
			while(rs.next())
			{
				String id=rs.getString(1);
				Element service=services.get(id);
				if(service!=null)
				{
					Element item=createElement(service, "item");
					item.setAttribute("hh", rs.getString("hh"));
					item.setAttribute("dw", rs.getString("dw"));
					item.setAttribute("dm", rs.getString("dm"));
					item.setAttribute("mm", rs.getString("mm"));
				}
			}
			rs.close();
			ps.close();	
		}
	}
}
