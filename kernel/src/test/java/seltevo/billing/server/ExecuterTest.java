/*
 * Tests the /executer endpoint end to end through TestServer: one successful action and three
 * kinds of error reply.
 */
package seltevo.billing.server;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExecuterTest
{
    @Test
    public void actionRunsForTheOperator()
        throws Exception
    {
        Document doc = TestServer.get().call( "test", "Echo", "text", "Привет", "cid", "5" );
        assertEquals( "ok", doc.getDocumentElement().getAttribute( "status" ) );
        // Echo joins the text, the operator's name and the cid, which checks that Cyrillic
        // survives both the UTF-8 form and the reply.
        assertEquals( "Привет Администратор 5", ((Element)doc.getElementsByTagName( "echo" ).item( 0 )).getAttribute( "text" ) );
    }

    @Test
    public void errorsAreRepliedWithTheirMessage()
        throws Exception
    {
        TestServer server = TestServer.get();
        // This request is built as a GET URL by hand because call always logs in with the correct
        // password.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                             .parse( server.executerUrl() + "?module=test&action=Echo&user=admin&pswd=wrong" );
        assertError( "Неверный логин или пароль", doc );
        // An unknown action name is resolved to a class name, and that class name appears in the
        // error text.
        assertError( "Действие не найдено: seltevo.billing.server.test.action.ActionNone", server.call( "test", "None" ) );
        assertError( "Сбой", server.call( "test", "Echo", "fail", "1", "text", "Сбой" ) );
    }

    private static void assertError( String message, Document doc )
    {
        assertEquals( "error", doc.getDocumentElement().getAttribute( "status" ) );
        // An error comes back as status=error, with the message as the whole text of the root
        // element.
        assertEquals( message, doc.getDocumentElement().getTextContent() );
    }
}
