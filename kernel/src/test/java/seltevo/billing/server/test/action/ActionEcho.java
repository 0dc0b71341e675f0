package seltevo.billing.server.test.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;

/**
 * Test action: echoes its parameter text with the operator and contract, or fails with text when fail is set.
 */
public class ActionEcho extends ActionBase
{
    @Override
    public void doAction()
        throws BGException
    {
        if( getParameter( "fail" ) != null )
            throw new BGException( getParameter( "text" ) );
        createElement( rootNode, "echo" ).setAttribute( "text", getParameter( "text" ) + " " + userName + " " + cid );
    }
}
