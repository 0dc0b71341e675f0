/*
 * Tests how MaskUtils converts between day lists and bit masks, and how TimeUtils.checkMasks tests
 * a time against such masks.
 */
package seltevo.billing.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class MaskTest
{
    /**
     * Values 1 to 7 map to bits 0 to 6.
     */
    private final MaskUtils days = new MaskUtils( 1, 7 );

    @Test
    public void listToMaskAndBack()
    {
        // Days 1–5 set bits 0–4 and day 7 sets bit 6, giving 0b1011111; longToString folds runs of
        // bits back into ranges.
        assertEquals( 0b1011111, days.stringToLong( "1-5, 7" ) );
        assertEquals( "1-5,7", days.longToString( 0b1011111 ) );
        assertEquals( "1-7", days.longToString( days.stringToLong( "1,2,3-7" ) ) );
    }

    @Test
    public void invalidListGivesZero()
    {
        // Empty, out-of-range, reversed, non-numeric and empty-item lists all give 0 rather than a
        // partial mask.
        for( String list : new String[] { "", "0", "8", "5-1", "1-x", "1,,2", "a" } )
            assertEquals( list, 0, days.stringToLong( list ) );
    }

    @Test
    public void checkMasks()
    {
        // Wednesday 15.05.2024 10:00: day 3 of the week
        Calendar time = new GregorianCalendar( 2024, Calendar.MAY, 15, 10, 0 );
        // All-zero masks impose no restriction.
        assertTrue( TimeUtils.checkMasks( time, 0, 0, 0, 0 ) );
        assertTrue( TimeUtils.checkMasks( time, 0, (int)days.stringToLong( "1-5" ), 0, 0 ) );
        assertFalse( TimeUtils.checkMasks( time, 0, (int)days.stringToLong( "6-7" ), 0, 0 ) );
        // The following Sunday matches day 7, so weeks count from Monday as 1.
        assertTrue( TimeUtils.checkMasks( new GregorianCalendar( 2024, Calendar.MAY, 19 ), 0, (int)days.stringToLong( "7" ), 0, 0 ) );
        // Hour 10 is bit 10, day of month 15 is bit 14, and the fifth month is bit 4; all three
        // must match. Bit 11 for the hour or bit 5 for the month misses.
        assertTrue( TimeUtils.checkMasks( time, 1 << 10, 0, 1 << 14, 1 << 4 ) );
        assertFalse( TimeUtils.checkMasks( time, 1 << 11, 0, 0, 0 ) );
        assertFalse( TimeUtils.checkMasks( time, 0, 0, 0, 1 << 5 ) );
    }
}
