/*
 * Tests the call module's login actions on instance 1 tables. It covers listing a contract's
 * logins, login lists by period, search by login, contract title or alias, and free login numbers.
 * It also covers deletion with all dependent rows, moving and wrapping logins between contracts,
 * passwords and their log, RADIUS settings, and login limits. Most tests build their own contract
 * and logins with the CallTest helpers, then check the reply by XPath and the tables by SQL.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The login actions of module call on logins of its instance 1.
 */
public class LoginActionsTest extends CallTest
{
	/**
	 * Asserts an error reply and returns its message text for the caller to inspect.
	 */
	private static String error(Document doc) throws Exception
	{
		assertEquals("error", x(doc, "/data/@status"));
		return x(doc, "/data");
	}

	@Test
	public void contractInfo() throws Exception
	{
		int cid = contract("info");
		int l1 = login(cid, 501, "2025-01-01", null), l2 = login(cid, 502, "2025-01-01", "2025-06-30");
		sql("INSERT INTO user_alias_1 VALUES (?, 'b501'), (?, 'a501')", l1, l1);
		sql("UPDATE user_login_1 SET status=1, session=2, object_id=7, comment='second' WHERE id=?", l2);
		Document doc = ok("ContractInfo", "mid", "1", "cid", "" + cid);
		// Row 1 lists its aliases sorted as "a501 b501" although b was inserted first. Its f4
		// reads "не ограничено", while row 2 with session 2 shows 2; status 0 and 1 read as
		// "разрешен" and "запрещен".
		assertEquals("501 a501 b501 не ограничено разрешен", x(doc, "concat(//row[1]/@f1, ' ', //row[1]/@f2, ' ', //row[1]/@f4, ' ', //row[1]/@f5)"));
		assertEquals("2 запрещен second", x(doc, "concat(//row[2]/@f4, ' ', //row[2]/@f5, ' ', //row[2]/@f6)"));
		// object_id=7 narrows the list to login 502; without cid the action fails.
		assertEquals("1 502", x(ok("ContractInfo", "mid", "1", "cid", "" + cid, "object_id", "7"), "concat(count(//row), ' ', //row/@f1)"));
		error(call("ContractInfo", "mid", "1"));
	}

	@Test
	public void getLogins() throws Exception
	{
		int cid = contract("logins");
		login(cid, 511, "2025-01-01", "2025-01-31");
		int l2 = login(cid, 512, "2025-02-10", null);
		sql("INSERT INTO user_alias_1 VALUES (?, 'al512')", l2);
		assertEquals("2", x(ok("GetLogins", "mid", "1", "cid", "" + cid), "count(//logins/item)"));
		// The February range drops login 511, which ended 31.01.2025, leaving 512 titled with its
		// alias in brackets.
		Document doc = ok("GetLogins", "mid", "1", "cid", "" + cid, "datefrom", "01.02.2025", "dateto", "28.02.2025");
		assertEquals("1 " + l2 + " 512 [al512]", x(doc, "concat(count(//logins/item), ' ', //item/@id, ' ', //item/@title)"));
	}

	@Test
	public void findContractLoginAlias() throws Exception
	{
		int cid = contract("Ромашка поиск");
		int lid = login(cid, 521, null, null);
		sql("INSERT INTO user_alias_1 VALUES (?, 'romashka')", lid);
		String row = "concat(//row/@f0, ' ', //row/@f1, ' ', //row/@f2, ' ', //row/@f3, ' ', //row/@f4)";
		// All three search types find the same row: by login number, by a title fragment in other
		// letter case ("РОМАШКА П"), and by the alias pattern "^ROMA".
		assertEquals(cid + " Ромашка поиск " + lid + " 521 romashka ", x(ok("FindContractLoginAlias", "mid", "1", "type", "login", "value", "521"), row));
		assertEquals(cid + " Ромашка поиск " + lid + " 521 romashka ", x(ok("FindContractLoginAlias", "mid", "1", "type", "contract", "value", "РОМАШКА П"), row));
		assertEquals(cid + " Ромашка поиск " + lid + " 521 romashka", x(ok("FindContractLoginAlias", "mid", "1", "type", "alias", "value", "^ROMA"), row));
		// Without a type nothing is searched and no table is returned.
		assertEquals("0", x(ok("FindContractLoginAlias", "mid", "1", "value", "521"), "count(//table)"));
	}

