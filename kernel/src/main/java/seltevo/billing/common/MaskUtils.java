package seltevo.billing.common;

/**
 * A set of values min..max written as a list such as "1-5,7"; value v is bit (v - min) of the mask.
 */
public class MaskUtils
{
    private final int min;
    private final int max;

    public MaskUtils( int min, int max )
    {
        this.min = min;
        this.max = max;
    }

    /**
     * The mask of a list; 0 when the list is empty or holds anything but values and ranges within min..max.
     */
    public long stringToLong( String list )
    {
        long mask = 0;
        if( list == null )
            return 0;
        for( String item : list.split( "," ) )
        {
            String[] range = item.trim().split( "\\s*-\\s*", -1 );
            if( range.length > 2 || !range[0].matches( "\\d+" ) || !range[range.length - 1].matches( "\\d+" ) )
                return 0;
            int from = Integer.parseInt( range[0] );
            int to = Integer.parseInt( range[range.length - 1] );
            if( from < min || to > max || from > to )
                return 0;
            for( int v = from; v <= to; v++ )
                mask |= 1L << (v - min);
        }
        return mask;
    }

    public String longToString( long mask )
    {
        StringBuilder sb = new StringBuilder();
        for( int v = min; v <= max; v++ )
        {
            if( !isSet( mask, v ) )
                continue;
            int to = v;
            while( to < max && isSet( mask, to + 1 ) )
                to++;
            if( sb.length() > 0 )
                sb.append( ',' );
            sb.append( v );
            if( to > v )
                sb.append( '-' ).append( to );
            v = to;
        }
        return sb.toString();
    }

    private boolean isSet( long mask, int v )
    {
        return (mask & (1L << (v - min))) != 0;
    }
}
