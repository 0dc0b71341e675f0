/*
 * Builds a download file name of Latin letters, digits and '.', '-' and '_' from any name.
 */
package ru.seltevo.common.util;

import javax.servlet.http.HttpServletRequest;

public class FileDownload
{
    /**
     * Each Cyrillic letter here is matched by the LAT entry at the same index. Both 'е' and 'ё'
     * map to "e", and the signs 'ъ' and 'ь' map to "" and vanish.
     */
    private static final String CYR = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LAT = { "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s",
                                          "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya" };

    /**
     * A file name safe in a Content-disposition header: Cyrillic letters written in Latin ones, any other
     * character but letters, digits, '.', '-' and '_' made '_'.
     */
    public static String transliterationFileName( String name, HttpServletRequest request )
    {
        StringBuilder sb = new StringBuilder();
        for( char c : name.toCharArray() )
        {
            int i = CYR.indexOf( Character.toLowerCase( c ) );
            if( i >= 0 )
            {
                String lat = LAT[i];
                // Only the first Latin letter takes the original's upper case, so "Ж" gives "Zh".
                sb.append( Character.isUpperCase( c ) && lat.length() > 0 ? Character.toUpperCase( lat.charAt( 0 ) ) + lat.substring( 1 ) : lat );
            }
            else
                sb.append( c < 128 && (Character.isLetterOrDigit( c ) || ".-_".indexOf( c ) >= 0) ? c : '_' );
        }
        return sb.toString();
    }
}
