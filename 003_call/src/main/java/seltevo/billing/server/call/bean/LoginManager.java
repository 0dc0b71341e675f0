package seltevo.billing.server.call.bean;

import seltevo.billing.common.BGException;
import seltevo.billing.server.util.MonthForRecalc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Logins of one module instance: user_login_<mid> and the rows keyed by the login id (aliases,
 * RADIUS pairs, sets and addresses, limits). New login numbers come from the range of the module
 * settings login.min (1) .. login.max.
 */
public class LoginManager
{
	private interface Sql<T>
	{
		T run() throws SQLException;
	}

	private final Connection con;
	private final int mid;

	protected LoginManager(Connection con, int mid)
	{
		this.con = con;
		this.mid = mid;
	}

	public static LoginManager getLoginManager(String module, Connection con, int mid)
	{
		return new LoginManager(con, mid);
	}

	private static <T> T bg(Sql<T> sql) throws BGException
	{
		try
		{
			return sql.run();
		}
		catch (SQLException e)
		{
			throw new BGException(e.getMessage());
		}
	}

	private String t(String table)
	{
		return table + "_" + mid;
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++)
		{
			Object p = params[i];
			ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date) ? new java.sql.Date(((Date) p).getTime()) : p);
		}
		return ps;
	}

	private int update(String sql, Object... params) throws SQLException
	{
		try (PreparedStatement ps = prepare(sql, params))
		{
			return ps.executeUpdate();
		}
	}

	/** The first column of each row, as text. */
	private List<String> column(String sql, Object... params) throws SQLException
	{
		List<String> result = new ArrayList<String>();
		try (PreparedStatement ps = prepare(sql, params))
		{
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		}
		return result;
	}

	private List<Login> select(String where, Object... params) throws SQLException
	{
		List<Login> result = new ArrayList<Login>();
		try (PreparedStatement ps = prepare("SELECT * FROM " + t("user_login") + " WHERE " + where + " ORDER BY login, date1", params))
		{
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Login l = new Login();
				l.id = rs.getInt("id");
				l.cid = rs.getInt("cid");
				l.login = rs.getInt("login");
				l.pswd = rs.getString("pswd");
				l.date1 = rs.getDate("date1");
				l.date2 = rs.getDate("date2");
				l.status = rs.getInt("status");
				l.session = rs.getInt("session");
				l.objectId = rs.getInt("object_id");
				l.comment = rs.getString("comment");
				result.add(l);
			}
		}
		return result;
	}

	private int insert(Login l) throws SQLException
	{
		try (PreparedStatement ps = prepare("INSERT INTO " + t("user_login") + " (cid, login, pswd, date1, date2, status, session, comment, object_id)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", l.cid, l.login, l.pswd == null ? "" : l.pswd, l.date1, l.date2, l.status, l.session,
				l.comment == null ? "" : l.comment, l.objectId))
		{
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		}
	}

	public List<Login> getContractLogins(int cid)
	{
		try
		{
			return select("cid=?", cid);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Login getLoginByID(int lid) throws BGException
	{
		List<Login> list = bg(() -> select("id=?", lid));
		return list.isEmpty() ? null : list.get(0);
	}

	/** An open session (status 0) in this month's session table. */
	public boolean hasActiveSessions(int lid) throws BGException
	{
		String table = "log_session_" + mid + "_" + new SimpleDateFormat("yyyyMM").format(new Date());
		return bg(() -> ServerUtils.tableExists(con, table) && !column("SELECT id FROM " + table + " WHERE lid=? AND status=0 LIMIT 1", lid).isEmpty());
	}

	/** Number of the login, "" if there is none. */
	public String getLoginTitle(int lid) throws SQLException
	{
		List<String> list = column("SELECT login FROM " + t("user_login") + " WHERE id=?", lid);
		return list.isEmpty() ? "" : list.get(0);
	}

	/** The aliases as " [a, b]", "" if the login has none. */
	public String getLoginAliases(int lid) throws SQLException
	{
		List<String> list = column("SELECT login_alias FROM " + t("user_alias") + " WHERE login_id=? ORDER BY login_alias", lid);
		return list.isEmpty() ? "" : " " + list;
	}

	/** {@code <item id title>} for each login of the contract. */
	public void loginsList(Element parent, int cid)
	{
		try
		{
			loginsList(parent, cid, null, null);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** As {@link #loginsList(Element, int)}, only the logins valid somewhere in from..to (either may be null). */
	public void loginsList(Element parent, int cid, Date from, Date to) throws SQLException
	{
		List<Object> params = new ArrayList<Object>();
		params.add(cid);
		String where = "cid=?";
		if (to != null)
		{
			where += " AND (date1 IS NULL OR date1<=?)";
			params.add(to);
		}
		if (from != null)
		{
			where += " AND (date2 IS NULL OR date2>=?)";
			params.add(from);
		}
		for (Login l : select(where, params.toArray()))
		{
			Element item = parent.getOwnerDocument().createElement("item");
			item.setAttribute("id", String.valueOf(l.id));
			item.setAttribute("title", l.login + getLoginAliases(l.id));
			parent.appendChild(item);
		}
	}

	/** null if none of the aliases belongs to another login, else the error text. */
	public String checkAliases(Login l, Set<String> aliases) throws BGException
	{
		for (String alias : aliases)
		{
			List<String> used = bg(() -> column("SELECT l.login FROM " + t("user_alias") + " AS a INNER JOIN " + t("user_login")
					+ " AS l ON a.login_id=l.id WHERE a.login_alias=? AND a.login_id<>?", alias, l.id));
			if (!used.isEmpty())
				return "Алиас " + alias + " уже используется логином " + used.get(0) + ".";
		}
		return null;
	}

	/** The lowest number of the settings' range that no login has, -1 if all are taken. */
	private long nextFreeLogin(ModuleSetup setup) throws SQLException
	{
		long next = setup.getInt("login.min", 1), max = setup.getInt("login.max", Integer.MAX_VALUE);
		for (String used : column("SELECT DISTINCT login FROM " + t("user_login") + " WHERE login>=? ORDER BY login", next))
		{
			if (Long.parseLong(used) > next)
				break;
			next++;
		}
		return next <= max ? next : -1;
	}

	public String checkLoginAvailable(ModuleSetup setup) throws BGException
	{
		return bg(() -> nextFreeLogin(setup)) < 0 ? "Нет свободных логинов в диапазоне, заданном в конфигурации модуля." : null;
	}

	/** Saves a new login; login number 0 takes the next free one. Returns it with its new id. */
	public Login addLogin(Login l, ModuleSetup setup) throws BGException
	{
		if (l.login == 0)
		{
			long next = bg(() -> nextFreeLogin(setup));
			if (next < 0)
				throw new BGException(checkLoginAvailable(setup));
			l.login = (int) next;
		}
		l.id = bg(() -> insert(l));
		return l;
	}

	/** null if no other login has the same number in an overlapping period, else the error text. */
	public String checkLogin(Login l) throws BGException
	{
		List<String> other = bg(() -> column("SELECT id FROM " + t("user_login") + " WHERE login=? AND id<>?"
				+ " AND (date2 IS NULL OR ? IS NULL OR date2>=?) AND (date1 IS NULL OR ? IS NULL OR date1<=?)",
				l.login, l.id, l.date1, l.date1, l.date2, l.date2));
		return other.isEmpty() ? null : "Логин " + l.login + " в этом периоде уже занят.";
	}

	public void updateLogin(Login l) throws BGException
	{
		bg(() -> update("UPDATE " + t("user_login") + " SET login=?, date1=?, date2=?, status=?, session=?, comment=?, object_id=? WHERE id=?",
				l.login, l.date1, l.date2, l.status, l.session, l.comment, l.objectId, l.id));
	}

	/** Stores the password and logs the change (userId: 0 the server, -1 the subscriber, else the operator). */
	public void updatePassword(int lid, String pswd, Integer userId) throws BGException
	{
		bg(() -> update("UPDATE " + t("user_login") + " SET pswd=? WHERE id=?", pswd, lid) > 0
				&& update("INSERT INTO log_login_pswd (dt, uid, lid, mid) VALUES (now(), ?, ?, ?)", userId == null ? 0 : userId, lid, mid) > 0);
	}

	public void updateAliases(int lid, Set<String> aliases) throws BGException
	{
		bg(() -> {
			update("DELETE FROM " + t("user_alias") + " WHERE login_id=?", lid);
			for (String alias : aliases)
				update("INSERT INTO " + t("user_alias") + " (login_id, login_alias) VALUES (?, ?)", lid, alias);
			return null;
		});
	}

	/** Deletes the login with its aliases, RADIUS pairs, sets, addresses, limits and their conditions. */
	public void deleteLogin(int lid) throws BGException
	{
		bg(() -> {
			update("DELETE FROM " + t("user_login_condition") + " WHERE llid IN (SELECT id FROM " + t("user_login_limit") + " WHERE lid=?)", lid);
			for (String tableKey : new String[] { "user_login_limit lid", "radius_pair id", "radius_pair_set id", "radius_pair_ip id",
					"user_alias login_id", "user_login id" })
			{
				String[] tk = tableKey.split(" ");
				update("DELETE FROM " + t(tk[0]) + " WHERE " + tk[1] + "=?", lid);
			}
			return null;
		});
	}

	/** Moves the whole login, with all its sessions, from contract fromCid to toCid. */
	public void moveLogin(Login l, int fromCid, int toCid, int objectId, int userId) throws BGException
	{
		if (bg(() -> update("UPDATE " + t("user_login") + " SET cid=?, object_id=? WHERE id=? AND cid=?", toCid, objectId, l.id, fromCid)) == 0)
			throw new BGException("Логин не найден на договоре.");
		l.cid = toCid;
		l.objectId = objectId;
	}

	/**
	 * Moves the login to contract toCid from dateOpen on: it closes on its contract at dateClose, and a
	 * login with the same number, password, aliases and RADIUS settings opens on toCid, taking the
	 * sessions from dateOpen on. A dateOpen not after the login's start moves the whole login; a login
	 * that ends before dateOpen stays.
	 */
	public void wrapLogin(Login l, int toCid, int objectId, Date dateClose, Date dateOpen, int userId) throws BGException
	{
		if (l.date2 != null && l.date2.getTime() < dateOpen.getTime())
			return;
		if (l.date1 == null || dateOpen.getTime() <= l.date1.getTime())
		{
			moveLogin(l, l.cid, toCid, objectId, userId);
			return;
		}
		bg(() -> {
			Login n = select("id=?", l.id).get(0);
			n.cid = toCid;
			n.objectId = objectId;
			n.date1 = dateOpen;
			int newId = insert(n);
			update("UPDATE " + t("user_login") + " SET date2=? WHERE id=?", dateClose, l.id);
			update("UPDATE " + t("user_alias") + " SET login_id=? WHERE login_id=?", newId, l.id);
			for (String[] tc : new String[][] { { "radius_pair", "pair_name, pair_value, pair_realm" }, { "radius_pair_set", "set_id, realm" },
					{ "radius_pair_ip", "ip, realm" } })
				update("INSERT INTO " + t(tc[0]) + " (id, " + tc[1] + ") SELECT ?, " + tc[1] + " FROM " + t(tc[0]) + " WHERE id=?", newId, l.id);
			Calendar month = new GregorianCalendar();
			month.setTime(dateOpen);
			month.set(Calendar.DAY_OF_MONTH, 1);
			for (; !month.getTime().after(new Date()); month.add(Calendar.MONTH, 1))
				for (String log : new String[] { "log_session_", "data_log_" })
				{
					String table = log + mid + "_" + new SimpleDateFormat("yyyyMM").format(month.getTime());
					if (ServerUtils.tableExists(con, table))
						update("UPDATE " + table + " SET lid=? WHERE lid=? AND session_start>=?", newId, l.id, dateOpen);
				}
			l.date2 = dateClose;
			return null;
		});
	}

	/**
	 * Nothing to recalculate in this module: sessions belong to logins, and a login's contract is
	 * read from user_login when sessions are summed, so moved sessions count for the new contract.
	 */
	public void recalcAfterMove(MonthForRecalc months, int fromCid, int toCid) throws BGException
	{
	}
}
