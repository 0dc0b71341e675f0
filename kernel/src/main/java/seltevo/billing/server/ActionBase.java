package seltevo.billing.server;

import seltevo.billing.common.BGException;
import seltevo.billing.common.IPUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;

/**
 * An action of a module: the request it answers, the module instance, contract and operator it acts for,
 * its connections, and the reply document under rootNode (&lt;data&gt;). Dates on the wire are dd.MM.yyyy.
 */
public abstract class ActionBase
{
    private static final String DATE = "dd.MM.yyyy";

    protected Setup setup;
    protected Connection con;
    protected Connection conSlave;
    protected int mid = -1;
    protected int cid = -1;
    protected String module;
    protected ModuleSetup moduleSetup;
    protected Integer userID = 0;
    protected String userName;
    protected Element rootNode;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected Map<String, Object> dataMap = new HashMap<String, Object>();
    protected Logger log = Logger.getLogger( getClass() );

    public abstract void doAction()
        throws SQLException, BGException;

    /**
     * Readies the action to run outside a request, on a connection of its own (freeConnection closes it).
     */
    public void init( Setup setup, Element rootNode, int cid, String module, int mid )
        throws SQLException
    {
        Connection c = setup.getDBConnectionFromPool();
        init( setup, c, c, rootNode, cid, module, mid );
    }

    void init( Setup setup, Connection con, Connection conSlave, Element rootNode, int cid, String module, int mid )
        throws SQLException
    {
        this.setup = setup;
        this.con = con;
        this.conSlave = conSlave;
        this.rootNode = rootNode;
        this.cid = cid;
        this.module = module;
        this.mid = mid;
        this.moduleSetup = ModuleSetup.load( con, mid );
    }

    public void freeConnection()
    {
        ServerUtils.closeConnection( conSlave == con ? new Connection[] { con } : new Connection[] { con, conSlave } );
    }

    protected String getParameter( String name )
    {
        return request == null ? null : request.getParameter( name );
    }

    protected String getParameter( String name, String def )
    {
        String value = getParameter( name );
        return value == null ? def : value;
    }

    protected int getIntParameter( String name, int def )
    {
        return Utils.parseInt( getParameter( name ), def );
    }

    protected Date getDateParameter( String name )
    {
        return getDateParameter( name, DATE, null );
    }

    protected Date getDateParameter( String name, Date def )
    {
        return getDateParameter( name, DATE, def );
    }

    protected Date getDateParameter( String name, String pattern, Date def )
    {
        Calendar date = TimeUtils.parseCalendar( getParameter( name ), pattern );
        return date == null ? def : date.getTime();
    }

    protected Calendar getDate( String name, Calendar def )
    {
        Calendar date = TimeUtils.parseCalendar( getParameter( name ), DATE );
        return date == null ? def : date;
    }

    /**
     * Days day1 (1) to day2 (the last) of month (this one, counted from 1) of year (this one).
     */
    protected MonthPeriod getPeriodByYearsAndDays()
    {
        Calendar now = new GregorianCalendar();
        MonthPeriod per = new MonthPeriod();
        per.setData( getIntParameter( "year", now.get( Calendar.YEAR ) ), getIntParameter( "month", now.get( Calendar.MONTH ) + 1 ),
                     getIntParameter( "day1", 1 ), getIntParameter( "day2", 31 ) );
        return per;
    }

    /**
     * The page the request asks for: pageIndex (1), pageSize (25).
     */
    protected Page getPage()
    {
        Page page = new Page();
        page.setPageIndex( getIntParameter( "pageIndex", 1 ) );
        page.setPageSize( getIntParameter( "pageSize", 25 ) );
        return page;
    }

    protected void setPageAttribute( Element el, Page page )
    {
        el.setAttribute( "pageIndex", String.valueOf( page.getPageIndex() ) );
        el.setAttribute( "pageSize", String.valueOf( page.getPageSize() ) );
        el.setAttribute( "pageCount", String.valueOf( page.getPageCount() ) );
        el.setAttribute( "allRecord", String.valueOf( page.getRecordCount() ) );
    }

    protected Element createElement( Element parent, String name )
    {
        return XMLUtils.newElement( parent, name );
    }

    protected void createTextNode( Element parent, String text )
    {
        parent.appendChild( parent.getOwnerDocument().createTextNode( text ) );
    }

    protected void addListItem( Element list, String id, String title )
    {
        Element item = createElement( list, "item" );
        item.setAttribute( "id", id );
        item.setAttribute( "title", title );
    }

    protected void addListItem( Element list, int id, String title )
    {
        addListItem( list, String.valueOf( id ), title );
    }

