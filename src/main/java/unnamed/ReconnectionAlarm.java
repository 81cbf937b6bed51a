package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Wakes the connection manager when a scheduled reconnect is due.
 */
public final class ReconnectionAlarm implements Runnable {
    private final Handler handler;

    public ReconnectionAlarm(final Context context) {
        // The main looper makes run() happen on the UI thread, whichever thread schedules the
        // alarm.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Replaces an alarm that is already set.
     */
    public final void scheduleReconnect(final long delayMillis) {
        // Removing first keeps at most one alarm pending, so the newest delay wins.
        handler.removeCallbacks(this);
        handler.postDelayed(this, delayMillis);
    }

    public final void cancel() {
        // Nothing happens if no alarm is pending.
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        AppComponents.getInstance().getConnectionManager().forceRetry();
    }
}
