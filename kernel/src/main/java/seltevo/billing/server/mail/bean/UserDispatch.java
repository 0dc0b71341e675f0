package seltevo.billing.server.mail.bean;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.util.MailMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * A subscriber's dispatch (table user_dispatch): a report of type dispatchReference mailed to mailList.
 * Status 0 is active. The subclass keeps its own settings in params.
 */
public class UserDispatch
{
    protected Reference dispatchReference;
    int id;
    int contractID;
    int dispatchType;
    int status;
    String title = "";
    String mailList = "";
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void setParam( String key, String value )
    {
        params.put( key, value );
    }

    public String getParam( String key, String def )
    {
        return params.getOrDefault( key, def );
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public void addInfo( Element e )
    {
        e.setAttribute( "title", title );
        e.setAttribute( "mails", mailList );
        e.setAttribute( "status", String.valueOf( status ) );
    }

    /**
     * True for an active dispatch with addresses that has not gone out on the day of time; that day is then
     * stored as its last sending, so it goes out at most once a day.
     */
    public boolean needSend( Logger log, Setup setup, Calendar time )
    {
        if( status != 0 || mailList.isBlank() )
            return false;
        java.sql.Date day = TimeUtils.convertDateToSqlDate( time.getTime() );
        try( Connection con = setup.getDBConnectionFromPool();
             PreparedStatement ps = con.prepareStatement( "UPDATE user_dispatch SET last_send=? WHERE id=? AND (last_send IS NULL OR last_send<?)" ) )
        {
            ps.setDate( 1, day );
            ps.setInt( 2, id );
            ps.setDate( 3, day );
            if( ps.executeUpdate() == 0 )
                return false;
        }
        catch( SQLException e )
        {
            log.error( e.getMessage(), e );
            return false;
        }
        log.info( "Dispatch " + id + " \"" + title + "\" to " + mailList );
        return true;
    }

    /**
     * Mails the report when the dispatch is due at time; each type of dispatch does it its own way.
     */
    public void send( Logger log, Setup setup, Calendar time )
    {
    }

    public void sendMessage( MailMsg msg, String body )
        throws MessagingException
    {
        msg.sendMessage( mailList, title, body );
    }

    public int getContractID()
    {
        return contractID;
    }

    public void setContractID( int contractID )
    {
        this.contractID = contractID;
    }

    public void setDispatchType( int dispatchType )
    {
        this.dispatchType = dispatchType;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void setMailList( String mailList )
    {
        this.mailList = mailList;
    }

    /**
     * A dispatch type (table dispatch_reference): the module instance whose report it mails.
     */
    public static class Reference
    {
        private final String module;
        private final int moduleID;

        Reference( String module, int moduleID )
        {
            this.module = module;
            this.moduleID = moduleID;
        }

        public String getModule()
        {
            return module;
        }

        public int getModuleID()
        {
            return moduleID;
        }
    }
}
