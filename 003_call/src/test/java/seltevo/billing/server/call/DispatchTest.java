/*
 * Tests the dialup dispatch editors, which save and reload a contract's mail dispatches in
 * user_dispatch. It also tests DispatchScheduler, which mails the dispatches due on the current
 * weekday through a GreenMail SMTP server started in this JVM on a free port.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.w3c.dom.Document;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import seltevo.billing.server.mail.DispatchScheduler;

/**
 * The dialup dispatch editors' actions, and the scheduler mailing the stored dispatches (GreenMail in-process).
 */
public class DispatchTest extends CallTest
{
	private static Document dialup(String action, int cid, String... pairs) throws Exception
	{
		// Every call gets mid 1 and the contract's cid ahead of the test's own pairs.
		List<String> all = new ArrayList<>(List.of("mid", "1", "cid", String.valueOf(cid)));
		all.addAll(List.of(pairs));
		return server.call("dialup", action, all.toArray(new String[0]));
	}

	@Test
	public void editorsSaveAndLoadDispatches() throws Exception
	{
		int cid = contract("dispatch editors"), lid = login(cid, 801, null, null);
		String save = "ContractDispatchLoginSessionDialUpEditorUpdate";
		// A mails value of a single space is refused with "Укажите адреса".
		Document doc = dialup(save, cid, "id", "0", "type", "1", "title", "Сессии", "mails", " ", "dw", "1-5");
		assertEquals("Укажите адреса", x(doc, "/data[@status='error']"));
		doc = dialup(save, cid, "id", "0", "type", "1", "title", "Сессии", "mails", "a@example.org", "dw", "1-5", "lid", "lid%v%" + lid + "%p%");
		assertEquals("ok", x(doc, "/data/@status"));
		String id = one("SELECT id FROM user_dispatch WHERE cid=?", cid);
		// Saving again with the found id updates that row; dw "6,7" is read back below as "6-7".
		dialup(save, cid, "id", id, "type", "1", "title", "Сессии 2", "mails", "a@example.org", "dw", "6,7", "status", "1", "lid", "lid%v%" + lid + "%p%");
		doc = dialup("ContractDispatchLoginSessionDialUpEditor", cid, "id", id);
		assertEquals("Сессии 2 a@example.org 6-7 1 " + lid + " " + lid + " 801",
			x(doc, "concat(//dispatch/@title,' ',//dispatch/@mails,' ',//dispatch/@dw,' ',//dispatch/@status,' ',//dispatch/@lid,' ',/data/@selLID,' ',//logins/item/@title)"));
		// The amount editor stores a second dispatch of type 2, which is reloaded by the highest
		// id of the contract.
		dialup("ContactDispatchAmountDialUpEditorUpdate", cid, "id", "0", "type", "2", "title", "Наработка", "mails", "b@example.org", "dw", "3");
		assertEquals("Наработка 3", x(dialup("ContactDispatchAmountDialUpEditor", cid, "id", one("SELECT MAX(id) FROM user_dispatch WHERE cid=?", cid)),
			"concat(//dispatch/@title,' ',//dispatch/@dw)"));
	}

	@Test
	public void schedulerMailsDueDispatchesOnceADay() throws Exception
	{
		int port;
		// Binding port 0 and closing at once yields a free port for GreenMail.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try
		{
			server.setup().set("mail.smtp.port", String.valueOf(port));
			Calendar now = Calendar.getInstance();
			String ym = String.format("%tY%<tm", now);
			// Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6, e.g. Monday (2) gives 0
			// and Sunday (1) gives 6; bit 1<<today marks today in dw.
			int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7, cid = contract("dispatch mail"), lid = login(cid, 802, null, null);
			server.createMonthlyTables(1, ym);
			sql("INSERT INTO log_session_1_" + ym + " (lid, session_start, session_time, session_cost, from_number) VALUES (?, ?, 125, 2.5, '4950001122')",
				lid, String.format("%tY-%<tm-01 10:00", now));
			// The first dispatch is due today; the second's dw holds only tomorrow's bit,
			// (today+1)%7, so it must not be sent.
			sql("INSERT INTO user_dispatch (cid, type, title, mail_list, params) VALUES (?, 1, 'due', 'due@example.org', ?), (?, 2, 'not due', 'later@example.org', ?)",
				cid, "dw=" + (1 << today) + "\nlid=" + lid, cid, "dw=" + (1 << (today + 1) % 7));
			// Two ticks on the same day must still yield a single mail.
			new DispatchScheduler(server.setup()).tick();
			new DispatchScheduler(server.setup()).tick();
			List<String> got = new ArrayList<>();
			// Only the two test addresses count, so mail the scheduler sends for other dispatches
			// in the shared database is ignored.
			for (MimeMessage m : mail.getReceivedMessages())
				if (m.getRecipients(Message.RecipientType.TO)[0].toString().matches("(due|later)@example.org"))
					got.add(m.getSubject() + " " + m.getContent());
			assertEquals(got.toString(), 1, got.size());
			// The single mail must be the due dispatch, with login 802 and the session's
			// from_number in its body.
			assertTrue(got.get(0), got.get(0).startsWith("due ") && got.get(0).contains("802") && got.get(0).contains("4950001122"));
		}
		finally
		{
			mail.stop();
		}
	}
}
