/*
 * Drives the subscribers' web cabinet over HTTP as a browser does. Each request is a form POST to
 * the server's web URL that carries the session cookie from earlier replies. Redirects are not
 * followed, so a 302 can be asserted as "redirect <location>". signedIn creates a contract and a
 * dialup login and signs in, leaving the cookie and cid fields set for the rest of the test.
 * signIn clears the cookie first, so each sign-in starts a new session.
 */
package seltevo.billing.server.call;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * The subscribers' web cabinet through /webexecuter, as a browser uses it: sign-in, then the pages of the call module's
 * web actions (dialup mid 1, voice mid 2).
 */
public class WebCabinetTest extends CallTest
{
	/**
	 * The session cookie as name=value, taken from the last reply that set one; it is null before
	 * the first request and after signIn clears it.
	 */
	private String cookie;
	/**
	 * The contract created by signedIn, used by tests that add rows for the same contract or look
	 * up its dispatch.
	 */
	private int cid;

	/** Posts the pairs to /webexecuter in the session of the cookie (kept from the reply). */
	private HttpURLConnection post(String... pairs) throws Exception
	{
		// The form starts with a dummy pair x= so every real pair can be appended behind an &;
		// values are URL-encoded in UTF-8, while names are sent as given.
		StringBuilder form = new StringBuilder("x=");
		// Pairs are read two at a time, and a last name without a value is dropped.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], UTF_8));
		HttpURLConnection http = (HttpURLConnection) new URL(server.webUrl()).openConnection();
		// Redirects stay unfollowed so that read can see the 302 and its Location header.
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		if (cookie != null)
			http.setRequestProperty("Cookie", cookie);
		try (OutputStream out = http.getOutputStream())
		{
			out.write(form.toString().getBytes(UTF_8));
		}
		// Only the part before the first semicolon is kept, dropping any cookie attributes, so it
		// can be sent back as the Cookie header.
		if (http.getHeaderField("Set-Cookie") != null)
			cookie = http.getHeaderField("Set-Cookie").split(";")[0];
		return http;
	}

	/** The page's HTML, or "redirect <location>". */
	private static String read(HttpURLConnection http) throws Exception
	{
		// A 302 becomes "redirect " plus the Location header, and any other code has its body read
		// as UTF-8.
		return http.getResponseCode() == 302 ? "redirect " + http.getHeaderField("Location") : new String(http.getInputStream().readAllBytes(), UTF_8);
	}

	private String page(String... pairs) throws Exception
	{
		return read(post(pairs));
	}

	/** Web action of dialup (mid 1) unless the pairs name another module and mid. */
	private HttpURLConnection webPost(String action, String... pairs) throws Exception
	{
		// The caller's pairs come first and the dialup defaults follow, so a voice call sends
		// module and mid twice, its own values ahead of the defaults.
		return post(cat(pairs, "module", "dialup", "mid", "1", "action", action));
	}

	private String web(String action, String... pairs) throws Exception
	{
		return read(webPost(action, pairs));
	}

