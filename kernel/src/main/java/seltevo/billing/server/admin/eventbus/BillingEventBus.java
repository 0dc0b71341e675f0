package seltevo.billing.server.admin.eventbus;

import seltevo.billing.common.BGException;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;

/**
 * Publishes on the kernel's event processor; a listener's failure is logged, not passed to the publisher.
 */
public class BillingEventBus
{
    public static void publish( Object event )
    {
        try
        {
            EventProcessor.getInstance().publish( event );
        }
        catch( BGException e )
        {
            Logger.getLogger( BillingEventBus.class ).error( e.getMessage(), e );
        }
    }
}
