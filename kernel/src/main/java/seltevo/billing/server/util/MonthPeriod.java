package seltevo.billing.server.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Days dayFrom..dayTo of one month; a day past the month's end means its last day.
 */
public class MonthPeriod
{
    private int year;
    private int month;
    private int dayFrom;
    private int dayTo;

    /**
     * month counts from 1.
     */
    public void setData( int year, int month, int dayFrom, int dayTo )
    {
        this.year = year;
        this.month = month;
        this.dayFrom = dayFrom;
        this.dayTo = dayTo;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    /**
     * The first day, dd.MM.yyyy.
     */
    public String getDate1()
    {
        return format( dayFrom );
    }

    /**
     * The last day, dd.MM.yyyy.
     */
    public String getDate2()
    {
        return format( dayTo );
    }

    private String format( int day )
    {
        Calendar cal = new GregorianCalendar( year, month - 1, 1 );
        return String.format( "%02d.%02d.%04d", Math.min( day, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) ), month, year );
    }
}