	@Test
	public void freeLogins() throws Exception
	{
		int cid = contract("free");
		login(cid, 531, null, null);
		login(cid, 533, null, null);
		Document doc = ok("FreeLogins", "mid", "1", "from", "530", "to", "534");
		// Between 530 and 534, with 531 and 533 taken, 530, 532 and 534 are free: count 3 and a
		// %-separated list.
		assertEquals("3 Свободные логины:%530%532%534%", x(doc, "concat(/data/@count, ' ', /data/logins)"));
		// leaving out card codes needs the card module
		assertTrue(error(call("FreeLogins", "mid", "1", "from", "530", "to", "534", "ec", "1")).contains("card.module.id"));
	}

	@Test
	public void deleteLogin() throws Exception
	{
		int lid = login(contract("delete"), 541, null, null);
		sql("INSERT INTO user_alias_1 VALUES (?, 'd541')", lid);
		sql("INSERT INTO radius_pair_1 VALUES (?, 'Framed-Pool', 'p', '')", lid);
		sql("INSERT INTO radius_pair_set_1 VALUES (?, 1, '')", lid);
		sql("INSERT INTO radius_pair_ip_1 (id, ip) VALUES (?, 1)", lid);
		// sql returns the generated key, so limit is the limit row's id, which
		// user_login_condition_1 references as llid.
		int limit = sql("INSERT INTO user_login_limit_1 (lid, type_con) VALUES (?, 1)", lid);
		sql("INSERT INTO user_login_condition_1 VALUES (?, 1, 1, 1, 1)", limit);
		String left = "SELECT (SELECT count(*) FROM user_login_1 WHERE id=?) + (SELECT count(*) FROM user_alias_1 WHERE login_id=?)"
				+ " + (SELECT count(*) FROM radius_pair_1 WHERE id=?) + (SELECT count(*) FROM radius_pair_set_1 WHERE id=?)"
				+ " + (SELECT count(*) FROM radius_pair_ip_1 WHERE id=?) + (SELECT count(*) FROM user_login_limit_1 WHERE lid=?)"
				+ " + (SELECT count(*) FROM user_login_condition_1 WHERE llid=?)";
		ok("DeleteLogin", "mid", "1"); // no login given: nothing deleted
		// Seven tables each hold one row for the login, so the sum is 7 before the delete and 0
		// after it.
		assertEquals("7", one(left, lid, lid, lid, lid, lid, lid, limit));
		ok("DeleteLogin", "mid", "1", "id", "" + lid);
		assertEquals("0", one(left, lid, lid, lid, lid, lid, lid, limit));
	}

	@Test
	public void moveLogin() throws Exception
	{
		int from = contract("move from"), to = contract("move to");
		int lid = login(from, 551, "2025-01-01", null);
		ok("MoveLogin", "mid", "1", "cid", "" + from, "lid", "" + lid, "cid_to", "" + to);
		assertEquals("" + to, one("SELECT cid FROM user_login_1 WHERE id=?", lid));
		// a login with an open session stays
		String ym = new SimpleDateFormat("yyyyMM").format(new Date());
		server.createMonthlyTables(1, ym);
		sql("INSERT INTO log_session_1_" + ym + " (lid, session_start, status) VALUES (?, now(), 0)", lid);
		// An open session (status 0) now blocks moving the login back, and its cid stays the
		// target contract.
		assertTrue(error(call("MoveLogin", "mid", "1", "cid", "" + to, "lid", "" + lid, "cid_to", "" + from)).contains("активные сессии"));
		assertEquals("" + to, one("SELECT cid FROM user_login_1 WHERE id=?", lid));
	}

