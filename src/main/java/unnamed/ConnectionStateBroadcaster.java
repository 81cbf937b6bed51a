/*
 * Keeps the last connection state reported by a notify call and sends each state change to every
 * registered listener, replaying the current state to a listener as soon as it is added.
 * notifyIdle, notifyOffline, notifyOnline and notifyPaused each record their state and call the
 * matching callback; notifyAvailabilityChanged passes a login result without changing the state.
 * Adding, removing and every broadcast run under stateLock, so a listener added during a broadcast
 * sees the state either before or after that broadcast, never a mix. setStateTime runs outside the
 * lock and should be called before notifyPaused so the retry time is current.
 */
package unnamed;

import com.raltenex.connection.ConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionStateBroadcaster {
    /**
     * UNKNOWN is not one of the four broadcast states, so addListener handles it in its default
     * branch.
     */
    private static final int UNKNOWN = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_OFFLINE = 1;
    private static final int STATE_ONLINE = 2;
    private static final int STATE_PAUSED = 3;

    private final Object stateLock = new Object();
    /**
     * Copy-on-write iteration means a callback that adds or removes a listener on the same thread
     * (the lock is reentrant) does not throw ConcurrentModificationException during a broadcast.
     */
    private List<ConnectionManager.Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Before any notify call, state is UNKNOWN, and new listeners then get onNoInternet.
     */
    private int state = UNKNOWN;
    /**
     * The time that goes with the state: when online, since when; when paused, when the retry
     * comes.
     */
    private long stateTime;

    /**
     * Only stores the value; listeners get it on the next notifyPaused or on addListener while
     * paused.
     */
    public final void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public final void addListener(ConnectionManager.Listener listener) {
        synchronized (stateLock) {
            listeners.add(listener);

            // Replays the current state so a late listener need not wait for the next change; for
            // example, after notifyOnline a newly added listener gets onConnected at once.
            switch (state) {
            case STATE_IDLE:
                listener.onDisconnected();
                break;
            case STATE_OFFLINE:
                listener.onNoInternet();
                break;
            case STATE_ONLINE:
                listener.onConnected();
                break;
            case STATE_PAUSED:
                // Uses stateTime as last set, which may have changed since notifyPaused ran.
                listener.onRetryScheduled(stateTime);
                break;
            default:
                listener.onNoInternet();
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
            for (ConnectionManager.Listener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    public final void notifyOffline() {
        synchronized (stateLock) {
            state = STATE_OFFLINE;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onNoInternet();
            }
        }
    }

    public final void notifyOnline() {
        synchronized (stateLock) {
            state = STATE_ONLINE;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onConnected();
            }
        }
    }

    public final void notifyPaused() {
        synchronized (stateLock) {
            state = STATE_PAUSED;
            for (ConnectionManager.Listener listener : listeners) {
                listener.onRetryScheduled(stateTime);
            }
        }
    }

    /**
     * Does not touch state, so addListener never replays a login result.
     */
    public final void notifyAvailabilityChanged(boolean available) {
        synchronized (stateLock) {
            for (ConnectionManager.Listener listener : listeners) {
                listener.onLoginResult(available);
            }
        }
    }
}
