/*
 * Converts IPv4 addresses between dotted text and their 32-bit value held in a long.
 */
package seltevo.billing.common;

public class IPUtils
{
    public static String convertLongIpToString( long ip )
    {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * Dotted quad to its number, def when the text is no IPv4 address.
     */
    public static long convertStringIPtoLong( String ip, long def )
    {
        String[] parts = ip == null ? new String[0] : ip.trim().split( "\\.", -1 );
        if( parts.length != 4 )
            return def;
        long result = 0;
        for( String part : parts )
        {
            // An empty part (the -1 split limit keeps the empty part in "1.2.3."), a part longer
            // than three digits, or a value above 255 all return def. Leading zeros are accepted:
            // "010" reads as 10.
            if( !part.matches( "\\d{1,3}" ) || Integer.parseInt( part ) > 255 )
                return def;
            result = (result << 8) | Integer.parseInt( part );
        }
        return result;
    }
}
