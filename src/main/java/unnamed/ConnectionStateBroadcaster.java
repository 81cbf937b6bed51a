package unnamed;

import com.raltenex.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last connection state and replays it to each listener as it registers.
 */
public final class ConnectionStateBroadcaster {
    private static final int UNKNOWN = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_OFFLINE = 1;
    private static final int STATE_ONLINE = 2;
    private static final int STATE_PAUSED = 3;

    private final Object stateLock = new Object();
    private List<ConnectionManager.Listener> listeners = new ArrayList<>();
    /**
     * Before any notify call, state is UNKNOWN, and new listeners then get onOffline.
     */
    private int state = UNKNOWN;
    private long connectedSince;

    /**
     * This is written without the lock, so listeners may see the value in effect when they are
     * called.
     */
    public final void setConnectedSince(long connectedSince) {
        this.connectedSince = connectedSince;
    }

    public final void addListener(ConnectionManager.Listener listener) {
        // Adding and replaying under one lock means a new listener can't miss a state change made
        // between the two steps.
        synchronized (stateLock) {
            listeners.add(listener);

            switch (state) {
            case STATE_IDLE:
                listener.onIdle();
                break;
            case STATE_OFFLINE:
                listener.onOffline();
                break;
            case STATE_ONLINE:
                listener.onOnline(connectedSince);
                break;
            case STATE_PAUSED:
                listener.onPaused();
                break;
            default:
                listener.onOffline();
                break;
            }
        }
    }

    public final void removeListener(ConnectionManager.Listener listener) {
        synchronized (stateLock) {
            listeners.remove(listener);
        }
    }

    public final void notifyIdle() {
        synchronized (stateLock) {
            state = STATE_IDLE;
            // Callbacks run while the lock is held; a listener that registers or unregisters from
            // another thread will block until they return.
            for (ConnectionManager.Listener listener : listeners) {
                listener.onIdle();
            }
        }
    }

    public final void notifyOffline() {
        synchronized (stateLock) {
            state = STATE_OFFLINE;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onOffline();
            }
        }
    }

    public final void notifyOnline() {
        synchronized (stateLock) {
            state = STATE_ONLINE;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onOnline(connectedSince);
            }
        }
    }

    public final void notifyPaused() {
        synchronized (stateLock) {
            state = STATE_PAUSED;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onPaused();
            }
        }
    }

    /**
     * Availability changes do not alter the stored state and are not replayed to new listeners.
     */
    public final void notifyAvailabilityChanged(boolean available) {
        synchronized (stateLock) {
            for (ConnectionManager.Listener listener : listeners) {
                listener.onAvailabilityChanged(available);
            }
        }
    }
}
