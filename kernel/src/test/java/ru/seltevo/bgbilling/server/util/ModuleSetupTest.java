/*
 * Tests how ModuleSetup parses its settings text and how it serves groups of keys from it.
 */
package ru.seltevo.bgbilling.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModuleSetupTest
{
    /**
     * The text mixes CRLF and LF line ends, a comment, spaces around '=', a non-numeric index and
     * a line without '=', so each parsing case is exercised.
     */
    private final ModuleSetup setup = new ModuleSetup( "# comment\r\nattrset.3.title = Set 3\nattrset.1.title=Set 1\nattrset.x.title=bad\n"
        + "error.message.code.12=Text 12\nerror.message.code.12.extra=e\nrealm.inet=1\nrealmgr.g=2\nno value line\n" );

    @Test
    public void linesToSettings()
    {
        assertEquals( "Set 3", setup.get( "attrset.3.title", null ) );
        // A comment line yields no key, and a line without '=' yields no value, so getInt falls
        // back to its default of 7.
        assertEquals( null, setup.get( "# comment", null ) );
        assertEquals( 7, setup.getInt( "no value line", 7 ) );
    }

    @Test
    public void subIndexed()
    {
        // Keys are grouped by the number after the prefix, and the bare key maps to the empty
        // name.
        assertEquals( "{12={=Text 12, extra=e}}", setup.subIndexed( "error.message.code." ).toString() );
    }

    @Test
    public void parseObjectsByIndex()
    {
        // Objects come sorted by numeric index with that index as id; attrset.x is absent from the
        // result.
        assertEquals( "[{id=1, title=Set 1}, {id=3, title=Set 3}]", setup.parseObjects( "attrset." ).toString() );
    }

    @Test
    public void valuesWithPrefix()
    {
        // Only realm. matches: realmgr.g shares the letters but not the dot.
        assertEquals( "{inet=1}", setup.getHashValuesWithPrefix( "realm." ).toString() );
    }

    @Test
    public void passwordSettings()
    {
        // 8 is returned when password.length.auto is absent.
        assertEquals( 8, setup.getPasswordLengthAuto() );
        ModuleSetup own = new ModuleSetup( "password.length.auto=5\npassword.chars=ab" );
        String pswd = seltevo.billing.server.util.PswdGen.generatePasswordRTU( own.getPasswordLengthAuto(), own.getPasswordChars() );
        assertTrue( pswd.matches( "[ab]{5}" ) );
    }
}
