/*
 * Provides module-specific helpers for the voice and voiceip modules, plus a lazily loaded map
 * from direction code to title. getVoiceUtils picks the implementation by module name and binds it
 * to a connection and a module id. getDestTitle then reads the directions table once per instance
 * and answers later lookups from the map.
 */
package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.common.Utils;

public abstract class VoiceUtils
{
	private Connection con = null;
	private int mid;
	private boolean destsInit = false;
	private Hashtable< Integer, String > dests = new Hashtable< Integer, String >();

	public static VoiceUtils getVoiceUtils(String module, Connection con, int mid, ModuleSetup moduleSetup)
	{
		VoiceUtils result = null;
		if(module==null)
		{
			System.err.println("Error param in seltevo.billing.server.call.bean.VoiceUtils::getVoiceUtils()");
		}
		else
		{
			if(module.equals("voiceip"))
				result = (VoiceUtils)Utils.newInstance("seltevo.billing.server.voiceip.bean.VoiceUtils", VoiceUtils.class);
			else if(module.equals("voice"))
				result = (VoiceUtils)Utils.newInstance("seltevo.billing.server.voice.bean.VoiceUtils", VoiceUtils.class);

			// unknown module: no implementation, return null
			if(result!=null)
				result.init(con, mid);
		}
		return result;
	}

	public void init(Connection con, int mid)
	{
		this.con = con;
		this.mid = mid;
	}

	public void initDests(String table)
	{
		try
		{
			// The table name gets the module id appended, so table dest with mid 5 reads dest_5.
			String query = "SELECT id, title FROM "+table+"_"+mid;
			ResultSet rs = con.createStatement().executeQuery(query);
			while(rs.next())
			dests.put(new Integer(rs.getInt(1)), rs.getString(2));
			rs.getStatement().close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public abstract String getDestTitle(int code);

	protected String getDestTitle(String table, int code)
	{
		// The flag is set after the first load, so the table is read at most once per instance.
		if(!destsInit)
		{
			initDests(table);
			destsInit = true;
		}

		Integer key = new Integer(code);
		String title = dests.get(key);
		// Codes missing from the table get a fixed placeholder title instead of null.
		if(title==null)
			title = "<Неизвестное направление>";
		return title;
	}
}
