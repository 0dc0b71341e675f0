/*
 * Exercises module call's NAS actions for module 1: creating, listing, describing and deleting
 * rows of nas_1, storing and reading configs in nas_config_1, listing vendors from a module's
 * settings, listing services linked to a NAS, and passing a RADIUS command to a separately started
 * process. Each test builds its own rows, calls the action and checks either the XML reply or the
 * tables. The RADIUS test points module config 1 at the process's port and writes the fixture's
 * address back in a finally block, so later tests see it unchanged.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The NAS actions of module call: NAS rows, their configs, vendors, services and RADIUS commands.
 */
public class NasActionsTest extends CallTest
{
	/**
	 * Inserts a NAS row with a fixed secret, comment 'c', a two-line script and an empty common
	 * config list; ip is the address as one number, so 167772162 is 10·16777216 + 2, shown as
	 * 10.0.0.2.
	 */
	private static int nas(String identifier, long ip, int type) throws Exception
	{
		return sql("INSERT INTO nas_1 (identifier, secret, ipaddr, type, comment, date1, script, common_config_id) VALUES (?, 's', ?, ?, 'c', '2025-01-01', 'a\nb', '')",
				identifier, ip, type);
	}

	@Test
	public void updateNasInfo() throws Exception
	{
		// No id is given, so a new row is created; date1 arrives as day.month.year and vendor as a
		// numeric code.
		ok("UpdateNasInfo", "mid", "1", "title", "upd1", "secret", "x", "addr", "10.1.0.1", "comment", "c", "date1", "01.02.2025", "vendor", "9");
		assertEquals("167837697 2025-02-01 9", one("SELECT concat(ipaddr, ' ', date1, ' ', vendor) FROM nas_1 WHERE identifier='upd1'"));
		// The new row's id is read back by its title, so the next call can pass it and update that
		// row instead of inserting another.
		int id = Integer.parseInt(one("SELECT id FROM nas_1 WHERE identifier='upd1'"));
		ok("UpdateNasInfo", "mid", "1", "id", "" + id, "title", "upd2", "secret", "x", "addr", "10.1.0.2", "comment", "c");
		assertEquals("upd2", one("SELECT identifier FROM nas_1 WHERE id=?", id));
		// an address that is none is refused
		assertEquals("error", x(call("UpdateNasInfo", "mid", "1", "title", "upd3", "secret", "x", "addr", "10.1.0", "comment", "c"), "/data/@status"));
		assertNull(one("SELECT id FROM nas_1 WHERE identifier='upd3'"));
	}

	@Test
	public void nasList() throws Exception
	{
		int id = nas("list1", 167772162L, 2);
		Document doc = ok("NASList", "mid", "1");
		assertEquals("list1 10.0.0.2 TACACS c", x(doc, "concat(//row[@f0='" + id + "']/@f1, ' ', //row[@f0='" + id + "']/@f2, ' ', //row[@f0='" + id
				+ "']/@f3, ' ', //row[@f0='" + id + "']/@f5)"));
		// The nas_list item's title joins the identifier with the comment in brackets.
		assertEquals("list1 (c)", x(doc, "//nas_list/item[@id='" + id + "']/@title"));
		// without mid nothing is listed
		assertEquals("0", x(ok("NASList"), "count(//nas_list)"));
	}

	@Test
	public void nasInfo() throws Exception
	{
		int id = nas("info1", 167772163L, 0);
		// One config is owned by the NAS, and one common config has nas_id 0; the NAS's
		// common_config_id then lists the common one plus an id, 999, that has no row.
		int own = sql("INSERT INTO nas_config_1 (nas_id, dt, title, uid, config) VALUES (?, now(), 'own', 1, 'x')", id);
		int common = sql("INSERT INTO nas_config_1 (nas_id, dt, title, uid, config) VALUES (0, now(), 'common', 1, 'y')");
		sql("UPDATE nas_1 SET common_config_id=? WHERE id=?", common + ",999", id);
		Document doc = ok("NasInfo", "mid", "1", "id", "" + id);
		// The script 'a\nb' stored by the helper gives two row elements, and date1 is shown as
		// day.month.year.
		assertEquals("info1 10.0.0.3 01.01.2025 2", x(doc, "concat(/data/nas/@title, ' ', /data/nas/@addr, ' ', /data/nas/@date1, ' ', count(/data/nas/script/row))"));
		assertEquals("own Администратор", x(doc, "concat(//table//row[@f0='" + own + "']/@f3, ' ', //table//row[@f0='" + own + "']/@f4)"));
		assertEquals("1", x(doc, "//commonTable//row[@f0='" + common + "']/@f1"));
		// without id nothing is told
		assertEquals("0", x(ok("NasInfo", "mid", "1"), "count(//nas)"));
	}

	@Test
	public void deleteNas() throws Exception
	{
		int id = nas("del1", 167772164L, 0);
		sql("INSERT INTO nas_config_1 (nas_id, dt, title, uid, config) VALUES (?, now(), 'd', 1, 'x')", id);
		// Without id, DeleteNas deletes nothing, so the row is still counted afterwards.
		ok("DeleteNas", "mid", "1");
		assertEquals("1", one("SELECT count(*) FROM nas_1 WHERE id=?", id));
		ok("DeleteNas", "mid", "1", "id", "" + id);
		// Deleting by id removes both the NAS row and its configs in nas_config_1, and one query
		// returns both counts.
		assertEquals("0 0", one("SELECT concat((SELECT count(*) FROM nas_1 WHERE id=?), ' ', (SELECT count(*) FROM nas_config_1 WHERE nas_id=?))", id, id));
	}

