/*
 * Starts an in-process GreenMail SMTP server on a free local port and a temporary detail folder,
 * points the server settings at both, and creates this month's tables for modules 1 and 2. The
 * tests then insert sessions and detail records into those monthly tables and call the voice and
 * dialup actions. They check the XML replies, the lines of the CSV file and the bodies of the
 * received mails. All dates come from one NOW, so every inserted row and every action date falls
 * into the YM tables.
 */
package seltevo.billing.server.dialup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import seltevo.billing.server.call.CallTest;

/**
 * The reports of this month's sessions: the voice directions, the dialup detail by mail and to a file,
 * deleting a session, the sessions mail and the dialup MailReport; mail to an in-process GreenMail.
 */
public class ReportsTest extends CallTest
{
	private static final Date NOW = new Date();
	/**
	 * YM is the six-digit table suffix. DAY is the yyyy-MM- prefix that turns a "dd HH:mm:ss" into
	 * an SQL datetime. MONTH is the .MM.yyyy tail that turns a day "dd" into a dd.MM.yyyy action
	 * date.
	 */
	private static final String YM = new SimpleDateFormat("yyyyMM").format(NOW), DAY = new SimpleDateFormat("yyyy-MM-").format(NOW),
			MONTH = new SimpleDateFormat(".MM.yyyy").format(NOW);
	private static GreenMail mail;
	private static File folder;

	@BeforeClass
	public static void mailAndTables() throws Exception
	{
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed again so that
		// GreenMail can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		// Setting the port and folder in the server's setup sends all mail and detail files of the
		// tests to the places prepared here.
		server.setup().set("mail.smtp.port", "" + port);
		folder = Files.createTempDirectory("detail").toFile();
		server.setup().set("detail.folder", folder.getPath());
		server.createMonthlyTables(1, YM);
		server.createMonthlyTables(2, YM);
	}

	@AfterClass
	public static void stopMail()
	{
		mail.stop();
	}

	@Test
	public void voiceDirections() throws Exception
	{
		int cid = contract("voice");
		int lid = sql("INSERT INTO user_login_2 (cid, login) VALUES (?, 9301)", cid);
		sql("INSERT INTO voice_dest_2 VALUES (71, 'Тверь'), (72, 'Тула')");
		// The rows are dest 71 for 60 s at a cost of 1.5, dest 71 for 30 s at 0, and dest 72 for
		// 120 s at 2. Тверь therefore gets count 2, time 0:01:30 from 60+30 s and cost 1.5000.
		// Тула gets count 1 and cost 2.0000, and the totals are 3 sessions and 3.50.
		for (String[] s : new String[][] { { "71", "60", "1.5" }, { "71", "30", "0" }, { "72", "120", "2" } })
			sql("INSERT INTO log_session_2_" + YM + " (lid, session_start, session_time, round_session_time, session_cost, dest_code) VALUES (?, ?, ?, ?, ?, ?)",
					lid, DAY + "01 10:00:00", s[1], s[1], s[2], s[0]);
		Document doc = server.call("voice", "LoginDirect", "mid", "2", "cid", "" + cid, "id", "" + lid);
		assertEquals("2 0:01:30 1.5000 50% | 1 2.0000 100% | 3 3.50", x(doc, "concat(//row[@dest='Тверь']/@count, ' ', //row[@dest='Тверь']/@time, ' ', "
				+ "//row[@dest='Тверь']/@cost, ' ', substring-after(//row[@dest='Тверь']/@asr, ';'), ' | ', //row[@dest='Тула']/@count, ' ', "
				+ "//row[@dest='Тула']/@cost, ' ', substring-after(//row[@dest='Тула']/@asr, ';'), ' | ', //table/data/@count_amount, ' ', //table/data/@money_amount)"));
	}

	@Test
	public void sessionDetailIsMailed() throws Exception
	{
		int lid = login(contract("detail"), 9302, null, null);
		int id = session(lid, "03 10:00:00", "03 11:00:00", "5", "1110");
		// This detail record starts an hour before the session, so the mailed detail must leave
		// out its number 9990.
		detail(lid, "03 09:00:00", "9990");
		dialup("CreateDetail", "session_id", "" + id, "session_start", "03" + MONTH + " 10:00:00", "mail", "a@detail.test");
		String body = body("detail.test");
		assertTrue(body, body.contains("1110") && !body.contains("9990"));
		// A blank mail address is refused with a message in the reply rather than by an exception.
		Document blank = server.call("dialup", "CreateDetail", "mid", "1", "session_id", "" + id, "session_start", "03" + MONTH + " 10:00:00", "mail", "");
		assertEquals("error Неверно введен Email.", x(blank, "concat(/data/@status, ' ', /data)"));
	}

	@Test
	public void monthDetailLandsInItsFile() throws Exception
	{
		int cid = contract("month");
		int l1 = login(cid, 9303, null, null), l2 = login(cid, 9304, null, null);
		detail(l1, "04 10:00:00", "4441");
		detail(l2, "05 10:00:00", "4442");
		assertEquals("detail_{cid}_{yyyy1}_{MM1}.csv", x(dialup("CreateDetailMonth", "get_file_template", "1"), "//file_template/@file_template"));
		// The file is read back from the folder as m.csv, so the leading "../" of the name does
		// not place it outside detail.folder. The trailing comma in logins is accepted.
		dialup("CreateDetailMonth", "file_name", "../m.csv", "logins", l1 + "," + l2 + ",", "date1", "01" + MONTH, "date2", "05" + MONTH);
		List<String> lines = Files.readAllLines(new File(folder, "m.csv").toPath());
		assertEquals(3, lines.size());
		// Each record line is login;start;stop;time;cost;number;. Here the time is 0:01:00 from 60
		// s and the cost is 1.00, as written by detail.
		assertEquals("9304;05" + MONTH + " 10:00:00;05" + MONTH + " 10:00:00;0:01:00;1.00;4442;", lines.get(2));
	}

