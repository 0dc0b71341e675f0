/*
 * Builds and sends one HTML mail per call through JavaMail. The SMTP host, port, sender and
 * charset are read from Setup on every call, so changed settings apply to the next message.
 */
package seltevo.billing.server.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Sends mail through the SMTP server of the settings mail.smtp.host/mail.smtp.port, from mail.from,
 * in mail.encoding.
 */
public class MailMsg
{
    private final Setup setup;

    public MailMsg( Setup setup )
    {
        this.setup = setup;
    }

    /**
     * An HTML message to the addresses of to, separated by ',' or ';'.
     */
    public void sendMessage( String to, String subject, String html )
        throws MessagingException
    {
        // Each message gets a fresh session. Without settings, the host defaults to the loopback
        // address, the port to 25 and the charset to KOI8-R.
        Properties props = new Properties();
        props.put( "mail.smtp.host", setup.get( "mail.smtp.host", "127.0.0.1" ) );
        props.put( "mail.smtp.port", setup.get( "mail.smtp.port", "25" ) );
        String encoding = setup.get( "mail.encoding", "KOI8-R" );
        MimeMessage msg = new MimeMessage( Session.getInstance( props ) );
        msg.setFrom( new InternetAddress( setup.get( "mail.from", "billing@localhost" ) ) );
        // Semicolons become commas so that either separator works; for example, two addresses
        // joined by ';' give two recipients. A malformed address throws AddressException.
        msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse( to.replace( ';', ',' ) ) );
        msg.setSubject( subject, encoding );
        msg.setText( html, encoding, "html" );
        Transport.send( msg );
    }
}
