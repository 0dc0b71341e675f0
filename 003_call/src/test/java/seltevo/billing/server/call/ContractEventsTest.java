/*
 * Tests how call module instance 1 reacts to kernel contract actions sent through the test
 * server's contract module. It covers delete with and without an active session, module-only
 * delete, close, wrap onto another contract, object move and entity listing, and export. Tests
 * seed rows with CallTest's sql and login helpers, then check both the reply and the tables.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The kernel's contract actions as module call (instance 1, dialup) answers their events.
 */
public class ContractEventsTest extends CallTest
{
	/**
	 * Sends to the kernel's contract module rather than call. A one-argument call such as
	 * contract("c delete") still resolves to CallTest.contract(String) and inserts a contract,
	 * because non-varargs overloads are chosen first.
	 */
	private static Document contract(String action, String... pairs) throws Exception
	{
		return server.call("contract", action, pairs);
	}

	/**
	 * Joins status and text, e.g. "ok " for a success with an empty body, or "error <message>".
	 */
	private static String reply(Document doc) throws Exception
	{
		return x(doc, "concat(/data/@status, ' ', /data)");
	}

	@Test
	public void delete() throws Exception
	{
		int cid = contract("c delete"), lid = login(cid, 601, "2025-01-01", null);
		sql("INSERT INTO user_alias_1 VALUES (?, 'd601')", lid);
		sql("INSERT INTO radius_pair_1 VALUES (?, 'Framed-Pool', 'p', '')", lid);
		sql("INSERT INTO radius_pair_set_1 VALUES (?, 1, '')", lid);
		// Sessions live in monthly tables log_session_1_<yyyyMM>, so the current month's table
		// must exist for a session started now().
		String ym = new SimpleDateFormat("yyyyMM").format(new Date());
		server.createMonthlyTables(1, ym);
		int session = sql("INSERT INTO log_session_1_" + ym + " (lid, session_start, status) VALUES (?, now(), 0)", lid);
		// An open session (status 0) blocks the delete; setting it to 1 lets the second attempt
		// through.
		assertEquals("error Невозможно удалить договор, логин 601 имеет активную сессию.", reply(contract("ContractDelete", "cid", "" + cid)));
		sql("UPDATE log_session_1_" + ym + " SET status=1 WHERE id=?", session);
		assertEquals("ok ", reply(contract("ContractDelete", "cid", "" + cid)));
		// Sums what is left across the contract, login, alias and RADIUS tables; 0 means every
		// dependent row went with the contract.
		assertEquals("0", one("SELECT (SELECT count(*) FROM contract WHERE id=?) + (SELECT count(*) FROM user_login_1 WHERE cid=?)"
				+ " + (SELECT count(*) FROM user_alias_1 WHERE login_id=?) + (SELECT count(*) FROM radius_pair_1 WHERE id=?)"
				+ " + (SELECT count(*) FROM radius_pair_set_1 WHERE id=?)", cid, cid, lid, lid, lid));
	}

	@Test
	public void onlyModuleDelete() throws Exception
	{
		int cid = contract("c only module");
		login(cid, 611, null, null);
		int s1 = sql("INSERT INTO service (title, mid) VALUES ('s1', 1)"), s2 = sql("INSERT INTO service (title, mid) VALUES ('s2', 2)");
		sql("INSERT INTO contract_service (cid, sid) VALUES (?, ?), (?, ?)", cid, s1, cid, s2);
		// With only_module=1 and mid=1, the contract and module 2's service remain, while module
		// 1's service and logins go, giving "1 <s2> 0".
		assertEquals("ok ", reply(contract("ContractDelete", "cid", "" + cid, "mid", "1", "only_module", "1")));
		assertEquals("1 " + s2 + " 0", one("SELECT concat((SELECT count(*) FROM contract WHERE id=?), ' ', (SELECT group_concat(sid) FROM contract_service WHERE cid=?),"
				+ " ' ', (SELECT count(*) FROM user_login_1 WHERE cid=?))", cid, cid, cid));
	}

	@Test
	public void close() throws Exception
	{
		int cid = contract("c close"), open = login(cid, 621, "2025-01-01", null);
		login(cid, 622, "2025-01-01", "2025-09-30");
		// Login 622 ends 2025-09-30, after the requested close on 31.08.2025, so the close is
		// refused; closing on 30.09.2025 succeeds.
		assertEquals("error Невозможно закрытие договора, логин 622 закрывается позже даты закрытия.", reply(contract("ContractClose", "cid", "" + cid, "date", "31.08.2025")));
		assertEquals("ok ", reply(contract("ContractClose", "cid", "" + cid, "date", "30.09.2025")));
		// The open-ended login 621 takes the contract's close date as its own end.
		assertEquals("2025-09-30 2025-09-30", one("SELECT concat(c.date2, ' ', l.date2) FROM contract c, user_login_1 l WHERE c.id=? AND l.id=?", cid, open));
	}

