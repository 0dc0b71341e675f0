package seltevo.billing.server.mail;

import java.util.Calendar;

/**
 * A module's reports that can be mailed: their ids, the formats, and the sending of one.
 */
public interface MailReport
{
    String[] getReportsID();

    String[] getFormatsList();

    void sendReport( int cid, String reportID, String format, Calendar date1, Calendar date2, String params, String email );
}