	@Test
	public void nasConfigs() throws Exception
	{
		// UpdateNasConfig: new (config_id 0), then changed; without a title nothing is stored
		Document doc = ok("UpdateNasConfig", "mid", "1", "id", "0", "title", "cfg1", "config", "l1\nl2");
		// The new config's id is taken from the reply and used by every later call in this test.
		String id = x(doc, "/data/config/@id");
		assertEquals("cfg1 Администратор", x(doc, "concat(/data/config/@title, ' ', /data/config/@user)"));
		ok("UpdateNasConfig", "mid", "1", "config_id", id, "title", "cfg2", "config", "l3\nl4\nl5");
		// Changing the config by config_id keeps nas_id 0 and records uid 1 as its user.
		assertEquals("0 cfg2 1", one("SELECT concat(nas_id, ' ', title, ' ', uid) FROM nas_config_1 WHERE id=?", id));
		assertEquals("0", x(ok("UpdateNasConfig", "mid", "1", "config", "x"), "count(//config)"));
		// GetNasConfig: the lines; a negative config_id gives nothing
		doc = ok("GetNasConfig", "mid", "1", "config_id", id);
		// Three stored lines give three row elements, the second being l4.
		assertEquals("cfg2 3 l4", x(doc, "concat(/data/config/@title, ' ', count(/data/config/row), ' ', /data/config/row[2])"));
		assertEquals("0", x(ok("GetNasConfig", "mid", "1", "config_id", "-1"), "count(//config)"));
		// DeleteNasConfig: a negative config_id deletes nothing
		ok("DeleteNasConfig", "mid", "1", "config_id", "-" + id);
		assertEquals("1", one("SELECT count(*) FROM nas_config_1 WHERE id=?", id));
		ok("DeleteNasConfig", "mid", "1", "config_id", id);
		assertEquals("0", one("SELECT count(*) FROM nas_config_1 WHERE id=?", id));
	}

	@Test
	public void vendorsList() throws Exception
	{
		assertEquals("Cisco Huawei Mikrotik", x(ok("VendorsList", "mid", "1"), "concat(//item[@id='9']/@title, ' ', //item[@id='2011']/@title, ' ', //item[@id='14988']/@title)"));
		// entries without a positive code and a title are left out
		int config = sql("INSERT INTO module_config (mid, dt, title, uid, config) VALUES (9, now(), 't', 1, 'vendors=0=Zero;x=Bad;=NoCode;7=Seven;8')");
		// Module 9 is registered as a call module pointing at that config, so VendorsList can find
		// the config by mid.
		sql("INSERT INTO module (id, name, title, config_id) VALUES (9, 'call', 'Test', ?)", config);
		assertEquals("1 Seven", x(ok("VendorsList", "mid", "9"), "concat(count(//item), ' ', //item/@title)"));
	}

	@Test
	public void getNasServices() throws Exception
	{
		int sid = sql("INSERT INTO service (title, mid) VALUES ('Modem pool', 1)");
		// The reply's row carries the link id, the two params, the service title and the sid, in
		// that order.
		int link = sql("INSERT INTO nas_service_link (nas_id, sid, param1, param2) VALUES (77, ?, 1, 16)", sid);
		Document doc = ok("GetNasServices", "nas_id", "77");
		assertEquals(link + " 1 - 16 Modem pool " + sid, x(doc, "concat(//row/@f0, ' ', //row/@f1, ' ', //row/@f2, ' ', //row/@f3)"));
		// Without nas_id the reply still has one table data element, but it holds no rows.
		assertEquals("1 0", x(ok("GetNasServices"), "concat(count(/data/table/data), ' ', count(//row))"));
	}

	@Test
	public void executeRadiusCommand() throws Exception
	{
		int port;
		// A datagram socket on port 0 lets the system pick a free UDP port; it is closed again so
		// the stub can bind that port.
		try (DatagramSocket free = new DatagramSocket(0))
		{
			port = free.getLocalPort();
		}
		// Runs the stub's source file with the current JDK's java launcher and passes the port;
		// stderr is merged, so the first line read is the stub's own output.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("../stubs/radius/RadiusCommandStub.java").getPath(), "" + port)
				.redirectErrorStream(true).start();
		try
		{
			new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine(); // it listens
			sql("UPDATE module_config SET config=replace(config, '127.0.0.1:1855', ?) WHERE id=1", "127.0.0.1:" + port);
			Document doc = ok("ExecuteRadiusCommand", "mid", "1", "command", "reset 12");
			// The stub's answer comes back as the first line element of the response.
			assertEquals("command received: reset 12", x(doc, "/data/response/line[1]/@text"));
			// no command, nothing sent
			assertEquals("0", x(ok("ExecuteRadiusCommand", "mid", "1"), "count(//line)"));
		}
		finally
		{
			// The address is restored even when an assertion fails, so other tests read the
			// fixture's value; the stub process is stopped after that.
			sql("UPDATE module_config SET config=replace(config, ?, '127.0.0.1:1855') WHERE id=1", "127.0.0.1:" + port);
			stub.destroy();
		}
	}
}
