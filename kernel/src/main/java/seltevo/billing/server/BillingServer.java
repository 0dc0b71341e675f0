/*
 * Starts the billing server and routes each HTTP request to a module action. start first fills the
 * static modules map from the module table, then puts the operator servlet, the web cabinet
 * servlet and the template folder on one Jetty context and starts it. Only after that does the
 * port exist, so server.xslt gets its default then, and the dispatch scheduler starts last. For
 * each call Executer checks the operator's login and password, builds the action class by
 * reflection, picks its connections, runs it and writes the &lt;data&gt; document as XML.
 * WebExecuter reuses errorReply and newAction from Executer.
 */
package seltevo.billing.server;

import seltevo.billing.common.BGException;
import seltevo.billing.server.mail.DispatchScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The server program: started with the path of its settings file, it serves on http.port
 * /executer (the operators' API), /webexecuter (the subscribers' web cabinet) and /bgbilling/xsl/ (the XSL templates
 * of the classpath folder xsl/), and sends the stored dispatches (DispatchScheduler).
 */
public class BillingServer
{
    private static final Logger log = Logger.getLogger( BillingServer.class );
    /** The module instances by mid: seltevo.billing.server.&lt;name&gt;.Module of each row of table module. */
    private static final Map<Integer, ModuleBase> modules = new TreeMap<Integer, ModuleBase>();

    private final Server server;
    private final DispatchScheduler scheduler;

    /**
     * Only start builds an instance, so the server it holds is already running.
     */
    private BillingServer( Server server, DispatchScheduler scheduler )
    {
        this.server = server;
        this.scheduler = scheduler;
    }

    public static void main( String[] args )
        throws Exception
    {
        // The settings path is the first argument, and none throws ArrayIndexOutOfBoundsException;
        // join keeps the main thread waiting until Jetty stops.
        start( new Setup( args[0] ) ).server.join();
    }

    /**
     * Starts the server; http.port 0 takes a free port (getPort). server.xslt defaults to this server's
     * /bgbilling/xsl/.
     */
    public static BillingServer start( Setup setup )
        throws Exception
    {
        // Basic console logging is set up only when no appender exists yet, so a log4j
        // configuration that was already loaded stays.
        if( !Logger.getRootLogger().getAllAppenders().hasMoreElements() )
            BasicConfigurator.configure();
        Setup.setSetup( setup );
        // The modules are loaded before the server starts, so a failing load throws out of start
        // and no request is served with a half-filled map.
        loadModules( setup );
        // SESSIONS turns on HTTP sessions, which WebExecuter needs to keep the signed-in contract
        // in clientid.
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        context.addServlet( new ServletHolder( new Executer( setup ) ), "/executer" );
        context.addServlet( new ServletHolder( new WebExecuter( setup ) ), "/webexecuter" );
        context.addServlet( new ServletHolder( new XslFolder() ), "/bgbilling/xsl/*" );
        // Server(int) opens one ServerConnector on that port; 0 lets the system choose one.
        Server server = new Server( setup.getInt( "http.port", 8080 ) );
        server.setHandler( context );
        server.start();
        BillingServer result = new BillingServer( server, new DispatchScheduler( setup ) );
        if( setup.get( "server.xslt", null ) == null )
            setup.set( "server.xslt", "http://127.0.0.1:" + result.getPort() + "/bgbilling/xsl/" );
        result.scheduler.start();
        log.info( "Billing server on port " + result.getPort() );
        return result;
    }

    public static Map<Integer, ModuleBase> getModules()
    {
        return modules;
    }

    /**
     * Creates and inits the Module of each module row, on a connection kept for the modules.
     */
    private static void loadModules( Setup setup )
        throws Exception
    {
        // Clearing drops modules left by an earlier start in the same JVM, since the map is
        // static.
        modules.clear();
        // This connection is not closed here, because every module keeps it as its con through
        // init.
        Connection con = setup.getDBConnectionFromPool();
        ResultSet rs = con.createStatement().executeQuery( "SELECT id, name FROM module" );
        while( rs.next() )
        {
            // For a row named contract the class is seltevo.billing.server.contract.Module; a null
            // result skips the row with a warning.
            ModuleBase module = (ModuleBase)Utils.newInstance( "seltevo.billing.server." + rs.getString( 2 ) + ".Module", ModuleBase.class );
            if( module == null )
            {
                log.warn( "No server module for " + rs.getString( 2 ) + " (mid " + rs.getInt( 1 ) + ")" );
                continue;
            }
            // init runs before the module is put into the map, so it is never listed before it is
            // inited.
            module.init( con );
            modules.put( rs.getInt( 1 ), module );
        }
    }

