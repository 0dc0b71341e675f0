package seltevo.billing.server.mail;

import java.sql.Connection;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The base of a module's mail reports: the connection they read from and the document they build.
 */
public class DefaultMailReport
{
    protected Connection con;
    protected Document doc = XMLUtils.newDocument();

    protected String formatSessionTime( int seconds )
    {
        return ServerUtils.formatSessionTime( seconds );
    }

    protected String formatSessionCost( float cost )
    {
        return Utils.formatCost( cost );
    }
}
