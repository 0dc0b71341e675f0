/*
 * Gathers the data of one login of module mid into four sections: attribute pairs, attribute set
 * links, address entries and realm options. doAction calls the four loaders in sequence. Each
 * loader adds its own element under rootNode and queries its own table filtered by the login id,
 * so the call order sets the order of the sections in the response.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.IPUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionRadiusInfo extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int mid = getIntParameter("mid", -1);
		int lid = getIntParameter("lid", -1);

		getAttributes(mid, lid);
		getAttributeSet(mid, lid);
		getIps(mid, lid);
		getRealmOptions(mid, lid);
	}

	/**
	 * Reads the rows of radius_pair_<mid> whose id equals lid. Each row carries attribute, value
	 * and realm, repeated as f0 to f2 for the grid.
	 */
	protected final void getAttributes(int mid, int lid) throws SQLException
	{
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		String query = "SELECT pair_name, pair_value, pair_realm FROM radius_pair_" + mid + " WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.executeQuery();

		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
			el.setAttribute("attribute", rs.getString(1));
			el.setAttribute("value", rs.getString(2));
			el.setAttribute("realm", rs.getString(3));
			el.setAttribute("f0", rs.getString(1));
			el.setAttribute("f1", rs.getString(2));
			el.setAttribute("f2", rs.getString(3));
		}
		ps.close();
	}

	/**
	 * Lists the attribute set links of the login from radius_pair_set_<mid>.
	 */
	protected final void getAttributeSet(int mid, int lid) throws SQLException
	{
		Element table = createElement(rootNode, "set_table");
		Element data = createElement(table, "data");

		String query = "SELECT id, set_id, realm FROM radius_pair_set_" + mid + " WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.executeQuery();

		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
			el.setAttribute("id", rs.getString(1));
			final int setId = rs.getInt(2);
			el.setAttribute("setId", String.valueOf(setId));
			// The title is looked up per set, so setId 4 reads the setting attrset.4.title. With
			// no such setting, the default is null.
			el.setAttribute("setTitle", moduleSetup.get("attrset." + setId + ".title", null));
			el.setAttribute("realm", rs.getString(3));
		}
		ps.close();
	}

	/**
	 * Lists the address entries of the login from radius_pair_ip_<mid>.
	 */
	protected final void getIps(int mid, int lid) throws SQLException
	{
		Element table = createElement(rootNode, "address");
		Element data = createElement(table, "data");

		String query = "SELECT id, ip, realm, date1, date2 FROM radius_pair_ip_" + mid + " WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.executeQuery();

		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			Element el = createElement(data, "row");
			el.setAttribute("id", rs.getString(1));
			// The ip column is stored as a number and converted to text. The two date columns
			// become one period string.
			el.setAttribute("ip", IPUtils.convertLongIpToString(rs.getLong(2)));
			el.setAttribute("realm", rs.getString(3));
			el.setAttribute("period", TimeUtils.formatPeriod(rs.getDate(4), rs.getDate(5)));
		}
		ps.close();
	}

	protected final void getRealmOptions(int mid, int lid) throws SQLException
	{
		// rp_mode and realm_group come from the login's own row in user_login_<mid>.
		String query = "SELECT rp_mode, realm_group FROM user_login_" + mid + " WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, lid);

		ResultSet rs = ps.executeQuery();
		// realmOptions is always present (the editor reads it); its values only if the login row exists.
		Element el = createElement(rootNode, "realmOptions");
		// Only the first matching row is read.
		if (rs.next())
		{
			el.setAttribute("rp_mode", rs.getString(1));
			el.setAttribute("realm_group", rs.getString(2));
		}
		ps.close();
	}
}
