package seltevo.billing.common;

import java.util.Map;

import ru.seltevo.common.Utils;

/**
 * Reads the values of a stored dispatch's parameters for the subscriber's pages.
 */
public class CommonDispatchUtils
{
    /**
     * The days of the week ("dw", a mask) as a list such as "1-5".
     */
    public static String getParamDW( Map<?, ?> params )
    {
        return new MaskUtils( 1, 7 ).longToString( Utils.parseLong( String.valueOf( params.get( "dw" ) ), 0 ) );
    }

    public static String getParamLID( Map<?, ?> params )
    {
        Object lid = params.get( "lid" );
        return lid == null ? "" : lid.toString();
    }
}
