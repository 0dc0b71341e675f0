/*
 * Helpers for turning request and form text into numbers, booleans, lists and sets, checking
 * strings and e-mail addresses, formatting money, hashing with MD5 and creating classes by name.
 * The parse methods catch every RuntimeException, so a null, blank or malformed value yields the
 * default instead of an exception. The list readers are built on stringToList: stringToIntegerList
 * parses its items, and stringToIntegerSet removes duplicates from that result.
 */
package ru.seltevo.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Utils
{
    public static int parseInt( String value )
    {
        return parseInt( value, 0 );
    }

    /**
     * Trimming lets " 12 " parse as 12. A null value fails inside trim() and, like "12a" or an
     * out-of-range "99999999999", returns def.
     */
    public static int parseInt( String value, int def )
    {
        try
        {
            return Integer.parseInt( value.trim() );
        }
        catch( RuntimeException e )
        {
            return def;
        }
    }

    public static long parseLong( String value, long def )
    {
        try
        {
            return Long.parseLong( value.trim() );
        }
        catch( RuntimeException e )
        {
            return def;
        }
    }

    public static float parseFloat( String value, float def )
    {
        try
        {
            return Float.parseFloat( value.trim() );
        }
        catch( RuntimeException e )
        {
            return def;
        }
    }

    /**
     * "1"/"true" and "0"/"false" (any case), else def.
     */
    public static boolean parseBoolean( String value, boolean def )
    {
        // A null value is treated as "", which matches neither group and so returns def.
        String v = value == null ? "" : value.trim();
        if( v.equals( "1" ) || v.equalsIgnoreCase( "true" ) )
            return true;
        if( v.equals( "0" ) || v.equalsIgnoreCase( "false" ) )
            return false;
        return def;
    }

    public static String booleanToStringInt( boolean value )
    {
        return value ? "1" : "0";
    }

    public static boolean isEmptyString( String value )
    {
        return value == null || value.length() == 0;
    }

    public static boolean notEmptyString( String value )
    {
        return !isEmptyString( value );
    }

    public static boolean isBlankString( String value )
    {
        return value == null || value.trim().length() == 0;
    }

    public static boolean notBlankString( String value )
    {
        return !isBlankString( value );
    }

    public static String maskNull( String value )
    {
        return value == null ? "" : value;
    }

    /**
     * Two decimals, e.g. "12.50".
     */
    public static String formatCost( BigDecimal value )
    {
        // HALF_UP rounds 12.345 to "12.35". toPlainString keeps large values out of exponent form.
        return value.setScale( 2, RoundingMode.HALF_UP ).toPlainString();
    }

    public static String formatCost( float value )
    {
        // Float.toString gives the shortest decimal for the float, so 2.675f becomes "2.675" and
        // rounds to "2.68" rather than being rounded from its binary expansion.
        return formatCost( new BigDecimal( Float.toString( value ) ) );
    }

    /**
     * The non-blank items of a comma-separated list, trimmed: "1, 2, " gives [1, 2].
     */
    public static List<String> stringToList( String value )
    {
        List<String> result = new ArrayList<String>();
        if( value != null )
        {
            // split drops trailing empty strings, and the length check skips blank items in the
            // middle, so ",,3" gives [3].
            for( String item : value.split( "," ) )
            {
                if( item.trim().length() > 0 )
                    result.add( item.trim() );
            }
        }
        return result;
    }

    /**
     * The numbers of a comma-separated list; items that are no number are left out.
     */
    public static List<Integer> stringToIntegerList( String value )
    {
        List<Integer> result = new ArrayList<Integer>();
        for( String item : stringToList( value ) )
        {
            try
            {
                // Items are already trimmed. A non-number such as "x", or a value beyond the int
                // range, throws NumberFormatException and is skipped.
                result.add( Integer.valueOf( item ) );
            }
            catch( NumberFormatException e )
            {
            }
        }
        return result;
    }

    public static Set<Integer> stringToIntegerSet( String value )
    {
        // LinkedHashSet keeps the first occurrence in list order: "3,1,3" gives [3, 1].
        return new LinkedHashSet<Integer>( stringToIntegerList( value ) );
    }

    public static boolean checkEmail( String email )
    {
        return email != null && email.trim().matches( "[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+" );
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, as MySQL's MD5().
     */
    public static String getDigest( String value )
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            // %02x prints a negative byte as its unsigned value, so each byte gives exactly two
            // characters and the result is always 32 characters long.
            for( byte b : MessageDigest.getInstance( "MD5" ).digest( value.getBytes( StandardCharsets.UTF_8 ) ) )
                sb.append( String.format( "%02x", b ) );
            return sb.toString();
        }
        catch( NoSuchAlgorithmException e )
        {
            // Every Java platform must provide MD5, so this is wrapped as an unchecked error
            // instead of being declared.
            throw new IllegalStateException( e );
        }
    }

    /**
     * A new instance of the class, or null when it is missing, cannot be created or is not of the expected type.
     */
    public static Object newInstance( String className, Class<?> expected )
    {
        try
        {
            Class<?> c = Class.forName( className );
            // The type is checked before construction, so no instance of an unwanted class is
            // created. The class needs a no-argument constructor. LinkageError covers classes that
            // fail to load or initialise.
            return expected.isAssignableFrom( c ) ? c.getDeclaredConstructor().newInstance() : null;
        }
        catch( Exception | LinkageError e )
        {
            return null;
        }
    }
}