	private static String[] cat(String[] a, String... b)
	{
		// copyOf pads a to the combined length and b fills the tail, so {a1, a2} with {b1} gives
		// {a1, a2, b1}.
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** A new contract with dialup login number (password secret), signed in with it; the login's id. */
	private int signedIn(int number) throws Exception
	{
		cid = contract("web " + number);
		// The password is stored as plain text here; the first test later switches it to its MD5,
		// and signing in still succeeds.
		int lid = sql("INSERT INTO user_login_1 (cid, login, pswd) VALUES (?, ?, 'secret')", cid, number);
		// A successful sign-in answers with a redirect, not a page.
		assertTrue(signIn(String.valueOf(number), "secret").startsWith("redirect"));
		return lid;
	}

	private String signIn(String login, String password) throws Exception
	{
		cookie = null;
		// The sign-in names mid 1, whose user_login_1 holds the logins created by signedIn.
		return page("login", login, "password", password, "mid", "1");
	}

	@Test
	public void signInByLoginOrAliasRefusesAWrongPassword() throws Exception
	{
		int lid = signedIn(7001);
		// A request without pairs shows the signed-in cabinet, which links to ShowSessions.
		assertTrue(page().contains("action=ShowSessions"));
		// From here on the password is stored as its MD5 and the login gains an alias, and signing
		// in by that alias still succeeds.
		sql("UPDATE user_login_1 SET pswd=MD5('secret') WHERE id=?", lid);
		sql("INSERT INTO user_alias_1 (login_id, login_alias) VALUES (?, 'web-alias')", lid);
		assertTrue(signIn("web-alias", "secret").startsWith("redirect"));
		// The balance page lists the login number with its alias in brackets.
		assertTrue(web("ShowLoginsBalance").contains("7001 [web-alias]"));
		// A wrong password gives the error text instead of a redirect and leaves no signed-in
		// session, so the next page shows the sign-in form.
		assertTrue(signIn("7001", "wrong").contains("Неверный логин или пароль"));
		assertTrue(web("ShowLoginsBalance").contains("Вход в личный кабинет"));
	}

	@Test
	public void passwordChangesWithTheRightOldOneAndTwoSameNewOnes() throws Exception
	{
		String lid = String.valueOf(signedIn(7002));
		// There are three attempts: a wrong old password, two new ones that differ, then a valid
		// change; only the last alters the stored value, which becomes the MD5 of the new
		// password.
		assertTrue(web("ChangeLoginPassword", "login", lid, "old_pswd", "bad", "pswd1", "newpass", "pswd2", "newpass").contains("Неверно введен старый пароль!"));
		assertTrue(web("ChangeLoginPassword", "login", lid, "old_pswd", "secret", "pswd1", "newpass", "pswd2", "other1").contains("Пароли не совпадают."));
		assertEquals("secret", one("SELECT pswd FROM user_login_1 WHERE id=?", lid));
		assertTrue(web("ChangeLoginPassword", "login", lid, "old_pswd", "secret", "pswd1", "newpass", "pswd2", "newpass").contains("Пароль изменен."));
		assertEquals(one("SELECT MD5('newpass')"), one("SELECT pswd FROM user_login_1 WHERE id=?", lid));
		assertTrue(signIn("7002", "newpass").startsWith("redirect"));
	}

	@Test
	public void sessionsShowPageByPageAndDownloadAsHtmlCsvAndZip() throws Exception
	{
		int lid = signedIn(7003);
		server.createMonthlyTables(1, "202405");
		// This stores 27 sessions, one per day of the month, each at 10:00 and costing 1.
		for (int day = 1; day <= 27; day++)
			sql("INSERT INTO log_session_1_202405 (lid, session_start, session_time, session_cost) VALUES (?, ?, 60, 1)", lid, String.format("2024-05-%02d 10:00", day));
		String[] q = { "login", String.valueOf(lid), "year", "2024", "month", "5" };
		String first = web("ShowSessions", q), second = web("ShowSessions", cat(q, "pageIndex", "2"));
		// The first page ends on the 25th and the second starts on the 26th, so a page holds 25
		// sessions and 27 sessions make two pages.
		assertTrue(first.contains("Страница 1 из 2") && first.contains("25.05.2024 10:00:00") && !first.contains("26.05.2024"));
		assertTrue(second.contains("26.05.2024 10:00:00") && !second.contains("25.05.2024"));

		// With file=1 the list comes as a download; its body is read as cp1251 and holds the
		// contract's title.
		HttpURLConnection html = webPost("ShowSessions", cat(q, "file", "1"));
		assertEquals("text/html", html.getContentType());
		assertTrue(new String(html.getInputStream().readAllBytes(), Charset.forName("cp1251")).contains("web 7003"));
		HttpURLConnection csv = webPost("ShowSessions", cat(q, "file", "1", "output", "csv"));
		assertEquals("filename=web_7003_sessions_2024_5.csv", csv.getHeaderField("Content-disposition"));
		// The CSV has 28 lines for 27 sessions, one line more than the session rows.
		assertEquals(28, new String(csv.getInputStream().readAllBytes(), Charset.forName("cp1251")).split("\n").length);
		// zip=1 packs the HTML download into a zip whose entry is named after the contract, the
		// year and the month.
		HttpURLConnection zip = webPost("ShowSessions", cat(q, "file", "1", "zip", "1"));
		assertEquals("application/zip", zip.getContentType());
		try (ZipInputStream in = new ZipInputStream(zip.getInputStream()))
		{
			assertEquals("web_7003_sessions_2024_5.html", in.getNextEntry().getName());
			assertTrue(new String(in.readAllBytes(), Charset.forName("cp1251")).contains("27.05.2024 10:00:00"));
		}
	}

	@Test
	public void loginsBalanceShowsTheMonthsSums() throws Exception
	{
		int lid = signedIn(7004);
		server.createMonthlyTables(1, "202405");
		sql("INSERT INTO log_session_1_202405 (lid, session_start, session_time, session_cost) VALUES (?, '2024-05-02', 90, 1.5), (?, '2024-05-03', 90, 1.5)", lid, lid);
		// Two sessions of 90 seconds give a count of 2, and their 180 seconds are shown as
		// 0:03:00.
		assertTrue(web("ShowLoginsBalance", "year", "2024", "month", "5").contains("<td>7004</td><td>2</td><td>0:03:00</td>"));
	}

	@Test
	public void voiceDirectionsShowByDestination() throws Exception
	{
		signedIn(7005);
		// The voice login sits in user_login_2 under the same contract, which signedIn stored in
		// cid.
		int lid = sql("INSERT INTO user_login_2 (cid, login) VALUES (?, 7005)", cid);
		sql("INSERT INTO voice_dest_2 (id, title) VALUES (90517, 'Направление 90517')");
		server.createMonthlyTables(2, "202405");
		sql("INSERT INTO log_session_2_202405 (lid, session_start, session_time, session_cost, dest_code) VALUES (?, '2024-05-03', 30, 2, 90517), (?, '2024-05-04', 40, 3, 90517)", lid, lid);
		// The two calls to destination 90517 sum to 2 calls and 30 + 40 = 70 seconds, shown as
		// 0:01:10 under the destination's title.
		assertTrue(web("LoginDirect", "module", "voice", "mid", "2", "login", String.valueOf(lid), "year", "2024", "month", "5")
				.contains("<td>Направление 90517</td><td>2</td><td>0:01:10</td>"));
	}

	@Test
	public void dispatchIsCreatedShownAndChangedButNotWithoutTitleOrWithBadWeekdays() throws Exception
	{
		signedIn(7006);
		// A blank title and weekdays 1-9 are each refused with a message, and no dispatch row is
		// stored.
		assertTrue(web("DispatchAmount", "type", "2", "command", "save", "mails", "me@example.org", "title", "", "dw", "1-5").contains("Укажите название рассылки"));
		assertTrue(web("DispatchAmount", "type", "2", "command", "save", "mails", "me@example.org", "title", "Моя", "dw", "1-9").contains("Неверные дни недели"));
		assertEquals(null, one("SELECT id FROM user_dispatch WHERE cid=?", cid));
		// A successful save redirects to the contract module's Subscription page.
		String subscription = "redirect " + server.webUrl() + "?mid=contract&module=contract&action=Subscription";
		// An empty id makes the save create a new dispatch.
		assertEquals(subscription, web("DispatchAmount", "type", "2", "id", "", "command", "save", "mails", "me@example.org", "title", "Моя", "dw", "1-5"));
		String id = one("SELECT id FROM user_dispatch WHERE cid=?", cid);
		assertTrue(page("module", "contract", "action", "Subscription").contains("id=" + id + "&amp;action=DispatchAmount\">Моя</a>"));
		assertTrue(web("DispatchAmount", "type", "2", "id", id).contains("value=\"1-5\""));
		// Weekdays given as "6,7" are shown back as the range 6-7.
		assertEquals(subscription, web("DispatchAmount", "type", "2", "id", id, "command", "save", "mails", "me@example.org", "title", "Другая", "dw", "6,7"));
		String shown = web("DispatchAmount", "type", "2", "id", id);
		assertTrue(shown.contains("value=\"Другая\"") && shown.contains("value=\"6-7\""));
		assertFalse(shown.contains("id=\"error\""));
	}
}