    public int getPort()
    {
        // Reads the first connector, the one Server(int) created; before start there is no bound
        // port to read.
        return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    public void stop()
        throws Exception
    {
        // The scheduler stops first, then Jetty stops taking requests.
        scheduler.stop();
        server.stop();
    }

    /**
     * Runs seltevo.billing.server.&lt;module&gt;.action.Action&lt;action&gt; for the operator user/pswd and
     * replies &lt;data status="ok"&gt;...&lt;/data&gt;, or &lt;data status="error"&gt;message&lt;/data&gt;.
     */
    static class Executer
        extends HttpServlet
    {
        private final Setup setup;

        Executer( Setup setup )
        {
            this.setup = setup;
        }

        @Override
        protected void service( HttpServletRequest req, HttpServletResponse resp )
            throws IOException
        {
            // The encoding must be set before any parameter is read, or the parameters are decoded
            // with the container's default charset.
            req.setCharacterEncoding( "UTF-8" );
            Document doc = XMLUtils.newDocument();
            Element root = (Element)doc.appendChild( doc.createElement( "data" ) );
            Connection con = null;
            ActionBase action = null;
            try
            {
                con = setup.getDBConnectionFromPool();
                // Each call signs in again with no session, matching the login and the digest of
                // the given password against the user table.
                PreparedStatement ps = con.prepareStatement( "SELECT id, name FROM user WHERE login=? AND pswd=?" );
                ps.setString( 1, req.getParameter( "user" ) );
                ps.setString( 2, Utils.getDigest( Utils.maskNull( req.getParameter( "pswd" ) ) ) );
                ResultSet rs = ps.executeQuery();
                // A BGException carries its message into the error reply and is not logged.
                if( !rs.next() )
                    throw new BGException( "Неверный логин или пароль" );
                String module = req.getParameter( "module" );
                // module=contract and action=PaymentTypeList give
                // seltevo.billing.server.contract.action.ActionPaymentTypeList.
                action = newAction( "seltevo.billing.server." + module + ".action.Action" + req.getParameter( "action" ) );
                ActionConType conType = action.getClass().getAnnotation( ActionConType.class );
                // The slave connection is used only when the action is annotated 2 and
                // db.slave.url is set; otherwise conSlave is the same connection as con.
                boolean slave = conType != null && conType.value() == 2 && setup.get( "db.slave.url", null ) != null;
                // cid and mid are -1 when the request lacks them.
                action.init( setup, con, slave ? setup.getDBTrashOrSlaveConnectionFromPool( null ) : con, root,
                             Utils.parseInt( req.getParameter( "cid" ), -1 ), module, Utils.parseInt( req.getParameter( "mid" ), -1 ) );
                // The operator's id and name are set after init, which does not touch them.
                action.userID = rs.getInt( 1 );
                action.userName = rs.getString( 2 );
                action.request = req;
                action.response = resp;
                action.doAction();
                // A status the action set itself, such as error, is kept; otherwise it becomes ok.
                if( !root.hasAttribute( "status" ) )
                    root.setAttribute( "status", "ok" );
            }
            catch( Exception e )
            {
                // A failure replaces the whole document, so anything the action had already added
                // is dropped.
                doc = errorReply( e );
            }
            finally
            {
                // freeConnection closes con and, when it differs, the slave connection.
                if( action != null )
                    action.freeConnection();
                // This also releases the connection when the failure came before an action
                // existed.
                ServerUtils.closeConnection( con );
            }
            resp.setContentType( "text/xml; charset=UTF-8" );
            try
            {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
                t.transform( new DOMSource( doc ), new StreamResult( resp.getOutputStream() ) );
            }
            catch( Exception e )
            {
                // A serialization failure reaches the container as an IOException, after the
                // content type was already set.
                throw new IOException( e );
            }
        }

        /**
         * &lt;data status="error"&gt;message&lt;/data&gt;; an exception other than a BGException is logged.
         */
        static Document errorReply( Exception e )
        {
            if( !(e instanceof BGException) )
                log.error( e.getMessage(), e );
            Document doc = XMLUtils.newDocument();
            Element root = (Element)doc.appendChild( doc.createElement( "data" ) );
            root.setAttribute( "status", "error" );
            // When the exception has no message its toString is sent, for example
            // java.lang.NullPointerException.
            root.setTextContent( e.getMessage() != null ? e.getMessage() : e.toString() );
            return doc;
        }

        static ActionBase newAction( String className )
            throws Exception
        {
            Class<?> c;
            try
            {
                c = Class.forName( className );
            }
            catch( ClassNotFoundException e )
            {
                // A missing class becomes Object, so the one check below answers it with the same
                // "not found" error.
                c = Object.class;
            }
            // Only concrete subclasses of ActionBase are instantiated from the class name taken
            // from the request.
            if( !ActionBase.class.isAssignableFrom( c ) || Modifier.isAbstract( c.getModifiers() ) )
                throw new BGException( "Действие не найдено: " + className );
            // The action needs a public no-argument constructor; without one the error reply is
            // logged.
            return (ActionBase)c.getDeclaredConstructor().newInstance();
        }
    }

    static class XslFolder
        extends HttpServlet
    {
        @Override
        protected void doGet( HttpServletRequest req, HttpServletResponse resp )
            throws IOException
        {
            // /bgbilling/xsl/web/Login.xsl is looked up as the classpath resource
            // xsl/web/Login.xsl.
            URL url = getClass().getClassLoader().getResource( "xsl" + req.getPathInfo() );
            if( url == null )
            {
                resp.sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
            resp.setContentType( "text/xml" );
            try( InputStream in = url.openStream() )
            {
                // The resource is copied to the reply unchanged and the stream is closed by the
                // try block.
                in.transferTo( resp.getOutputStream() );
            }
        }
    }
}
