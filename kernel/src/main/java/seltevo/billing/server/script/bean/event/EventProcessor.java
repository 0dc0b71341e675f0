/*
 * Dispatches contract events to listeners registered per event class. processEvent calls each
 * listener whose class matches the event, in registration order, on the caller's connection.
 * addEvent queues the same dispatch onto one daemon thread, which takes a pooled connection for
 * each event. Both paths share one copy-on-write listener list, so a listener may be registered
 * while a dispatch is iterating. getProcessor returns a shared instance.
 */
package seltevo.billing.server.script.bean.event;

import seltevo.billing.common.BGException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Hands each event to the listeners subscribed to its type: at once with processEvent, later and on a
 * connection of its own with addEvent.
 */
public class EventProcessor
{
    public interface EventListener<E extends Event>
    {
        void notify( E event, Connection con )
            throws BGException;
    }

    private static final EventProcessor processor = new EventProcessor();
    private static final Logger log = Logger.getLogger( EventProcessor.class );

    /**
     * Each entry pairs an event class with a listener. Matching uses isInstance, so a listener for
     * CheckedEvent also receives every subclass event, and a listener added twice is notified
     * twice.
     */
    private final List<Map.Entry<Class<?>, EventListener<?>>> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread runs queued events one at a time in submission order; being a daemon, it does not
     * keep the JVM alive, so events still queued at exit are not run.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor( r -> {
        Thread t = new Thread( r, "script-events" );
        t.setDaemon( true );
        return t;
    } );

    public static EventProcessor getProcessor()
    {
        return processor;
    }

    public <E extends Event> void addListener( Class<E> type, EventListener<? super E> listener )
    {
        listeners.add( Map.entry( type, listener ) );
    }

    public void addEvent( Event e )
    {
        // An event no listener would match is not queued, so it takes no pooled connection.
        if( listeners.stream().anyMatch( l -> l.getKey().isInstance( e ) ) )
        {
            queue.execute( () -> {
                try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
                {
                    // Any failure, including a listener's BGException, is only logged; the
                    // listeners after the failing one do not see that event.
                    processEvent( con, e );
                }
                catch( Exception ex )
                {
                    log.error( ex.getMessage(), ex );
                }
            } );
        }
    }

    @SuppressWarnings( "unchecked" )
    public void processEvent( Connection con, Event e )
        throws BGException
    {
        // The first BGException ends the loop and reaches the caller. The cast holds because the
        // key matched the event and addListener stored the key with a listener of one of its
        // supertypes.
        for( Map.Entry<Class<?>, EventListener<?>> l : listeners )
            if( l.getKey().isInstance( e ) )
                ((EventListener<Event>)l.getValue()).notify( e, con );
    }
}
