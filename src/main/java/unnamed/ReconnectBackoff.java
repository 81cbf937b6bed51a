/*
 * Schedules reconnect attempts with growing delays taken from a fixed table and tracks whether an
 * attempt is pending. scheduleNext picks the next delay and arms the alarm. retryNow, run under
 * the shared lock, reconnects only while an attempt is pending. cancel stops the alarm,
 * disconnects and resets the backoff.
 */
package unnamed;

import android.content.Context;

import com.raltenex.connection.ConnectionManager;

public final class ReconnectBackoff
{
    private static final long MINUTE_MS = 60000L;
    // Delays between reconnect attempts in milliseconds; the last one repeats
    private static long retryDelays[];
    private boolean pending;
    private final Object lock;
    private ConnectionManager connectionManager;
    private int attempt;
    private ReconnectionAlarm timer;

    public final void resetBackoff()
    {
        attempt = 0;
    }

    public final void retryNow()
    {
        synchronized (lock)
        {
            // Reconnects at most once per scheduled attempt, since pending is cleared after the
            // reconnect call.
            if (pending)
            {
                connectionManager.reconnect();
                pending = false;
            }
        }
    }

    public final boolean isPending()
    {
        return pending;
    }

    public final long scheduleNext()
    {
        long retryIn = nextDelay();
        pending = true;
        timer.scheduleReconnect(retryIn);
        return retryIn;
    }

    private long nextDelay()
    {
        long retryIn;
        // Past the end of the table the last delay repeats and attempt stops growing, so it cannot
        // overflow; the first three calls return 1000, 60000 and 60000.
        if (attempt >= retryDelays.length)
        {
            retryIn = retryDelays[retryDelays.length - 1];
        } else
        {
            retryIn = retryDelays[attempt];
            attempt++;
        }
        return retryIn;
    }

    public final void cancel()
    {
        // Does nothing unless an attempt is pending; otherwise it also restarts the delays from
        // the first table entry.
        if (!pending)
        {
            return;
        } else
        {
            timer.cancel();
            connectionManager.disconnect();
            pending = false;
            attempt = 0;
            return;
        }
    }

    public ReconnectBackoff(Object lock, ConnectionManager connectionManager, Context context)
    {
        pending = false;
        this.lock = lock;
        this.connectionManager = connectionManager;
        attempt = 0;
        timer = new ReconnectionAlarm(context);
    }

    static 
    {
        retryDelays = (new long[] {
            1000L, 60000L, 60000L, 60000L, 300000L, 300000L, 300000L, 600000L, 600000L, 600000L, 
            1800000L, 1800000L, 1800000L, 0x36ee80L
        });
    }
}