	/** A login that can't be closed (here the database refuses it) leaves the contract open. */
	@Test
	public void closeFailsWithItsLogins() throws Exception
	{
		int cid = contract("c close fails");
		login(cid, 623, "2025-01-01", null);
		// The trigger fails every update of this contract's logins with SQLSTATE 45000, and its
		// message 'locked' becomes the reply text.
		sql("CREATE TRIGGER login_close_fails BEFORE UPDATE ON user_login_1 FOR EACH ROW BEGIN IF NEW.cid=" + cid
				+ " THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT='locked'; END IF; END");
		try
		{
			assertEquals("error locked", reply(contract("ContractClose", "cid", "" + cid, "date", "30.09.2025")));
		}
		finally
		{
			// Dropped in finally so that later tests updating user_login_1 are not blocked.
			sql("DROP TRIGGER login_close_fails");
		}
		// date2 staying NULL shows the failed login close left the contract open.
		assertEquals(null, one("SELECT date2 FROM contract WHERE id=?", cid));
	}

	@Test
	public void wrap() throws Exception
	{
		int from = contract("c wrap from"), to = contract("c wrap to");
		int lid = login(from, 631, "2025-01-01", null), old = login(from, 632, "2025-01-01", "2025-03-31");
		sql("UPDATE user_login_1 SET object_id=5 WHERE id=?", lid);
		sql("INSERT INTO user_alias_1 VALUES (?, 'w631')", lid);
		// Wrapping on 01.06.2025 with object_map 5:15 puts object 15 in place of object 5 on the
		// new contract.
		assertEquals("ok ", reply(contract("ContractWrap", "cid", "" + from, "cid_to", "" + to, "date_open", "01.06.2025", "object_map", "5:15")));
		// The open login and the contract end the day before, 2025-05-31; login 632, already
		// closed on 2025-03-31, keeps its date.
		assertEquals("2025-05-31 2025-03-31 2025-05-31", one("SELECT concat(l.date2, ' ', o.date2, ' ', c.date2) FROM user_login_1 l, user_login_1 o, contract c"
				+ " WHERE l.id=? AND o.id=? AND c.id=?", lid, old, from));
		// Only the open login is copied, with the same number and alias, start 2025-06-01 and
		// object 15; the count below shows 632 was not carried over.
		assertEquals("631 2025-06-01 15 w631", one("SELECT concat(login, ' ', date1, ' ', object_id, ' ', login_alias) FROM user_login_1, user_alias_1"
				+ " WHERE cid=? AND date2 IS NULL AND login_id=id", to));
		assertEquals("1", one("SELECT count(*) FROM user_login_1 WHERE cid=?", to));
	}

	@Test
	public void objectMoveAndEntities() throws Exception
	{
		int cid = contract("c object"), lid = login(cid, 641, "2025-02-01", null);
		sql("UPDATE user_login_1 SET object_id=9641, comment='on object' WHERE id=?", lid);
		sql("INSERT INTO user_alias_1 VALUES (?, 'o1'), (?, 'o2')", lid, lid);
		// Object 9641's entity list shows the login as "641 [o1, o2]" with its comment and the
		// open period "01.02.2025 - ".
		Document doc = contract("ObjectEntities", "object_id", "9641");
		assertEquals("Логин|641 [o1, o2]|on object|01.02.2025 - ", x(doc, "concat(//entity/@name, '|', //entity/@data, '|', //entity/@comment, '|', //entity/@period)"));
		assertEquals("ok ", reply(contract("ObjectMove", "cid", "" + cid, "object_id", "9641")));
		// ObjectMove clears the login's object to 0.
		assertEquals("0", one("SELECT object_id FROM user_login_1 WHERE id=?", lid));
	}

	@Test
	public void export() throws Exception
	{
		int cid = contract("c export"), lid = login(cid, 651, "2025-01-01", null);
		login(cid, 652, "2025-01-01", "2025-01-31");
		sql("INSERT INTO user_alias_1 VALUES (?, 'e651')", lid);
		sql("INSERT INTO radius_pair_1 VALUES (?, 'Framed-Pool', 'p', '')", lid);
		// One XPath reads the login row count and the alias and RADIUS pair values from the
		// exported tables.
		String rows = "concat(count(//table[@name='user_login_1']/row), ' ', //table[@name='user_alias_1']/row/@login_alias, ' ', //table[@name='radius_pair_1']/row/@pair_value)";
		assertEquals("2 e651 p", x(contract("ContractExport", "cid", "" + cid), rows));
		// only_current=1 leaves out login 652, closed on 2025-01-31, so one login row remains.
		assertEquals("1 e651 p", x(contract("ContractExport", "cid", "" + cid, "only_current", "1"), rows));
	}
}