	@Test
	public void wrapLogin() throws Exception
	{
		int from = contract("wrap from"), to = contract("wrap to");
		int lid = login(from, 561, "2025-01-01", null);
		sql("INSERT INTO user_alias_1 VALUES (?, 'w561')", lid);
		sql("INSERT INTO radius_pair_1 VALUES (?, 'Framed-Pool', 'p', '')", lid);
		server.createMonthlyTables(1, "202502");
		// Two closed sessions fall before and after the wrap date 15.02.2025.
		sql("INSERT INTO log_session_1_202502 (lid, session_start, status) VALUES (?, '2025-02-05 10:00', 1), (?, '2025-02-20 10:00', 1)", lid, lid);
		ok("WrapLogin", "mid", "1", "cid", "" + from, "lid", "" + lid, "from_date", "15.02.2025", "cid_to", "" + to);
		// The old login ends the day before the wrap date.
		assertEquals("2025-02-14", one("SELECT date2 FROM user_login_1 WHERE id=?", lid));
		// The copy on the target contract starts on the wrap date, is open-ended, and keeps the
		// number and password.
		String wrapped = one("SELECT id FROM user_login_1 WHERE cid=? AND login=561 AND date1='2025-02-15' AND date2 IS NULL AND pswd='secret'", to);
		assertEquals("w561 p", one("SELECT concat(login_alias, ' ', pair_value) FROM user_alias_1, radius_pair_1 WHERE login_id=? AND id=?", wrapped, wrapped));
		// Sessions are split at the wrap date: the 05.02 one stays with the old login and the
		// 20.02 one moves to the copy.
		assertEquals(lid + " " + wrapped, one("SELECT group_concat(lid ORDER BY session_start SEPARATOR ' ') FROM log_session_1_202502 WHERE lid IN (?, ?)", lid, wrapped));
		// not from after the login's end
		assertTrue(error(call("WrapLogin", "mid", "1", "cid", "" + from, "lid", "" + lid, "from_date", "01.03.2025", "cid_to", "" + to)).contains("даты закрытия"));
	}

	@Test
	public void updatePassword() throws Exception
	{
		int lid = login(contract("password"), 571, null, null);
		ok("UpdatePassword", "mid", "1", "lid", "" + lid, "value", "newpass1");
		// The change is logged in log_login_pswd with uid 1 and mid 1.
		assertEquals("newpass1 1 1", one("SELECT concat(pswd, ' ', uid, ' ', mid) FROM user_login_1, log_login_pswd WHERE id=? AND lid=id", lid));
		ok("UpdatePassword", "mid", "1", "lid", "" + lid, "set_pswd", "1");
		// set_pswd=1 makes the action generate the password, eight characters long here.
		assertEquals(8, one("SELECT pswd FROM user_login_1 WHERE id=?", lid).length());
		// too short for password.length.min
		assertTrue(error(call("UpdatePassword", "mid", "1", "lid", "" + lid, "value", "abc")).contains("короче"));
	}

	@Test
	public void passwordLog() throws Exception
	{
		sql("INSERT INTO log_login_pswd VALUES ('2025-03-01 10:00', 1, 9571, 1), ('2025-03-02 10:00', -1, 9571, 1), ('2025-03-03 10:00', 0, 9571, 1)");
		Document doc = ok("PasswordLog", "mid", "1", "lid", "9571");
		assertEquals("сервер|пользователь|admin [ Администратор ]", x(doc, "concat(//row[1]/@f1, '|', //row[2]/@f1, '|', //row[3]/@f1)"));
		// Without lid the reply has no table.
		assertEquals("0", x(ok("PasswordLog", "mid", "1"), "count(//table)"));
	}

	@Test
	public void radiusInfo() throws Exception
	{
		int lid = login(contract("radius"), 581, null, null);
		sql("UPDATE user_login_1 SET rp_mode=1, realm_group='all' WHERE id=?", lid);
		sql("INSERT INTO radius_pair_1 VALUES (?, 'Framed-Pool', 'pool', 'office')", lid);
		sql("INSERT INTO radius_pair_set_1 VALUES (?, 1, 'home')", lid);
		sql("INSERT INTO radius_pair_ip_1 (id, ip, realm) VALUES (?, 167772169, 'office')", lid);
		Document doc = ok("RadiusInfo", "mid", "1", "lid", "" + lid);
		assertEquals("Framed-Pool pool office|1 Базовый home|10.0.0.9|1 all", x(doc, "concat(//table//row/@f0, ' ', //table//row/@f1, ' ', //table//row/@f2, '|', "
				+ "//set_table//row/@setId, ' ', //set_table//row/@setTitle, ' ', //set_table//row/@realm, '|', //address//row/@ip, '|', "
				+ "//realmOptions/@rp_mode, ' ', //realmOptions/@realm_group)"));
		// An unknown lid still yields one realmOptions element, with no attributes.
		assertEquals("1 0", x(ok("RadiusInfo", "mid", "1", "lid", "999999"), "concat(count(//realmOptions), ' ', count(//realmOptions/@*))"));
	}

