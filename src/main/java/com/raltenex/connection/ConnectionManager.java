package com.raltenex.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltenex.IPhone;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BaseCallListener;
import unnamed.ConnectionStateBroadcaster;
import unnamed.ReconnectBackoff;

/**
 * Keeps the app connected while the user wants it: connects and disconnects through the phone,
 * and after a lost link reconnects by the backoff's delays, or at once on "retry now". Its
 * listeners learn the state, the current one first.
 */
public final class ConnectionManager extends BaseCallListener {

    /**
     * The connection states, as the status bar and the notifications show them.
     */
    public interface Listener {
        void onConnected();

        void onRetryScheduled(long retryAtMillis);

        void onNoInternet();

        void onDisconnected();

        void onLoginResult(boolean successful);
    }

    /**
     * Learns when the phone's network comes or goes.
     */
    public static abstract class ConnectionEventListener {
        public abstract void onConnectionStateChanged(boolean connected);
    }

    private final CopyOnWriteArrayList<ConnectionEventListener> connectionListeners =
            new CopyOnWriteArrayList<ConnectionEventListener>();
    /**
     * Guards stopped and the backoff; the backoff gets the same lock so its retries and these
     * methods do not interleave.
     */
    private final Object lock = new Object();
    private final Context context;
    private final IPhone phone;
    private final ReconnectBackoff backoff;
    private final ConnectionStateBroadcaster broadcaster = new ConnectionStateBroadcaster();
    /**
     * Starts stopped: nothing connects or retries until connect is called.
     */
    private boolean stopped = true;

    public ConnectionManager(Context context, IPhone phone) {
        this.context = context;
        this.phone = phone;
        backoff = new ReconnectBackoff(lock, this, context);
        // Listeners start out seeing idle; the broadcaster gives each new listener the current
        // state first.
        broadcaster.notifyIdle();
        phone.addListener(this);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (ConnectionEventListener listener : connectionListeners) {
                    // Each listener gets the network state read at that moment, not the one the
                    // broadcast carried.
                    listener.onConnectionStateChanged(isNetworkAvailable());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // There is no active network at all when getActiveNetworkInfo returns null.
        return network != null && network.isConnected();
    }

    public final void addListener(Listener listener) {
        broadcaster.addListener(listener);
    }

    public final void removeListener(Listener listener) {
        broadcaster.removeListener(listener);
    }

    public final void addConnectionListener(ConnectionEventListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public final void removeConnectionListener(ConnectionEventListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Whether the user wants no connection now: before connect, or after disconnect.
     */
    public final boolean isStopped() {
        synchronized (lock) {
            return stopped;
        }
    }

    public final void connect() {
        synchronized (lock) {
            stopped = false;
            // A fresh connect starts the delays from the first again.
            backoff.resetBackoff();
            phone.connect();
        }
    }

    /**
     * Stops connecting until connect is called again; a pending retry is dropped.
     */
    public final void disconnect() {
        synchronized (lock) {
            // A second disconnect does nothing, so idle is not broadcast twice.
            if (stopped) {
                return;
            }
            // stopped is set before the phone disconnects, so the eventDisconnected this causes
            // returns at once and schedules no retry.
            stopped = true;
            backoff.cancel();
            phone.disconnect();
            broadcaster.notifyIdle();
        }
    }

    /**
     * The backoff's retry.
     */
    public final void reconnect() {
        synchronized (lock) {
            // A retry that fires after disconnect does nothing.
            if (!stopped) {
                phone.connect();
            }
        }
    }

    /**
     * Retries a pending reconnect now instead of at its time.
     */
    public final void forceRetry() {
        backoff.retryNow();
    }

    @Override
    public final void eventConnected() {
        synchronized (lock) {
            // A successful connection restarts the delays from the first.
            backoff.resetBackoff();
            // When online, the state time is when the connection came up; when paused it is when
            // the retry is due.
            broadcaster.setStateTime(System.currentTimeMillis());
            broadcaster.notifyOnline();
        }
    }

    @Override
    public final void eventDisconnected(String reason) {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            // With a network, a retry is scheduled; without one, the state shows offline and no
            // retry is scheduled.
            if (isNetworkAvailable()) {
                long retryIn = backoff.scheduleNext();
                // A retryIn of 5000 shows the retry as due 5 seconds from now.
                broadcaster.setStateTime(System.currentTimeMillis() + retryIn);
                broadcaster.notifyPaused();
            } else {
                broadcaster.notifyOffline();
            }
        }
    }
}
