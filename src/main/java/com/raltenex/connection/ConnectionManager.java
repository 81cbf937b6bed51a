package com.raltenex.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltenex.IPhone;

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

    private final Object lock = new Object();
    private final Context context;
    private final IPhone phone;
    private final ReconnectBackoff backoff;
    private final ConnectionStateBroadcaster broadcaster = new ConnectionStateBroadcaster();
    private boolean stopped = true;

    public ConnectionManager(Context context, IPhone phone) {
        this.context = context;
        this.phone = phone;
        backoff = new ReconnectBackoff(lock, this, context);
        broadcaster.notifyIdle();
        phone.addListener(this);
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public final void addListener(Listener listener) {
        broadcaster.addListener(listener);
    }

    public final void removeListener(Listener listener) {
        broadcaster.removeListener(listener);
    }

    public final void connect() {
        synchronized (lock) {
            stopped = false;
            backoff.resetBackoff();
            phone.connect();
        }
    }

    /**
     * Stops connecting until connect is called again; a pending retry is dropped.
     */
    public final void disconnect() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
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
            if (!stopped) {
                phone.connect();
            }
        }
    }

    /**
     * Retries a pending reconnect now instead of at its time.
     */
    public final void forceRetry() {
        backoff.clearPending();
    }

    @Override
    public final void eventConnected() {
        synchronized (lock) {
            backoff.resetBackoff();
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
            if (isNetworkAvailable()) {
                long retryIn = backoff.scheduleNext();
                broadcaster.setStateTime(System.currentTimeMillis() + retryIn);
                broadcaster.notifyPaused();
            } else {
                broadcaster.notifyOffline();
            }
        }
    }
}
