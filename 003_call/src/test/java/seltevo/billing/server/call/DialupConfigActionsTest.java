/*
 * Tests dialup actions called through the server's dialup module with mid 1. It covers phone
 * search over monthly session tables with sorting and paging, traffic shown in the requested
 * units, monitor error texts and page counts, and the refusal of empty required fields.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The dialup configuration's actions: phone search over months, traffic units of the monitor, required fields.
 */
public class DialupConfigActionsTest extends CallTest
{
	@Test
	public void findPhoneJoinsTheMonthsSortedAndPaged() throws Exception
	{
		server.createMonthlyTables(1, "202401");
		server.createMonthlyTables(1, "202402");
		int cid = contract("phone");
		int lid = sql("INSERT INTO user_login_1 (cid, login, date1) VALUES (?, 7701, '2024-01-01')", cid);
		for (String start : new String[] { "2024-01-10 10:00", "2024-01-20 10:00", "2024-02-05 10:00", "2024-02-20 10:00" })
			sql("INSERT INTO log_session_1_" + start.substring(0, 4) + start.substring(5, 7) + " (lid, session_start, from_number) VALUES (?, ?, '4957700')", lid, start);
		// The range 15.01-10.02.2024 keeps the 20.01 and 05.02 sessions from two tables. With page
		// size 1, page 2 of the sort=3 order holds the 20.01 session, and allRecord counts both.
		String page = x(server.call("dialup", "FindPhone", "mid", "1", "phone", "4957700", "date1", "15.01.2024", "date2", "10.02.2024", "sort", "3", "view", "2",
				"pageSize", "1", "pageIndex", "2"), "concat(//table/@allRecord, ' ', //row/@cid, ' ', //row/@period)");
		assertEquals("2 " + cid + " 20.01.2024 10:00:00 - ", page);
	}

	@Test
	public void monitorGivesTrafficInTheUnits() throws Exception
	{
		server.createMonthlyTables(1, "202403");
		int lid = sql("INSERT INTO user_login_1 (cid, login, date1) VALUES (?, 7702, '2024-01-01')", contract("units"));
		sql("INSERT INTO log_session_1_202403 (lid, session_start, traffic_in, traffic_out) VALUES (?, '2024-03-01 10:00', 3072, 1048576)", lid);
		// Byte counts 3072 and 1048576 come back as 3.00 and 1024.00 with units=kb, i.e. divided
		// by 1024.
		assertEquals("3.00 1024.00", x(server.call("dialup", "GetLogAndError", "mid", "1", "mode", "active", "date", "01.03.2024 00:00", "lid", "" + lid, "units", "kb"),
				"concat(//row/@traffic_in, ' ', //row/@traffic_out)"));
	}

	/** A module's own error text is its request's alone; the page count comes from the query's connection (a slave). */
	@Test
	public void monitorErrorTextsStayWithTheirRequestAndCountsWithTheirQuery() throws Exception
	{
		server.createMonthlyTables(1, "202406");
		int cid = contract("errors");
		sql("INSERT INTO log_error_1_202406 (dt, cid, login, error_code) VALUES ('2024-06-01 10:00', ?, '7703', 2), ('2024-06-01 11:00', ?, '7703', 2)", cid, cid);
		String[] q = { "mid", "1", "mode", "error", "date", "01.06.2024 00:00", "pageSize", "1" };
		// A module-config line error.message.code.2=own replaces the text shown for error code 2.
		sql("UPDATE module_config SET config=concat(config, '\nerror.message.code.2=own') WHERE id=1");
		assertEquals("[02] own", x(server.call("dialup", "GetLogAndError", q), "//row/@f7"));
		// Removes the override, then points db.slave.url at the main database, so the query and
		// its count run on that connection.
		sql("UPDATE module_config SET config=replace(config, '\nerror.message.code.2=own', '') WHERE id=1");
		server.setup().set("db.slave.url", server.setup().get("db.url", null));
		// The built-in text for code 2 returns, followed by allRecord 2: both rows counted
		// although the page size is 1.
		assertEquals("[02] Неверный пароль логина 2", x(server.call("dialup", "GetLogAndError", q), "concat(//row/@f7, ' ', //table/@allRecord)"));
	}

	/** A required field left empty is refused with the message its panel shows. */
	@Test
	public void emptyRequiredFieldsAreRefused() throws Exception
	{
		// A phone of one space counts as empty.
		assertEquals("Введите номер телефона", x(server.call("dialup", "FindPhone", "mid", "1", "phone", " "), "/data[@status='error']"));
		// An empty port1 is refused as a bad port range; with both ports set, a missing sid is
		// refused as no service chosen.
		assertEquals("Неверно указан диапазон портов", x(server.call("dialup", "UpdateNasService", "nas_id", "1", "id", "new", "port1", "", "port2", "8", "sid", "1"),
				"/data[@status='error']"));
		assertEquals("Не выбрана услуга", x(server.call("dialup", "UpdateNasService", "nas_id", "1", "id", "new", "port1", "1", "port2", "8"), "/data[@status='error']"));
	}
}
