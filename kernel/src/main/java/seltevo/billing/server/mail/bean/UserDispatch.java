package seltevo.billing.server.mail.bean;

import seltevo.billing.server.util.MailMsg;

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

    public boolean needSend( Logger log, Setup setup, Calendar time )
    {
        boolean send = status == 0 && !mailList.isBlank();
        if( send )
            log.info( "Dispatch " + id + " \"" + title + "\" to " + mailList );
        return send;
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
