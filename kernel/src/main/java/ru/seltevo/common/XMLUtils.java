/*
 * Wraps the JAXP DOM, XPath and XSLT APIs, converting their checked exceptions to unchecked ones.
 * Text becomes a Document through parseXML, and nodes go back to text through toXMLString.
 * Elements are looked up either by tag name (getElement and its aliases) or by XPath (the select
 * methods, which share one private evaluator). xmlToHtml applies a stylesheet to a document and
 * writes the result to a Writer.
 */
package ru.seltevo.common;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtils
{
    public static Document newDocument()
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch( ParserConfigurationException e )
        {
            throw new IllegalStateException( e );
        }
    }

    public static Document parseXML( String text )
    {
        try
        {
            // A parse error, or a null text (which fails in StringReader), is reported as
            // IllegalArgumentException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( text ) ) );
        }
        catch( Exception e )
        {
            throw new IllegalArgumentException( e );
        }
    }

    public static String toXMLString( Node node )
    {
        try
        {
            StringWriter out = new StringWriter();
            // A transformer created with no stylesheet copies the node unchanged into the string.
            TransformerFactory.newInstance().newTransformer().transform( new DOMSource( node ), new StreamResult( out ) );
            return out.toString();
        }
        catch( TransformerException e )
        {
            throw new IllegalStateException( e );
        }
    }

    public static Element newElement( Element parent, String name )
    {
        // The element must be created by the parent's own document before it can be appended. It
        // is added after any existing children.
        Element element = parent.getOwnerDocument().createElement( name );
        parent.appendChild( element );
        return element;
    }

    /**
     * The first element of that name below the node (at any depth), or null.
     */
    public static Element getElement( Node node, String name )
    {
        if( node == null )
            return null;
        // The node must be a Document or an Element; any other node type fails the cast. Only
        // descendants are searched, not the node itself, and matches come in document order.
        NodeList list = node instanceof Document ? ((Document)node).getElementsByTagName( name )
                                                 : ((Element)node).getElementsByTagName( name );
        return (Element)list.item( 0 );
    }

    public static Node getNode( Document doc, String name )
    {
        return getElement( doc, name );
    }

    public static Element findElement( Node node, String name )
    {
        return getElement( node, name );
    }

    /**
     * The attribute of an element, def when the node is null or has no such attribute.
     */
    public static String getAttributeValue( Node node, String name, String def )
    {
        // instanceof is false for null. hasAttribute separates a missing attribute (returns def)
        // from one that is present but empty (returns "").
        if( !(node instanceof Element) || !((Element)node).hasAttribute( name ) )
            return def;
        return ((Element)node).getAttribute( name );
    }

    public static String getAttribute( Element element, String name, String def )
    {
        return getAttributeValue( element, name, def );
    }

    public static Element selectElement( Node node, String xpath )
    {
        // The path must select an element, or nothing. A path that selects an attribute or text
        // node fails this cast.
        return (Element)select( node, xpath, XPathConstants.NODE );
    }

    public static NodeList selectNodes( Node node, String xpath )
    {
        return (NodeList)select( node, xpath, XPathConstants.NODESET );
    }

    /**
     * The text of the node the path selects (an element or an attribute), def when it selects none.
     */
    public static String selectText( Node node, String xpath, String def )
    {
        Node found = (Node)select( node, xpath, XPathConstants.NODE );
        // For an element, getTextContent joins the text of all its descendants.
        return found == null ? def : found.getTextContent();
    }

    private static Object select( Node node, String xpath, javax.xml.namespace.QName type )
    {
        try
        {
            // Relative paths are evaluated from node. A new XPath object is created on each call.
            return XPathFactory.newInstance().newXPath().evaluate( xpath, node, type );
        }
        catch( XPathExpressionException e )
        {
            // The failing expression becomes the exception message.
            throw new IllegalArgumentException( xpath, e );
        }
    }

    /**
     * Transforms the document with the XSLT at xsltUrl (a URL such as http://... or file:..., or a file path) into
     * out, in the given encoding.
     */
    public static void xmlToHtml( Document doc, String xsltUrl, Writer out, String encoding )
        throws TransformerException
    {
        // A scheme needs at least two characters before the colon. So "file:/x.xsl" is kept as is,
        // while "C:\x.xsl" is treated as a path and turned into a file URI.
        String systemId = xsltUrl.matches( "^[a-zA-Z][a-zA-Z0-9+.-]+:.*" ) ? xsltUrl : new File( xsltUrl ).toURI().toString();
        Transformer transformer = TransformerFactory.newInstance().newTransformer( new StreamSource( systemId ) );
        // This sets the encoding of the transformed output; it does not affect how the stylesheet
        // is read.
        transformer.setOutputProperty( OutputKeys.ENCODING, encoding );
        transformer.transform( new DOMSource( doc ), new StreamResult( out ) );
    }
}
