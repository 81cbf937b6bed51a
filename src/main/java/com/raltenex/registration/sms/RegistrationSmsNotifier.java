/*
 * Keeps a list of SMS-retry listeners without duplicates and calls onSmsRetry on each of them when
 * notifyListeners runs. register installs a broadcast receiver for incoming SMS that is built with
 * this notifier, so the receiver can trigger the listeners. RegistrationManager adds itself when
 * it is constructed.
 */
package com.raltenex.registration.sms;

import android.content.Context;
import android.content.IntentFilter;

import com.raltenex.platform.ILogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PlatformFactory;
import unnamed.RegistrationSmsReceiver;

/**
 * Keeps listeners that are notified through the registration SMS receiver.
 */
public final class RegistrationSmsNotifier {

    private static final ILogger logger = PlatformFactory.getLogger("RegistrationSmsNotifier");

    /**
     * Shared by add, remove and notify, so the contains-then-add check cannot let a duplicate in.
     */
    private final Object lock = new Object();

    private List<Listener> listeners;

    public RegistrationSmsNotifier() {
        listeners = new CopyOnWriteArrayList<Listener>();
    }

    public static interface Listener {

        void onSmsRetry();

    }


    public final void addListener(Listener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }


    public final void removeListener(Listener listener) {
        synchronized (lock) {
            if (listeners.remove(listener)) {
                String message = "remove listener: " + listener;
            }
        }
    }

    public final void notifyListeners() {
        synchronized (lock) {
            // Listeners run while the lock is held; the lock is reentrant, so a listener may add
            // or remove itself from the same thread.
            for (Listener listener : listeners) {
                listener.onSmsRetry();
            }
        }
    }


    /**
     * Each call registers a new receiver instance for SMS_RECEIVED broadcasts on the given
     * context.
     */
    public final void register(final Context context) {
        context.registerReceiver(
                new RegistrationSmsReceiver(this),
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED")
        );
    }
}
