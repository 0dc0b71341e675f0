/*
 * Checks the rules behind the server's "dialup" login editor actions by calling them through the
 * CallTest server, reading the replies with XPath and the stored rows with SQL. Each test first
 * makes its own contract, and a login where needed, because the actions address them by cid and
 * lid.
 */
package seltevo.billing.server.dialup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import seltevo.billing.server.call.CallTest;

/**
 * The rules under the dialup login editor's actions (their screens are tested in 002_dialup).
 */
public class DialupActionsTest extends CallTest
{
	/**
	 * Runs the action with mid, cid and the other name/value pairs, then returns the string the
	 * XPath expression yields on the reply document.
	 */
	private static String dialup(String xpath, String action, String... pairs) throws Exception
	{
		return x(server.call("dialup", action, pairs), xpath);
	}

	@Test
	public void loginPasswordAndPeriod() throws Exception
	{
		int contract = contract("general");
		// The ids travel as strings because server.call takes its parameters as string pairs.
		String cid = "" + contract, lid = "" + login(contract, 602, null, null);
		// a new login needs a password long enough (or a generated one)
		assertEquals("Пароль короче 6 символов.", dialup("/data", "UpdateLoginInfo", "mid", "1", "cid", cid, "lid", "0", "alias", ""));
		// without login_pswd the password stays; a period that ends before it starts is refused
		dialup("/data", "UpdateLoginInfo", "mid", "1", "cid", cid, "lid", lid, "date1", "01.02.2025", "alias", "b a", "access", "1", "session", "3");
		// The update that stores the period is refused when date2 falls before date1.
		assertEquals("error", dialup("/data/@status", "UpdateLoginInfo", "mid", "1", "cid", cid, "lid", lid, "date1", "01.02.2025", "date2", "01.01.2025", "alias", ""));
		// The password is still "secret" after both updates, because neither of them sent
		// login_pswd.
		assertEquals("secret", one("SELECT pswd FROM user_login_1 WHERE id=?", lid));
		// The date1 shown comes from the first update, so the refused one stored nothing. The
		// status is 1 from access, the session is 3, and the alias "b a" comes back as "a b".
		assertEquals("01.02.2025 1 3 a b", dialup("concat(//login/@date1, ' ', //login/@status, ' ', //login/@session, ' ', //login/@alias)", "GeneralLoginInfo", "mid", "1", "lid", lid));
	}

	@Test
	public void onlyChangedParametersAreLogged() throws Exception
	{
		String lid = "" + login(contract("parameters"), 601, null, null);
		dialup("/data", "SaveLoginParameter", "mid", "1", "lid", lid, "values", "dyndns:false,speed:1,other:x");
		dialup("/data", "SaveLoginParameter", "mid", "1", "lid", lid, "values", "dyndns:true,speed:1");
		// Speed was sent twice but is logged once, and neither dyndns:false nor other:x appears in
		// the log.
		assertEquals("dyndns true,speed 1", one("SELECT group_concat(name, ' ', value ORDER BY name) FROM user_login_param_log_1 WHERE lid=?", lid));
		// The third parameter reads as empty.
		assertEquals("true|1|", dialup("concat(//parameter[1]/@value, '|', //parameter[2]/@value, '|', //parameter[3]/@value)", "GetLoginParameter", "mid", "1", "lid", lid));
	}

	@Test
	public void periodEndsNotBeforeItStarts() throws Exception
	{
		String cid = "" + contract("periods");
		assertEquals("error", dialup("/data/@status", "PeriodUpdate", "mid", "1", "cid", cid, "start", "01.02.2025", "end", "31.01.2025"));
		// No row was written, because the period with its end before its start was refused.
		assertEquals("0", dialup("count(//row)", "Period", "mid", "1", "cid", cid));
	}
}
