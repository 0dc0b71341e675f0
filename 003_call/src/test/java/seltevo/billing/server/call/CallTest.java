package seltevo.billing.server.call;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.w3c.dom.Document;

import seltevo.billing.server.TestServer;

/**
 * Calls of module call (mid 1 unless given otherwise) on the test server, and rows for them.
 */
public abstract class CallTest
{
	protected static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = TestServer.get();
	}

	/** action of module call with the given name, value ... pairs (mid not added). */
	protected static Document call(String action, String... pairs) throws Exception
	{
		return server.call("call", action, pairs);
	}

	/** As call, and the reply must be ok. */
	protected static Document ok(String action, String... pairs) throws Exception
	{
		Document doc = call(action, pairs);
		assertEquals(x(doc, "/data"), "ok", x(doc, "/data/@status"));
		return doc;
	}

	protected static String x(Document doc, String xpath) throws Exception
	{
		return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
	}

	/** Runs the statement; gives the generated key if there is one, else the update count. */
	protected static int sql(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = con().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			int count = ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			return rs.next() ? rs.getInt(1) : count;
		}
	}

	/** The first column of the first row, null if none. */
	protected static String one(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = con().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	protected static Connection con() throws Exception
	{
		return server.connection();
	}

	protected static int contract(String title) throws Exception
	{
		return sql("INSERT INTO contract (title, comment) VALUES (?, ?)", title, "comment of " + title);
	}

	/** A login of module 1; dates as yyyy-MM-dd or null. */
	protected static int login(int cid, int login, String date1, String date2) throws Exception
	{
		return sql("INSERT INTO user_login_1 (cid, login, pswd, date1, date2) VALUES (?, ?, 'secret', ?, ?)", cid, login, date1, date2);
	}
}
