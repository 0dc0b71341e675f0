/*
 * One shared instance keeps (type, listener) pairs. The method publish walks them in subscription
 * order and notifies each listener whose type the event is an instance of, so subscribers to a
 * supertype also receive it. A BGException from a listener stops the walk.
 */
package ru.seltevo.bgbilling.kernel.event;

import seltevo.billing.common.BGException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each published event to the listeners subscribed to its type.
 */
public class EventProcessor
{
    public interface EventListener<E>
    {
        void notify( E event )
            throws BGException;
    }

    private static final EventProcessor instance = new EventProcessor();

    /**
     * A copy-on-write list lets subscribe run during publish without disturbing the walk. A pair
     * added twice is also notified twice.
     */
    private final List<Map.Entry<Class<?>, EventListener<?>>> listeners = new CopyOnWriteArrayList<>();

    public static EventProcessor getInstance()
    {
        return instance;
    }

    public <E> void subscribe( Class<E> type, EventListener<? super E> listener )
    {
        listeners.add( Map.entry( type, listener ) );
    }

    @SuppressWarnings( "unchecked" )
    public void publish( Object event )
        throws BGException
    {
        for( Map.Entry<Class<?>, EventListener<?>> l : listeners )
            if( l.getKey().isInstance( event ) )
                ((EventListener<Object>)l.getValue()).notify( event );
    }
}
