/*
 * Runs XSL transformations through one shared instance, and compiles each stylesheet into
 * Templates only the first time its full path is requested. A new Transformer is made for every
 * call, so the cached Templates are shared but no Transformer is.
 */
package seltevo.billing.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Transforms with the XSL templates found where the setting server.xslt points; each is read once.
 */
public class XSLManager
{
    private static final XSLManager instance = new XSLManager();

    /**
     * Keyed by the server.xslt folder plus the name, so a changed folder setting loads the
     * stylesheets again under new keys; nothing is ever removed.
     */
    private final Map<String, Templates> templates = new ConcurrentHashMap<String, Templates>();

    public static XSLManager getInstance()
    {
        return instance;
    }

    public void transform( Source src, String xslName, Result out, Map<String, Object> params, String encoding )
        throws TransformerException
    {
        String url = Setup.getSetup().getFolderPathParam( "server.xslt", "" ) + xslName;
        Templates t = templates.get( url );
        // Two threads missing the same key may both compile the stylesheet; the later put simply
        // replaces the earlier entry.
        if( t == null )
            templates.put( url, t = TransformerFactory.newInstance().newTemplates( new StreamSource( url ) ) );
        Transformer transformer = t.newTransformer();
        transformer.setOutputProperty( OutputKeys.ENCODING, encoding );
        // A null map means no parameters; otherwise each entry becomes a stylesheet parameter
        // under its key.
        if( params != null )
            params.forEach( transformer::setParameter );
        transformer.transform( src, out );
    }
}
