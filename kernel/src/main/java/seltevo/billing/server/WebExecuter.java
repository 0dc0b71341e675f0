/*
 * Serves each web cabinet request on a connection of its own, with the signed-in contract kept in
 * the session attribute clientid between requests. service first tries a sign-in through logIn,
 * which on success redirects to the bare page. Otherwise it picks Login, Menu or a web action by
 * the session and the action parameter, and the action gets the session's contract rather than one
 * named in the request. Errors replace the document through Executer.errorReply. reply then
 * renders the page's template, unless the action already sent its own output.
 */
package seltevo.billing.server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;


import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * /webexecuter, the subscribers' web cabinet. A form with login, password and mid signs in through the ModuleAuth of
 * that module instance (session attribute clientid = the contract); then module and action run
 * seltevo.billing.server.&lt;module&gt;.action.web.Action&lt;action&gt; for that contract. Without a sign-in the page is
 * Login, without an action Menu (both list the module instances). The reply is the HTML of the page's template
 * web/&lt;page&gt;.xsl (where server.xslt points, the request's parameters as its xsl:params), or the XML when there is
 * no such template.
 */
class WebExecuter
    extends HttpServlet
{
    private final Setup setup;

    WebExecuter( Setup setup )
    {
        this.setup = setup;
    }

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp )
        throws IOException
    {
        // The encoding must be set before any parameter is read, or they are decoded with the
        // default charset.
        req.setCharacterEncoding( "UTF-8" );
        // The session is created up front so that logIn can store clientid in it.
        HttpSession ses = req.getSession( true );
        Document doc = XMLUtils.newDocument();
        Element root = (Element)doc.appendChild( doc.createElement( "data" ) );
        // page stays null when there is no action, which marks a sign-in form or the menu.
        String page = req.getParameter( "action" );
        Connection con = null;
        ActionBase action = null;
        try
        {
            con = setup.getDBConnectionFromPool();
            // After a successful sign-in the browser is redirected so a reload does not post the
            // password again; the finally block still closes con. A failed sign-in falls through
            // with the error on root and the Login page.
            if( page == null && req.getParameter( "password" ) != null && logIn( con, req, ses, root ) )
            {
                resp.sendRedirect( "webexecuter" );
                return;
            }
            // The contract comes only from the session, never from a request parameter.
            Integer cid = (Integer)ses.getAttribute( "clientid" );
            if( cid == null || page == null )
            {
                // Signed in with no action gives Menu with all modules; not signed in gives Login
                // listing only modules with a ModuleAuth.
                page = cid == null ? "Login" : "Menu";
                modules( con, root, cid == null );
            }
            else
            {
                String module = req.getParameter( "module" );
                // Web actions live in the action.web package of the module, apart from the
                // operator actions.
                action = BillingServer.Executer.newAction( "seltevo.billing.server." + module + ".action.web.Action" + page );
                // con serves as both connections, and userID keeps its default because no operator
                // is involved.
                action.init( setup, con, con, root, cid, module, Utils.parseInt( req.getParameter( "mid" ), -1 ) );
                action.request = req;
                action.response = resp;
                action.doAction();
            }
        }
        catch( Exception e )
        {
            // page keeps its value, so the page's template is still applied to the error document.
            doc = BillingServer.Executer.errorReply( e );
        }
        finally
        {
            if( action != null )
                action.freeConnection();
            ServerUtils.closeConnection( con );
        }
        // No reply is written when the action committed the response itself or marked the request
        // with contentType "binary".
        if( !resp.isCommitted() && !"binary".equals( req.getAttribute( "contentType" ) ) )
            reply( req, resp, doc, page );
    }

    /**
     * Signs in: the module instance's ModuleAuth finds the login (or alias), whose password is stored plain or as its
     * digest.
     */
    private static boolean logIn( Connection con, HttpServletRequest req, HttpSession ses, Element root )
        throws Exception
    {
        // A missing mid gives -1, no module row is found and the sign-in fails.
        int mid = Utils.parseInt( req.getParameter( "mid" ), -1 );
        ModuleAuth auth = auth( con, mid );
        ModuleUser user = auth == null ? null : auth.findModuleUserByLogin( req.getParameter( "login" ), mid, 0, con );
        String pswd = req.getParameter( "password" );
        // pswd is not null here because service calls logIn only when the password parameter is
        // present.
        if( user != null && (pswd.equals( user.getPassword() ) || Utils.getDigest( pswd ).equals( user.getPassword() )) )
        {
            // A new sign-in replaces the contract of an earlier one.
            ses.setAttribute( "clientid", user.getContractId() );
            return true;
        }
        // A failed attempt also signs out whoever was signed in on this session.
        ses.removeAttribute( "clientid" );
        root.setAttribute( "status", "error" );
        root.setTextContent( "Неверный логин или пароль" );
        return false;
    }

    /** seltevo.billing.server.&lt;name&gt;.ModuleAuth of module instance mid, null when it has none. */
    private static ModuleAuth auth( Connection con, int mid )
        throws Exception
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT name FROM module WHERE id=?" ) )
        {
            ps.setInt( 1, mid );
            ResultSet rs = ps.executeQuery();
            // null also when newInstance returns null, meaning the module has no ModuleAuth class.
            return rs.next() ? (ModuleAuth)Utils.newInstance( "seltevo.billing.server." + rs.getString( 1 ) + ".ModuleAuth", ModuleAuth.class ) : null;
        }
    }

    /** &lt;modules&gt;&lt;item id name title/&gt;: all module instances, or only those one signs in with. */
    private static void modules( Connection con, Element root, boolean withAuth )
        throws Exception
    {
        Element list = XMLUtils.newElement( root, "modules" );
        ResultSet rs = con.createStatement().executeQuery( "SELECT id, name, title FROM module ORDER BY id" );
        while( rs.next() )
        {
            // In the Login list each module costs one more query, and modules one cannot sign in
            // with are left out.
            if( withAuth && auth( con, rs.getInt( 1 ) ) == null )
                continue;
            Element item = XMLUtils.newElement( list, "item" );
            item.setAttribute( "id", rs.getString( 1 ) );
            item.setAttribute( "name", rs.getString( 2 ) );
            item.setAttribute( "title", rs.getString( 3 ) );
        }
    }

    private static void reply( HttpServletRequest req, HttpServletResponse resp, Document doc, String page )
        throws IOException
    {
        String xsl = "web/" + page + ".xsl";
        try
        {
            // The template's presence is checked on the classpath; page is null only when a
            // failure came before a page was chosen, and then raw XML is sent.
            if( page != null && WebExecuter.class.getClassLoader().getResource( "xsl/" + xsl ) != null )
            {
                Map<String, Object> params = new HashMap<String, Object>();
                // Only the first value of each parameter is passed to the template.
                req.getParameterMap().forEach( ( k, v ) -> params.put( k, v[0] ) );
                resp.setContentType( "text/html; charset=UTF-8" );
                XSLManager.getInstance().transform( new DOMSource( doc ), xsl, new StreamResult( resp.getOutputStream() ), params, "UTF-8" );
            }
            else
            {
                resp.setContentType( "text/xml; charset=UTF-8" );
                javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
                t.transform( new DOMSource( doc ), new StreamResult( resp.getOutputStream() ) );
            }
        }
        catch( Exception e )
        {
            // Rendering failures reach the container as an IOException.
            throw new IOException( e );
        }
    }
}