    /**
     * An item of list for each row (id, title) of the query with these parameters.
     */
    protected void addListItems( Element list, String query, Object... params )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            for( int i = 0; i < params.length; i++ )
                ps.setObject( i + 1, params[i] );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
                addListItem( list, rs.getString( 1 ), rs.getString( 2 ) );
        }
    }

    protected void addReport( String title, String className, String id )
    {
        Element report = createElement( rootNode, "report" );
        report.setAttribute( "id", id );
        report.setAttribute( "title", title );
        report.setAttribute( "class", className );
    }

    /**
     * Each line of text as a &lt;row&gt; element holding it.
     */
    protected void stringToLines( Element parent, String text )
    {
        if( text != null && !text.isEmpty() )
            for( String line : text.split( "\r?\n", -1 ) )
                createTextNode( createElement( parent, "row" ), line );
    }

    protected String convertIpToString( long ip )
    {
        return IPUtils.convertLongIpToString( ip );
    }

    protected String formatDate( Date date )
    {
        return TimeUtils.format( date, DATE );
    }

    protected String formatFullDate( Timestamp ts )
    {
        return TimeUtils.formatFullDate( ts );
    }

    protected java.sql.Date convertDateToSQL( Date date )
    {
        return TimeUtils.convertDateToSqlDate( date );
    }

    /**
     * The items of s between delim, empty ones kept but trailing ones dropped: "a,,b," gives [a, "", b].
     */
    protected Vector<String> parseString( String s, String delim )
    {
        return s == null || s.isEmpty() ? new Vector<String>() : new Vector<String>( Arrays.asList( s.split( Pattern.quote( delim ) ) ) );
    }

    protected boolean notBlankString( String s )
    {
        return Utils.notBlankString( s );
    }

    protected boolean isBlankString( String s )
    {
        return Utils.isBlankString( s );
    }

    /**
     * The error text for a new password given twice, null when it is fine: both the same and at least as long
     * as the module setting password.length.min (0).
     */
    protected String checkPassword( ModuleSetup setup, String pswd1, String pswd2 )
    {
        if( pswd1 == null || !pswd1.equals( pswd2 ) )
            return "Пароли не совпадают.";
        int min = setup.getInt( "password.length.min", 0 );
        return pswd1.length() < min ? "Пароль короче " + min + " символов." : null;
    }

    /**
     * False, with the error in the reply, when the request's period date1..date2 ends before it starts.
     */
    protected boolean checkPeriod()
    {
        Date date1 = getDateParameter( "date1" ), date2 = getDateParameter( "date2" );
        if( date1 == null || date2 == null || !date2.before( date1 ) )
            return true;
        rootNode.setAttribute( "status", "error" );
        createTextNode( rootNode, "Дата окончания периода раньше даты начала." );
        return false;
    }

    /**
     * Dates are checked against the closed period when the server setting closed.date (dd.MM.yyyy, its last
     * day) is set.
     */
    protected boolean isDateCheckingEnabled( String actionName )
    {
        return TimeUtils.parseCalendar( setup.get( "closed.date", null ), DATE ) != null;
    }

    /**
     * True when no given date falls in the closed period.
     */
    protected boolean checkDatesByClosedDate( Date date1, Date date2 )
    {
        Calendar closed = TimeUtils.parseCalendar( setup.get( "closed.date", null ), DATE );
        return closed == null || (date1 == null || TimeUtils.dateBefore( closed.getTime(), date1 ))
                                 && (date2 == null || TimeUtils.dateBefore( closed.getTime(), date2 ));
    }

    /**
     * A web action's page: its data for the XSL template in the reply, and dataMap as the request's attributes.
     */
    protected void setData()
    {
        setDataForXslt();
        setDataToRequest();
        if( request != null )
            dataMap.forEach( request::setAttribute );
    }

    /**
     * Adds the data of a web action's page to the reply.
     */
    protected void setDataForXslt()
    {
    }

    /**
     * Puts the data of a web action's page into dataMap.
     */
    protected void setDataToRequest()
    {
    }

    protected void setWebErrorMessage( String message )
    {
        rootNode.setAttribute( "status", "error" );
        createTextNode( rootNode, message );
    }

    protected HttpServletResponse getResponse()
    {
        return response;
    }

    /**
     * Logs a password change of login lid by uid: 0 the server or an admin, -1 the subscriber, &gt;0 an operator.
     */
    protected void updatePasswordLog( int uid, int lid )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO log_login_pswd (dt, uid, lid, mid) VALUES (NOW(), ?, ?, ?)" ) )
        {
            ps.setInt( 1, uid );
            ps.setInt( 2, lid );
            ps.setInt( 3, mid );
            ps.executeUpdate();
        }
    }
}
