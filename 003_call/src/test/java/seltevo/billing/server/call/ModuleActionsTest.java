/*
 * Checks module call's module-wide actions against module 1's fixture data: each test sends an
 * action with its parameters, then reads the XML reply by XPath or queries the tables directly.
 * Several cases also cover a missing mid or a negative key. There, the reply holds no element at
 * all instead of an error status. The four settings lists are the exception: without mid they
 * answer with status error.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The module-wide actions of module call: its configurations, the lists read from its settings,
 * the report list and the RADIUS request log.
 */
public class ModuleActionsTest extends CallTest
{
	@Test
	public void moduleInfo() throws Exception
	{
		Document doc = ok("ModuleInfo", "mid", "1");
		// One XPath concat joins the config id with fields f3 and f4 of the row whose f0 is 1, so
		// a single assertion covers both the config element and that table row.
		assertEquals("1 Начальная admin", x(doc, "concat(/data/config/@config_id, ' ', //row[@f0='1']/@f3, ' ', //row[@f0='1']/@f4)"));
		// Without mid the reply carries no config element at all, and it is not an error.
		assertEquals("0", x(ok("ModuleInfo"), "count(//config)"));
	}

	@Test
	public void moduleConfigs() throws Exception
	{
		Document doc = ok("GetModuleConfig", "mid", "1", "config_id", "1");
		assertEquals("Начальная", x(doc, "/data/config/@title"));
		assertEquals("1", x(doc, "count(/data/config/row[.='login.min=1000'])"));
		assertEquals("0", x(ok("GetModuleConfig", "mid", "1", "config_id", "-1"), "count(//config)"));
		// A throwaway config row is inserted for the delete checks, so config 1, which the
		// assertions above read, stays in place.
		int id = sql("INSERT INTO module_config (mid, dt, title, uid, config) VALUES (1, now(), 'old', 1, 'a=1')");
		ok("DeleteModuleConfig", "config_id", "" + id); // without mid: kept
		assertEquals("1", one("SELECT count(*) FROM module_config WHERE id=?", id));
		ok("DeleteModuleConfig", "mid", "1", "config_id", "" + id);
		assertEquals("0", one("SELECT count(*) FROM module_config WHERE id=?", id));
	}

	@Test
	public void settingLists() throws Exception
	{
		assertEquals("26 Service-Type", x(ok("RadiusAttributeTypeList", "mid", "1"), "concat(count(//types/item), ' ', //types/item[1]/@id)"));
		assertEquals("default office home", x(ok("RealmList", "mid", "1"), "concat(//realms/item[1]/@id, ' ', //realms/item[2]/@id, ' ', //realms/item[3]/@id)"));
		assertEquals(":default all", x(ok("RealmGroupList", "mid", "1"), "concat(//realmgrs/item[1]/@id, ':', //realmgrs/item[1]/@title, ' ', //realmgrs/item[2]/@id)"));
		assertEquals("1 Базовый 2 Безлимитный", x(ok("AttrSetList", "mid", "1"), "concat(//sets/item[1]/@id, ' ', //sets/item[1]/@title, ' ', //sets/item[2]/@id, ' ', //sets/item[2]/@title)"));
		// each needs the module
		for (String action : new String[] { "RadiusAttributeTypeList", "RealmList", "RealmGroupList", "AttrSetList" })
			assertEquals(action, "error", x(call(action), "/data/@status"));
	}

	@Test
	public void reportsList() throws Exception
	{
		Document doc = ok("ReportsList", "mid", "1");
		assertEquals("6 Report1 Report4 seltevo.billing.module.services.call.Report_6Params",
				x(doc, "concat(count(//report), ' ', //report[1]/@id, ' ', //report[2]/@id, ' ', //report[6]/@class)"));
	}

	@Test
	public void getRadiusLogInfo() throws Exception
	{
		// The RADIUS log table is per month, named log_server_1_ plus year and month, so the
		// current month's table is created and the first call, which names no date, reads from it.
		String ym = new SimpleDateFormat("yyyyMM").format(new Date());
		server.createMonthlyTables(1, ym);
		// The stored requests text has an empty line and padding around NAS-Port, and the reply's
		// two rows show the empty line dropped and the spaces trimmed.
		sql("INSERT INTO log_server_1_" + ym + " (id, requests) VALUES (5, 'User-Name=1001\n\n  NAS-Port=3 \n')");
		Document doc = ok("GetRadiusLogInfo", "mid", "1", "id", "5");
		assertEquals("2 User-Name=1001 NAS-Port=3", x(doc, "concat(count(/data/row), ' ', /data/row[1], ' ', /data/row[2])"));
		// a month without a log table: nothing
		assertEquals("0", x(ok("GetRadiusLogInfo", "mid", "1", "id", "5", "date", "01.01.2001"), "count(/data/row)"));
	}
}
