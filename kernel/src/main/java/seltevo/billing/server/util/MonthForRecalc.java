package seltevo.billing.server.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The months (yyyyMM) a recalculation has to cover.
 */
public class MonthForRecalc
{
    private final SortedSet<String> months = new TreeSet<String>();

    /**
     * Adds every month from..to; an open end (null to) runs to the current month, a null from adds nothing.
     */
    public void addPeriod( Date from, Date to )
    {
        if( from == null )
            return;
        Calendar month = new GregorianCalendar();
        month.setTime( from );
        month.set( Calendar.DAY_OF_MONTH, 1 );
        Calendar end = new GregorianCalendar();
        end.setTime( to == null ? new Date() : to );
        String last = String.format( "%1$tY%1$tm", end );
        for( String ym = String.format( "%1$tY%1$tm", month ); ym.compareTo( last ) <= 0; ym = String.format( "%1$tY%1$tm", month ) )
        {
            months.add( ym );
            month.add( Calendar.MONTH, 1 );
        }
    }

    public SortedSet<String> getMonths()
    {
        return months;
    }
}
