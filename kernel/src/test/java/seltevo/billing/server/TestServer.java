package seltevo.billing.server;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * The server for the tests (one per JVM): database billing_test (or -Dtest.db) made afresh from the repository's sql/*.sql,
 * and BillingServer on a free port against it.
 */
public class TestServer
{
    private static final String DB = "jdbc:mysql://127.0.0.1:3306/";
    /** The test database; -Dtest.db=... gives parallel runs their own. */
    private static final String NAME = System.getProperty( "test.db", "billing_test" );
    /**
     * Created lazily by get and never reset, so all tests of a run share one database state.
     */
    private static TestServer instance;

    private final File root;
    private final Setup setup;
    private final BillingServer server;
    /**
     * The single connection handed out by connection and also used by runSql; it is reopened from
     * the pool after being closed.
     */
    private Connection con;

    private TestServer()
        throws Exception
    {
        File dir = new File( System.getProperty( "user.dir" ) ).getAbsoluteFile();
        // Walks up from the working directory to the first directory that contains sql, so tests
        // can start from any directory below the repository root.
        while( !new File( dir, "sql" ).isDirectory() )
            dir = dir.getParentFile();
        root = dir;
        try( Connection c = DriverManager.getConnection( DB, "billing", "billing" ); Statement st = c.createStatement() )
        {
            // Dropping the database first means every run starts from a database built only by the
            // scripts.
            st.executeUpdate( "DROP DATABASE IF EXISTS " + NAME );
            st.executeUpdate( "CREATE DATABASE " + NAME + " CHARACTER SET utf8mb4" );
        }
        Properties props = new Properties();
        props.setProperty( "db.url", DB + NAME + "?characterEncoding=UTF-8" );
        props.setProperty( "db.user", "billing" );
        props.setProperty( "db.pswd", "billing" );
        // Port 0 is configured, and the URLs are built from the port read back through
        // server.getPort.
        props.setProperty( "http.port", "0" );
        setup = new Setup( props );
        File[] files = new File( root, "sql" ).listFiles( ( d, name ) -> name.endsWith( ".sql" ) );
        // listFiles guarantees no order, so the names are sorted; a script then always runs after
        // the scripts whose names sort before it.
        Arrays.sort( files );
        for( File f : files )
            runSql( Files.readString( f.toPath() ) );
        server = BillingServer.start( setup );
    }

    public static synchronized TestServer get()
        throws Exception
    {
        if( instance == null )
            instance = new TestServer();
        return instance;
    }

    public Setup setup()
    {
        return setup;
    }

    public String executerUrl()
    {
        return "http://127.0.0.1:" + server.getPort() + "/executer";
    }

    public String webUrl()
    {
        return "http://127.0.0.1:" + server.getPort() + "/webexecuter";
    }

    /**
     * A connection to billing_test, the same one each time (do not close it).
     */
    public synchronized Connection connection()
        throws SQLException
    {
        // isClosed covers a test that closed the shared connection; the next call gets a new one
        // from the pool.
        if( con == null || con.isClosed() )
            con = setup.getDBConnectionFromPool();
        return con;
    }

    /**
     * Calls /executer as admin with module, action and the given name, value, name, value ... parameters.
     */
    public Document call( String module, String action, String... nameValuePairs )
        throws Exception
    {
        StringBuilder form = new StringBuilder( "user=admin&pswd=admin&module=" + module + "&action=" + action );
        // Arguments are read two at a time, and an odd trailing name is ignored. Only the values
        // are URL-encoded, so names must be plain text.
        for( int i = 0; i + 1 < nameValuePairs.length; i += 2 )
            form.append( '&' ).append( nameValuePairs[i] ).append( '=' ).append( URLEncoder.encode( nameValuePairs[i + 1], StandardCharsets.UTF_8 ) );
        HttpURLConnection http = (HttpURLConnection)new URL( executerUrl() ).openConnection();
        http.setDoOutput( true );
        http.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
        try( OutputStream out = http.getOutputStream() )
        {
            out.write( form.toString().getBytes( StandardCharsets.UTF_8 ) );
        }
        try( InputStream in = http.getInputStream() )
        {
            // An HTTP error status makes getInputStream throw an IOException instead of returning
            // the reply body.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
        }
    }

    /**
     * The monthly tables of sql/monthly.sql.tmpl for module mid and month yyyyMM.
     */
    public void createMonthlyTables( int mid, String yyyyMM )
        throws Exception
    {
        // The placeholders @mid@ and @ym@ are replaced as plain text; for example, mid 1 and a
        // yyyyMM month name that module's tables for that month.
        runSql( Files.readString( new File( root, "sql/monthly.sql.tmpl" ).toPath() ).replace( "@mid@", String.valueOf( mid ) ).replace( "@ym@", yyyyMM ) );
    }

    /**
     * Runs the statements of a script: each ends with ';' at a line end; lines starting with -- are skipped.
     */
    private void runSql( String script )
        throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        try( Statement st = connection().createStatement() )
        {
            for( String line : script.split( "\r?\n" ) )
            {
                // Only whole comment lines are dropped; a -- comment written after a statement on
                // the same line stays in the text.
                if( line.trim().startsWith( "--" ) )
                    continue;
                sql.append( line ).append( '\n' );
                if( line.trim().endsWith( ";" ) )
                {
                    // Everything gathered up to the last ';' is sent as one statement, so a
                    // statement may span several lines; a ';' that is not at a line end does not
                    // end a statement.
                    st.execute( sql.substring( 0, sql.lastIndexOf( ";" ) ) );
                    // The buffer is cleared so the next statement starts empty; lines after the
                    // last ';' line are collected but not run.
                    sql.setLength( 0 );
                }
            }
        }
    }
}
