package seltevo.billing.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dates on the wire are dd.MM.yyyy; a missing date formats as "".
 */
public class TimeUtils
{
    private static final String DATE_PATTERN = "dd.MM.yyyy";

    public static String format( Date date, String pattern )
    {
        return date == null ? "" : new SimpleDateFormat( pattern ).format( date );
    }

    public static String formatTimestamp( Timestamp ts, String pattern )
    {
        return format( ts, pattern );
    }

    public static String formatFullDate( Timestamp ts )
    {
        return format( ts, "dd.MM.yyyy HH:mm:ss" );
    }

    public static String formatDate( Calendar date )
    {
        return date == null ? "" : format( date.getTime(), DATE_PATTERN );
    }

    /**
     * "d1 - d2"; an open end stays blank, e.g. "01.02.2024 - ".
     */
    public static String formatPeriod( Date date1, Date date2 )
    {
        return format( date1, DATE_PATTERN ) + " - " + format( date2, DATE_PATTERN );
    }

    /**
     * null when the text is blank or does not match the pattern.
     */
    public static Calendar parseCalendar( String value, String pattern )
    {
        if( value == null || value.trim().length() == 0 )
            return null;
        SimpleDateFormat format = new SimpleDateFormat( pattern );
        format.setLenient( false );
        try
        {
            Calendar result = new GregorianCalendar();
            result.setTime( format.parse( value.trim() ) );
            return result;
        }
        catch( ParseException e )
        {
            return null;
        }
    }

    public static Calendar convertStringToCalendar( String value )
    {
        return parseCalendar( value, DATE_PATTERN );
    }

    public static java.sql.Date convertDateToSqlDate( Date date )
    {
        return date == null ? null : new java.sql.Date( date.getTime() );
    }

    /**
     * Compares days, ignoring the time of day.
     */
    public static boolean dateBefore( Date date1, Date date2 )
    {
        return dayNumber( date1 ) < dayNumber( date2 );
    }

    public static boolean dateBeforeOrEq( Calendar date1, Calendar date2 )
    {
        return dayNumber( date1.getTime() ) <= dayNumber( date2.getTime() );
    }

    public static Date getPrevDay( Date date )
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime( date );
        cal.add( Calendar.DAY_OF_MONTH, -1 );
        return cal.getTime();
    }

    /**
     * True when the time falls in every mask; a 0 mask puts no restriction. Bits: hour 0-23 is bit hour, day of
     * week Monday..Sunday is bit 0..6 (as MaskUtils(1, 7) writes "1-7"), day of month 1-31 and month 1-12 are bit
     * value - 1.
     */
    public static boolean checkMasks( Calendar time, int hourMask, int dayOfWeekMask, int dayOfMonthMask, int monthMask )
    {
        int dayOfWeek = (time.get( Calendar.DAY_OF_WEEK ) + 5) % 7;
        return inMask( hourMask, time.get( Calendar.HOUR_OF_DAY ) ) && inMask( dayOfWeekMask, dayOfWeek )
               && inMask( dayOfMonthMask, time.get( Calendar.DAY_OF_MONTH ) - 1 ) && inMask( monthMask, time.get( Calendar.MONTH ) );
    }

    private static boolean inMask( int mask, int bit )
    {
        return mask == 0 || (mask & (1 << bit)) != 0;
    }

    private static int dayNumber( Date date )
    {
        return Integer.parseInt( format( date, "yyyyMMdd" ) );
    }
}
