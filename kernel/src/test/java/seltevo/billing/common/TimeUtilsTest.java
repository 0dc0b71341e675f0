/*
 * Tests date parsing, formatting and comparison in TimeUtils, and the month helpers MonthPeriod
 * and MonthForRecalc.
 */
package seltevo.billing.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import seltevo.billing.server.util.MonthForRecalc;
import seltevo.billing.server.util.MonthPeriod;

public class TimeUtilsTest
{
    @Test
    public void parseAndFormatDates()
    {
        Calendar date = TimeUtils.parseCalendar( "29.02.2024", "dd.MM.yyyy" );
        assertEquals( "29.02.2024", TimeUtils.formatDate( date ) );
        // Parsing is strict: a day past the end of the month gives null instead of rolling over,
        // and so does an empty string.
        assertNull( TimeUtils.parseCalendar( "30.02.2024", "dd.MM.yyyy" ) );
        assertNull( TimeUtils.parseCalendar( "", "dd.MM.yyyy" ) );
        assertNull( TimeUtils.convertStringToCalendar( null ) );
        // An open end prints as nothing after the separator.
        assertEquals( "29.02.2024 - ", TimeUtils.formatPeriod( date.getTime(), null ) );
    }

    @Test
    public void datesCompareByDay()
    {
        Calendar morning = new GregorianCalendar( 2024, Calendar.MAY, 15, 8, 0 );
        Calendar evening = new GregorianCalendar( 2024, Calendar.MAY, 15, 20, 0 );
        // Comparison ignores the time of day: two times on the same day are not before each other,
        // but each is before-or-equal to the other.
        assertFalse( TimeUtils.dateBefore( morning.getTime(), evening.getTime() ) );
        assertTrue( TimeUtils.dateBeforeOrEq( evening, morning ) );
        // The day before the first of March in a leap year is the 29th of February.
        assertEquals( "29.02.2024", TimeUtils.format( TimeUtils.getPrevDay( new GregorianCalendar( 2024, Calendar.MARCH, 1 ).getTime() ), "dd.MM.yyyy" ) );
    }

    @Test
    public void monthPeriodEndsWithinItsMonth()
    {
        MonthPeriod per = new MonthPeriod();
        per.setData( 2023, 2, 1, 31 );
        assertEquals( "01.02.2023", per.getDate1() );
        // Day 31 in February of a non-leap year is cut to 28.
        assertEquals( "28.02.2023", per.getDate2() );
    }

    @Test
    public void monthsForRecalc()
    {
        MonthForRecalc months = new MonthForRecalc();
        months.addPeriod( new GregorianCalendar( 2023, Calendar.NOVEMBER, 20 ).getTime(), new GregorianCalendar( 2024, Calendar.JANUARY, 5 ).getTime() );
        // The first period spans November to January and includes the end month even for its 5th
        // day. The second period adds nothing new, because months are kept in a sorted set.
        months.addPeriod( new GregorianCalendar( 2023, Calendar.DECEMBER, 31 ).getTime(), new GregorianCalendar( 2023, Calendar.DECEMBER, 31 ).getTime() );
        assertEquals( "[202311, 202312, 202401]", months.getMonths().toString() );
    }
}
