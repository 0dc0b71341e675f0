/*
 * Periodically sends every dispatch in user_dispatch on a single background thread. start reads
 * dispatch.period in minutes and, when it is positive, schedules tick with that delay before the
 * first run and between runs; stop cancels the schedule. Each tick takes a pooled connection,
 * collects all dispatch ids, then loads each dispatch through DispatchManager and calls its send
 * with one shared timestamp.
 */
package seltevo.billing.server.mail;

import seltevo.billing.server.mail.bean.DispatchManager;
import seltevo.billing.server.mail.bean.UserDispatch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Hands every stored dispatch to its send with the current time, every dispatch.period minutes of the
 * server settings (not set or 0: never).
 */
public class DispatchScheduler
{
    private static final Logger log = Logger.getLogger( DispatchScheduler.class );
    private final Setup setup;
    private ScheduledExecutorService timer;

    public DispatchScheduler( Setup setup )
    {
        this.setup = setup;
    }

    public void start()
    {
        int period = setup.getInt( "dispatch.period", 0 );
        if( period <= 0 )
            return;
        timer = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay, not fixed rate: a slow run pushes the next one back instead of overlapping
        // it, so with period 10 and a 3-minute run, runs start 13 minutes apart.
        timer.scheduleWithFixedDelay( this::tick, period, period, TimeUnit.MINUTES );
    }

    public void stop()
    {
        // Does nothing when start scheduled nothing; shutdownNow also interrupts a tick that is in
        // progress.
        if( timer != null )
            timer.shutdownNow();
    }

    public void tick()
    {
        // Taken once, so every dispatch in this run is judged against the same moment.
        Calendar now = Calendar.getInstance();
        try( Connection con = setup.getDBConnectionFromPool() )
        {
            // All ids are read before any dispatch is loaded over the same connection.
            List<Integer> ids = new ArrayList<Integer>();
            ResultSet rs = con.createStatement().executeQuery( "SELECT id FROM user_dispatch" );
            while( rs.next() )
                ids.add( rs.getInt( 1 ) );
            DispatchManager manager = new DispatchManager( con );
            for( int id : ids )
            {
                // A RuntimeException from one dispatch, including the IllegalStateException that
                // getUserDispatch throws on a database or class error, is logged with that
                // dispatch's id, and the loop moves on to the next one.
                try
                {
                    UserDispatch d = manager.getUserDispatch( id );
                    // null means the row has disappeared since the ids were read, or that the
                    // inner join found no dispatch_reference row for its type.
                    if( d != null )
                        d.send( log, setup, now );
                }
                catch( RuntimeException e )
                {
                    log.error( "Dispatch " + id + ": " + e.getMessage(), e );
                }
            }
        }
        catch( Exception e )
        {
            // Failures outside a single dispatch, such as getting no connection, are logged here
            // and never leave tick, so the scheduled task keeps running.
            log.error( e.getMessage(), e );
        }
    }
}