	@Test
	public void deletedSessionLeavesTheReport() throws Exception
	{
		int cid = contract("delete session");
		int lid = login(cid, 9305, null, null);
		int keep = session(lid, "06 10:00:00", "06 10:10:00", "1", "61"), gone = session(lid, "07 10:00:00", "07 10:20:00", "2", "71");
		// Deleting the second session removes it from the report and also removes its detail
		// record 71, so only the session keep and number 61 remain.
		dialup("DeleteSessionAccountAndDetail", "id", "" + gone, "date1", "01" + MONTH);
		assertEquals("1 1.00 " + keep, x(dialup("LoginSessions", "cid", "" + cid, "id", "" + lid), "concat(//table/data/@count_amount, ' ', //table/data/@money_amount, ' ', //row/@id)"));
		assertEquals("61", one("SELECT group_concat(from_number) FROM data_log_1_" + YM + " WHERE lid=?", lid));
		// A second deletion of the same id fails, because the session is no longer there.
		assertEquals("error Сессия не найдена.", x(server.call("dialup", "DeleteSessionAccountAndDetail", "mid", "1", "id", "" + gone), "concat(/data/@status, ' ', /data)"));
	}

	@Test
	public void sessionsReportIsMailedWithItsLastDayAndOverAMonthEnd() throws Exception
	{
		int cid = contract("mailed");
		int lid = login(cid, 9306, null, null);
		detail(lid, "08 23:30:00", "8881");
		detail(lid, "09 00:30:00", "8882");
		// A date2 of day 08 includes the whole last day, which takes in 23:30 on the 8th but not
		// 00:30 on the 9th.
		dialup("MailSessionsReport", "cid", "" + cid, "id", "" + lid, "email", "b@sessions.test", "date1", "01" + MONTH, "date2", "08" + MONTH);
		String body = body("sessions.test");
		assertTrue(body, body.contains("8881") && !body.contains("8882"));
		Calendar prev = new GregorianCalendar();
		prev.add(Calendar.MONTH, -1);
		// A period from the 20th of the previous month to the 10th of this one crosses the month
		// end and still reaches the record on the 9th.
		dialup("MailSessionsReport", "cid", "" + cid, "id", "" + lid, "email", "c@month-end.test", "date1", "20" + new SimpleDateFormat(".MM.yyyy").format(prev.getTime()),
				"date2", "10" + MONTH);
		assertTrue(body("month-end.test").contains("8882"));
	}

	@Test
	public void mailReportSendsTheReportsItLists() throws Exception
	{
		int cid = contract("reports");
		int lid = login(cid, 9307, null, null);
		session(lid, "10 10:00:00", "10 11:00:00", "7", "7771");
		Calendar from = new GregorianCalendar(), to = new GregorianCalendar();
		from.set(Calendar.DAY_OF_MONTH, 1);
		to.set(Calendar.DAY_OF_MONTH, 28);
		// Every report id the MailReport lists is sent to its own address under reports.test. The
		// bodies are then joined and checked for the hours report's title, the cost 7.00 and the
		// number 7771.
		for (String id : new MailReport(con(), 1).getReportsID())
			new MailReport(con(), 1).sendReport(cid, id, "html", from, to, "" + lid, id + "@reports.test");
		String body = body("reports.test");
		assertTrue(body, body.contains("Отчет по наработке на логины") && body.contains("7.00") && body.contains("7771"));
	}

	/**
	 * Prepends mid=1 and fails the test with the reply's text unless the status is ok.
	 */
	private static Document dialup(String action, String... pairs) throws Exception
	{
		String[] all = new String[pairs.length + 2];
		all[0] = "mid";
		all[1] = "1";
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		Document doc = server.call("dialup", action, all);
		assertEquals(x(doc, "/data"), "ok", x(doc, "/data/@status"));
		return doc;
	}

	/** The texts of the mails received for the domain. */
	private static String body(String domain) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (MimeMessage m : mail.getReceivedMessagesForDomain(domain))
			sb.append(m.getContent());
		return sb.toString();
	}

	/** A session of the login, start..stop this month ("dd HH:mm:ss"), with one detail record; its id. */
	private static int session(int lid, String start, String stop, String cost, String number) throws Exception
	{
		detail(lid, start, number);
		// Every session is stored with 600 s of session and rounded time, whatever its start and
		// stop. The value sql returns serves as the session id.
		return sql("INSERT INTO log_session_1_" + YM + " (lid, session_start, session_stop, session_time, round_session_time, session_cost) VALUES (?, ?, ?, 600, 600, ?)",
				lid, DAY + start, DAY + stop, cost);
	}

	private static void detail(int lid, String start, String number) throws Exception
	{
		// The detail record lasts 60 s at a cost of 1, and its stop equals its start.
		sql("INSERT INTO data_log_1_" + YM + " (lid, session_start, session_stop, session_time, session_cost, from_number) VALUES (?, ?, ?, 60, 1, ?)",
				lid, DAY + start, DAY + start, number);
	}
}
