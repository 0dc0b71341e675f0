/*
 * Tests the call module's beans on a database connection, without going through actions.
 * ReportUtils sums and pages sessions from the monthly log tables for a MonthPeriod, and
 * LoginManager checks aliases and login numbers. The helpers build a MonthPeriod from a year, a
 * month and a day range, a free-standing data element to receive results, and a space-joined
 * string of attribute values for compact assertions.
 */
package seltevo.billing.server.call.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.common.model.Page;
import seltevo.billing.server.call.CallTest;
import seltevo.billing.server.util.MonthPeriod;

/**
 * The rules of the module's beans: session reports over the monthly tables, login numbers and aliases.
 */
public class BeansTest extends CallTest
{
	private static MonthPeriod period(int year, int month, int day1, int day2)
	{
		MonthPeriod per = new MonthPeriod();
		per.setData(year, month, day1, day2);
		return per;
	}

	private static Element data() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("data");
	}

	private static String attrs(Element e, String... names)
	{
		// A missing attribute yields an empty string from getAttribute, so it still takes its
		// place between the spaces.
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(sb.length() > 0 ? " " : "").append(e.getAttribute(name));
		return sb.toString();
	}

	@Test
	public void sessionReports() throws Exception
	{
		int cid = contract("report");
		int a = login(cid, 601, null, null), b = login(cid, 602, null, null);
		login(cid, 603, null, null);
		server.createMonthlyTables(1, "202404");
		// Login a has sessions on days 3, 8 and 25, and login b has one on day 4; the period below
		// covers only days 1 to 10.
		sql("INSERT INTO log_session_1_202404 (lid, session_start, session_time, round_session_time, session_cost, status) VALUES "
				+ "(?, '2024-04-03 10:00', 65, 120, 1.5, 1), (?, '2024-04-08 10:00', 3600, 3600, 0, 1), (?, '2024-04-25 10:00', 10, 10, 9, 1),"
				+ " (?, '2024-04-04 10:00', 30, 60, 0.25, 1)", a, a, a, b);
		ReportUtils ru = ReportUtils.getReportUtils("call", con(), 1, null);
		MonthPeriod per = period(2024, 4, 1, 10);
		List<Integer> lidA = Collections.singletonList(a);

		// sums of the days of the period only
		Element data = data();
		assertEquals(2, ru.addSums(data, lidA, per, null));
		// Days 3 and 8 of login a give 65 + 3600 = 3665 s, shown as 1:01:05, rounded times of 120
		// + 3600 = 3720 s, shown as 1:02:00, and a cost of 1.5 + 0 = 1.50.
		assertEquals("2 1:01:05 1:02:00 1.50", attrs(data, "count_amount", "time_amount", "round_time_amount", "money_amount"));
		// The extra condition drops the zero-cost session on day 8, leaving one.
		assertEquals(1, ru.addSums(data(), lidA, per, " AND session_cost!=0"));
		// a month without a table has no sessions
		assertNull(ru.selectFromSessions(a, period(2024, 5, 1, 31), "*", null, null, null, null));
		assertEquals(0, ru.addSums(data(), lidA, period(2024, 5, 1, 31), null));

		// the second page of one session each
		Page page = new Page();
		page.setPageIndex(2);
		page.setPageSize(1);
		data = data();
		// Page 2 of size 1 holds only the second session in the period, the one on day 8.
		ru.addSessions(data, lidA, per, true, page, " * ", null);
		Element row = (Element) data.getFirstChild();
		assertEquals(1, data.getChildNodes().getLength());
		assertEquals(a + " 08.04.2024 10:00:00 1:00:00 0.00", attrs(row, "lid", "session_start", "session_time", "session_cost"));
		// the filter place also takes an order, as the connection log gives it
		ResultSet rs = ru.selectFromSessions(a, per, "*", "ORDER BY session_start DESC ", null, null, " LIMIT 1");
		assertTrue(rs.next());
		assertEquals("2024-04-08 10:00:00", rs.getString("session_start"));

		// per login of the contract, the one without sessions too; times in minutes
		ru.setUnit(60);
		data = data();
		ru.addLoginsAmounts(per, cid, data, "call", null);
		// There is one child element per login of the contract, so login 603, which has no
		// sessions, is included too.
		assertEquals(3, data.getChildNodes().getLength());
		assertEquals(a + " 601 2 62 62 1.50", attrs((Element) data.getChildNodes().item(0), "lid", "title", "count", "time", "round_time", "cost"));
		assertEquals("0 0", attrs((Element) data.getChildNodes().item(2), "count", "time"));
		// Across the contract, the count is 2 + 1 = 3 and the money is 1.5 + 0.25 = 1.75.
		assertEquals("3 62 63 1.75", attrs(data, "count_amount", "time_amount", "round_time_amount", "money_amount"));
		Map<String, Object> map = new HashMap<String, Object>();
		// The map form puts the per-login rows under amounts; with the non-zero-cost condition a
		// keeps 1, b keeps 1, the third login has 0, and count_amount is 2.
		ru.addLoginsAmounts(per, cid, map, "call", " AND session_cost!=0");
		assertEquals("[1, 1, 0] 2", Arrays.toString(((List<?>) map.get("amounts")).stream().map(r -> ((Map<?, ?>) r).get("count")).toArray())
				+ " " + map.get("count_amount"));
	}

	@Test
	public void loginNumbersAndAliases() throws Exception
	{
		int cid = contract("numbers");
		int x = login(cid, 1000, "2025-01-01", "2025-01-31");
		login(cid, 1001, null, null);
		LoginManager lm = LoginManager.getLoginManager("call", con(), 1);

		// aliases: one already used by another login is refused
		lm.updateAliases(x, new HashSet<String>(Arrays.asList("dup", "x2")));
		// The aliases come back as a leading space followed by the bracketed list.
		assertEquals(" [dup, x2]", lm.getLoginAliases(x));
		Login other = new Login();
		other.login = 1003;
		// A different login asking for alias dup is refused with a message naming login 1000,
		// which holds that alias.
		assertTrue(lm.checkAliases(other, Collections.singleton("dup")).contains("1000"));
		// The holder itself may keep its alias, and null means no conflict.
		assertNull(lm.checkAliases(lm.getLoginByID(x), Collections.singleton("dup")));

		// a new login without a number takes the lowest free one of the settings' range
		ModuleSetup setup = new ModuleSetup("login.min=1000\nlogin.max=1002");
		other.cid = cid;
		other.login = 0;
		Login added = lm.addLogin(other, setup);
		assertEquals(1002, lm.getLoginByID(added.getId()).getLogin());
		// With every number of the range used the check returns a message, while a setup with only
		// a minimum returns null.
		assertTrue(lm.checkLoginAvailable(setup) != null);
		assertNull(lm.checkLoginAvailable(new ModuleSetup("login.min=1000")));

		// a number is taken only where the periods meet
		Login same = lm.getLoginByID(added.getId());
		same.login = 1000;
		assertTrue(lm.checkLogin(same).contains("1000"));
		same.date1 = java.sql.Date.valueOf("2025-02-01");
		assertNull(lm.checkLogin(same));
	}
}