	/**
	 * Writes each char as four hex digits of its UTF-16 code, e.g. "Fr" becomes 00460072; the
	 * texts sent to UpdateRadiusInfo take this form.
	 */
	private static String hex(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(String.format("%04x", (int) c));
		return sb.toString();
	}

	@Test
	public void updateRadiusInfo() throws Exception
	{
		int lid = login(contract("radius update"), 582, null, null);
		String[] pairs = { "mid", "1", "lid", "" + lid, "atribut", hex("Framed-Pool"), "value", hex("pool2"), "realm", hex("home"), "rp_mode", "1",
				"setIds", "2", "setRealms", hex("office"), "realm_group", "all" };
		// Dropping the last pair, realm_group, leaves every table untouched.
		ok("UpdateRadiusInfo", java.util.Arrays.copyOf(pairs, pairs.length - 2)); // no realm group: nothing saved
		assertEquals("0", one("SELECT count(*) FROM radius_pair_1 WHERE id=?", lid));
		ok("UpdateRadiusInfo", pairs);
		// A three-table join confirms the pair, the set with its realm and the login's realm
		// options in one row.
		assertEquals("Framed-Pool pool2 home|2 office|1 all", one("SELECT concat(pair_name, ' ', pair_value, ' ', pair_realm, '|', set_id, ' ', s.realm, '|', rp_mode, ' ', realm_group)"
				+ " FROM radius_pair_1 p, radius_pair_set_1 s, user_login_1 l WHERE p.id=? AND s.id=p.id AND l.id=p.id", lid));
	}

	@Test
	public void limits() throws Exception
	{
		int cid = contract("limits");
		int lid = login(cid, 591, null, null);
		int sid = sql("INSERT INTO service (title, mid) VALUES ('Dialup night', 1)");
		sql("INSERT INTO contract_service (cid, sid) VALUES (?, ?)", cid, sid);
		String[] limit = { "mid", "1", "type", "1", "param1", "a", "param2", "b", "date1", "01.01.2025", "sid", "" + sid, "comment", " night ", "kr",
				"8_1_0_0-9_1_0_0-8_1_0_0", "lid", "" + lid };
		// Without the trailing lid pair the action still replies ok but stores no limit.
		ok("UpdateLimitService", java.util.Arrays.copyOf(limit, limit.length - 2)); // without lid nothing is stored
		assertEquals("0", one("SELECT count(*) FROM user_login_limit_1 WHERE sid=?", "" + sid));
		ok("UpdateLimitService", limit);
		Document doc = ok("ListServicesLimit", "mid", "1", "cid", "" + cid, "lid", "" + lid);
		// The comment " night " comes back trimmed, and the listed services include this sid's
		// title.
		assertEquals("Dialup night|1 night 01.01.2025 a|8 9", x(doc, "concat(//services/item[@id='" + sid + "']/@title, '|', //limit/service/@type, ' ', "
				+ "//limit/service/@comment, ' ', //limit/service/@date1, ' ', //limit/service/@param1, '|', //item[1]/@hh, ' ', //service/item[2]/@hh)"));
		// Without lid no limit element is returned.
		assertEquals("0", x(ok("ListServicesLimit", "mid", "1", "cid", "" + cid), "count(//limit)"));
		ok("DeleteLimit", "mid", "1"); // without lid nothing is deleted
		assertEquals("1", one("SELECT count(*) FROM user_login_limit_1 WHERE lid=?", lid));
		ok("DeleteLimit", "mid", "1", "lid", "" + lid);
		// Checks that the login's limits are gone and that no condition row anywhere is left
		// without its limit, so DeleteLimit removes conditions too.
		assertEquals("0 0", one("SELECT concat((SELECT count(*) FROM user_login_limit_1 WHERE lid=?), ' ', count(*)) FROM user_login_condition_1 c"
				+ " LEFT JOIN user_login_limit_1 l ON l.id=c.llid WHERE l.id IS NULL", lid));
	}
}
