/*
 * Base for this module's actions: helpers that the concrete actions call on the shared request
 * state (con, conSlave, mid, cid, moduleSetup, userID). It gives access to the login, report and
 * telephony managers, fills report headers, reads a month period from request dates, and lists NAS
 * entries. It also writes login time conditions and builds the SQL filter for call listings.
 * updateLogin runs the full create or edit sequence for a login: password handling, checks,
 * storage, aliases and change events.
 */
package seltevo.billing.server.call.action.base;

import seltevo.billing.common.BGException;
import seltevo.billing.server.admin.eventbus.BillingEventBus;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.call.bean.busevent.LoginChangedEvent;
import seltevo.billing.server.call.bean.event.LoginUpdateEvent;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.script.bean.event.EventProcessor;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.util.PswdGen;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Базовый класс действий модуля
 */
public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
    /**
     * Получить менеджер логинов
     */
    protected LoginManager getLoginManager()
    {
        return LoginManager.getLoginManager( this.module, this.con, this.mid );
    }

    /**
     * Получить утилиты для построения отчетов
     */
    protected ReportUtils getReportUtils()
    {
        // Unlike the other two getters, report utilities are built on conSlave rather than con.
        return ReportUtils.getReportUtils( this.module, this.conSlave, this.mid, this.moduleSetup );
    }

    /**
     * Получить утилиты для учета телефонии
     */
    protected VoiceUtils getVoiceUtils()
    {
        return VoiceUtils.getVoiceUtils( this.module, this.con, this.mid, this.moduleSetup );
    }

    protected void addReportParams( MonthPeriod per, ReportUtils lu, final int lid, Element table )
        throws SQLException
    {
        table.setAttribute( "date1", per.getDate1() );
        table.setAttribute( "date2", per.getDate2() );

        LoginManager loginManager = lu.getLoginManager();
        // The header gets the login title followed directly by its aliases, and only when a login
        // id is given; 0 means no specific login.
        if( lid != 0 )
            table.setAttribute( "login", new StringBuilder( String.valueOf( loginManager.getLoginTitle( lid ) ) ).append( loginManager.getLoginAliases( lid ) ).toString() );

        Contract contract = new ContractManager( this.con ).getContractByID( this.cid );
        table.setAttribute( "contractTitle", contract.getTitle() );
        table.setAttribute( "comment", contract.getComment() );
    }

    protected void addReportParams( MonthPeriod per, ReportUtils lu, final List<Integer> lids, Element table )
        throws SQLException
    {
        table.setAttribute( "date1", per.getDate1() );
        table.setAttribute( "date2", per.getDate2() );

        LoginManager loginManager = lu.getLoginManager();
        StringBuilder sb = new StringBuilder( 20 );

        // Logins are joined as title plus aliases, each followed by "; ". Id 0 is skipped.
        for( Integer lid : lids )
        {
            if( lid != 0 )
            {
                sb.append( loginManager.getLoginTitle( lid ) );
                sb.append( loginManager.getLoginAliases( lid ) );
                sb.append( "; " );
            }
        }

        // The trailing "; " is cut off. With no nonzero ids the attribute is not set at all.
        if( sb.length() > 0 )
        {
            sb.setLength( sb.length() - 2 );
            table.setAttribute( "login", sb.toString() );
        }

        Contract contract = new ContractManager( this.con ).getContractByID( this.cid );
        table.setAttribute( "contractTitle", contract.getTitle() );
        table.setAttribute( "comment", contract.getComment() );
    }

    protected MonthPeriod getMonthPeriod()
    {
        // The default start is the first day of the current month. A clone of it, moved one month
        // forward and one day back, gives the default end, the month's last day; starting in
        // April, 1 April becomes 1 May and then 30 April.
        Calendar now = new GregorianCalendar();
        now.set( Calendar.DAY_OF_MONTH, 1 );
        Calendar date1 = this.getDate( "date1", now );

        now = (Calendar)now.clone();
        now.add( Calendar.MONTH, 1 );
        now.add( Calendar.DAY_OF_MONTH, -1 );
        Calendar date2 = this.getDate( "date2", now );

        MonthPeriod per = new MonthPeriod();
        // Year, month and start day come from date1, and only the day of month is taken from
        // date2, so the period always lies in date1's month.
        per.setData( date1.get( Calendar.YEAR ), date1.get( Calendar.MONTH ) + 1, date1.get( Calendar.DAY_OF_MONTH ),
                     date2.get( Calendar.DAY_OF_MONTH ) );

        return per;
    }

    protected Hashtable<String, String> getPools( int mid )
        throws SQLException
    {
        Hashtable<String, String> poolsTitles = new Hashtable<String, String>();

        PreparedStatement ps;
        String query = "SELECT id, identifier FROM nas WHERE mid=?";

        ps = con.prepareStatement( query );
        ps.setInt( 1, mid );
        ResultSet rs = ps.executeQuery();

        while( rs.next() )
        {
            // Keys are NAS ids and values are identifiers, both read as strings; this query uses
            // the table "nas" with mid as a filter, not a suffixed table.
            poolsTitles.put( rs.getString( 1 ), rs.getString( 2 ) );
        }
        ps.close();

        return poolsTitles;
    }

    /**
     * Добавить в дерево список NAS
     */
    protected void addNASList( Element rootNode, int mid )
        throws SQLException
    {
        Element nas = createElement( rootNode, "nas" );

        // Only entries valid today are listed, those whose start and end dates are each empty or
        // include the current date, ordered by identifier, and labelled "identifier [ comment ]".
        String query = new StringBuilder( "SELECT id, concat( identifier, ' [ ',  comment, ' ]' ) FROM nas_" ).append( mid ).
            append( " WHERE ( isNull(date1) OR date1<=CURDATE() ) " ).
            append( "AND ( isNull(date2) OR date2>=CURDATE() ) ORDER BY identifier" ).
            toString();

        PreparedStatement ps = this.con.prepareStatement( query );

        ResultSet rs = ps.executeQuery();

        while( rs.next() )
        {
            addListItem( nas, rs.getString( 1 ), rs.getString( 2 ) );
        }

        rs.close();
        ps.close();
    }

    protected void insertLimitCondition( String id, String tc )
        throws SQLException
    {
        // Nothing is written for a null id or a null or empty condition string.
        if( id != null && tc != null && tc.length() != 0 )
        {
            String query = new StringBuilder( "INSERT INTO user_login_condition_" ).append( this.mid ).append( " VALUES ( ?, ?, ?, ?, ? )" ).toString();
            PreparedStatement ps = con.prepareStatement( query );

            ps.setString( 1, id );

            Hashtable<String, String> copy = new Hashtable<String, String>();

            // The string holds "-"-separated conditions, each with four "_"-separated integers
            // bound as hour, weekday, day of month and month. For example "10_1_0_0-11_1_0_0"
            // inserts two rows.
            StringTokenizer tt = new StringTokenizer( tc, "-" );
            while( tt.hasMoreTokens() )
            {
                String ss = tt.nextToken();

                // A condition string already inserted is skipped, so "10_1_0_0-10_1_0_0" writes
                // one row. Only successful inserts are remembered.
                if( copy.containsKey( ss ) )
                {
                    continue;
                }

                StringTokenizer st = new StringTokenizer( ss, "_" );
                String hh = st.hasMoreTokens() ? st.nextToken() : null;
                String dw = st.hasMoreTokens() ? st.nextToken() : null;
                String dm = st.hasMoreTokens() ? st.nextToken() : null;
                String mm = st.hasMoreTokens() ? st.nextToken() : null;

                // A missing or non-numeric part makes parseInt throw. The exception is printed and
                // the loop goes on with the next condition.
                try
                {
                    ps.setInt( 2, Integer.parseInt( hh ) );
                    ps.setInt( 3, Integer.parseInt( dw ) );
                    ps.setInt( 4, Integer.parseInt( dm ) );
                    ps.setInt( 5, Integer.parseInt( mm ) );
                    ps.executeUpdate();

                    copy.put( ss, "" );
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
            ps.close();
        }
    }

    /**
     * Получить SQL-условие фильтра звонков по переданным параметрам.
     */
    protected String getVoice_VoipFilter()
    {
        return getVoice_VoipFilter( true );
    }

    /**
     * Получить SQL-условие фильтра звонков по переданным параметрам.
     */
    protected String getVoice_VoipFilter( boolean withNoFree )
    {
        String mask = getParameter( "mask", null );

        int type = getIntParameter( "direct", -1 );
        int dest = getIntParameter( "dest", -1 );

        StringBuffer buf = new StringBuffer();

        // A leading ">" filters on the called number. A leading "<" or no prefix filters on the
        // calling number, and the prefix character is dropped from the pattern; ">^7495" gives "
        // AND to_number REGEXP '^7495' ".
        if( mask != null && mask.length() > 0 )
        {
            if( mask.charAt( 0 ) == '>' )
            {
                buf.append( " AND to_number REGEXP '" );
                // The pattern is escaped before it is placed inside the quoted SQL string.
                buf.append( escapeSqlLiteral( mask.substring( 1 ) ) );
            }
            else
            {
                buf.append( " AND from_number REGEXP '" );
                buf.append( escapeSqlLiteral( mask.charAt( 0 ) == '<' ? mask.substring( 1 ) : mask ) );
            }
            buf.append( "' " );
        }

        // Other direction values, including the default -1, add no type condition.
        if( type == 1 || type == 2 )
            buf.append( new StringBuilder( " AND type=" ).append( type ).toString() );

        if( dest > 0 )
            buf.append( new StringBuilder( " AND dest_code=" ).append( dest ).toString() );

        int nofree = getIntParameter( "nofree", -1 );
        int noZeroTime = getIntParameter( "noZeroTime", -1 );

        // Excluding zero-cost calls depends on both the caller's flag and the "nofree" parameter;
        // the no-argument overload passes true.
        if( withNoFree && nofree > 0 )
            buf.append( " AND session_cost!=0 " );

        if( noZeroTime > 0 )
            buf.append( " AND session_time!=0 " );

        return buf.toString();
    }

    /**
     * Экранировать значение для вставки внутрь SQL-строки в одинарных кавычках.
     */
    private static String escapeSqlLiteral( String value )
    {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return value.replace( "\\", "\\\\" ).replace( "'", "\\'" );
    }

    /**
     * Обновить данные логина
     */
    protected void updateLogin( Login login, LoginManager loginManager )
        throws BGException
    {
        String alias = this.getParameter( "alias" );
        // A new login, id 0, with no password gets an empty one before the checks below.
        if( login.getId() == 0 && login.getPswd() == null )
            login.setPswd( "" );

        // When the period check fails, the method returns without changes or an exception.
        if( !this.checkPeriod() )
            return;

        final String updateAuto = this.getParameter( "set_pswd" );

        if( this.notBlankString( updateAuto ) )
        {
            login.setPswd( PswdGen.generatePasswordRTU( this.moduleSetup.getPasswordLengthAuto(), this.moduleSetup.getPasswordChars() ) );
        }

        // Negative ids are rejected here, so the insert branch below runs only for id 0.
        if( login.getId() < 0 || this.mid < 0 || this.cid < 0 || alias == null )
            throw new BGIllegalArgumentException();

        if( login.getPswd() != null )
        {
            String error = this.checkPassword( this.moduleSetup, login.getPswd(), login.getPswd() );

            if( error != null )
                throw new BGException( error );
        }

        // Aliases are split on spaces into a set, so repeated aliases collapse to one.
        Set<String> aliases = new HashSet<String>();
        StringTokenizer st = new StringTokenizer( alias, " " );
        while( st.hasMoreTokens() )
            aliases.add( st.nextToken().trim() );

        String error = loginManager.checkAliases( login, aliases );

        if( error != null )
            throw new BGException( error );

        if( login.getId() <= 0 )
        {
            String checkResult = null;

            // Before a new login is added, the manager must report that one is available under the
            // module settings; any non-null result is the error text.
            if( ( checkResult = loginManager.checkLoginAvailable( this.moduleSetup ) ) != null )
                throw new BGException( checkResult );

            // The returned login replaces the local one, and its id is used for aliases and both
            // events below.
            login = loginManager.addLogin( login, this.moduleSetup );
        }
        else
        {
            error = loginManager.checkLogin( login );

            if( error != null )
                throw new BGException( error );

            loginManager.updateLogin( login );

            // On edit the password is stored separately, and only when one was supplied or
            // generated.
            if( login.getPswd() != null )
                loginManager.updatePassword( login.getId(), login.getPswd(), this.userID );
        }

        loginManager.updateAliases( login.getId(), aliases );

        // Events are raised only after the login and its aliases are stored: a script event with
        // the full login, and a bus event with its id, dates and status.
        EventProcessor.getProcessor().addEvent( new LoginUpdateEvent( this.userID, this.mid, login ) );
        BillingEventBus.publish( new LoginChangedEvent( this.mid, login.getId(), login.getDate1(), login.getDate2(), login.getStatus() ) );
    }
}
