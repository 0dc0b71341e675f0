/*
 * Tests list parsing, digests and reflective instantiation in Utils, and the XPath and XSLT
 * helpers in XMLUtils.
 */
package ru.seltevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UtilsTest
{
    @Test
    public void listsSkipBlankAndBadItems()
    {
        // Items are trimmed and the trailing blank item is dropped; in the integer list, a
        // non-integer item is skipped rather than failing the whole list.
        assertEquals( Arrays.asList( "1", "2" ), Utils.stringToList( "1, 2, " ) );
        assertEquals( Arrays.asList( 3, 7 ), Utils.stringToIntegerList( "3,x,7" ) );
    }

    @Test
    public void digestIsMysqlMd5()
    {
        // The digest is compared with a fixed lowercase hex string of 32 characters.
        assertEquals( "21232f297a57a5a743894a0e4a801fc3", Utils.getDigest( "admin" ) );
    }

    @Test
    public void newInstanceOfWrongTypeIsNull()
    {
        // newInstance returns null when the class is not of the requested type and also when the
        // class does not exist.
        assertNull( Utils.newInstance( "java.lang.Object", Runnable.class ) );
        assertNull( Utils.newInstance( "no.such.Class", Object.class ) );
    }

    @Test
    public void selectAndTransform()
        throws Exception
    {
        Document doc = XMLUtils.newDocument();
        Element data = doc.createElement( "data" );
        doc.appendChild( data );
        XMLUtils.newElement( XMLUtils.newElement( data, "table" ), "row" ).setAttribute( "f0", "Ж" );
        assertEquals( "row", XMLUtils.getElement( doc, "row" ).getTagName() );
        // selectText evaluates an XPath expression and returns the attribute's text, or the given
        // default when nothing matches.
        assertEquals( "Ж", XMLUtils.selectText( doc, "/data/table/row/@f0", "-" ) );
        assertEquals( "-", XMLUtils.selectText( doc, "//none", "-" ) );

        // The stylesheet is written to a temporary file because xmlToHtml takes a path. The
        // Cyrillic value checks that non-ASCII text passes through the UTF-8 output unchanged.
        File xsl = File.createTempFile( "test", ".xsl" );
        xsl.deleteOnExit();
        Files.writeString( xsl.toPath(), "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='html'/><xsl:template match='/'><b><xsl:value-of select='//row/@f0'/></b></xsl:template></xsl:stylesheet>" );
        StringWriter out = new StringWriter();
        XMLUtils.xmlToHtml( doc, xsl.getPath(), out, "UTF-8" );
        assertEquals( "<b>Ж</b>", out.toString().trim() );
    }
}
