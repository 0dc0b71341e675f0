package seltevo.billing.server.util;

import java.security.SecureRandom;

public class PswdGen
{
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random password of the given length made of the given characters.
     */
    public static String generatePasswordRTU( int length, String chars )
    {
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < length; i++ )
            sb.append( chars.charAt( RANDOM.nextInt( chars.length() ) ) );
        return sb.toString();
    }
}
