/*
 * Registers one content observer on the contacts and fans out each change to the listeners held in
 * a copy-on-write list.
 */
package com.raltenex.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ContactQuery;

/**
 * Watches the phone's contacts and tells each listener when they change, on the main thread.
 */
public final class ContactsListenerManager {

    /** Hears that the phone's contacts changed. */
    public interface Listener {
        void onContactsChanged();
    }

    /**
     * The copy-on-write list lets a listener add or remove itself while onChange iterates.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public ContactsListenerManager(final Context context) {
        ContactQuery.getInstance().registerObserver(context.getContentResolver(),
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(final boolean selfChange) {
                        // selfChange is not read; every listener hears every change.
                        for (Listener listener : listeners) {
                            listener.onContactsChanged();
                        }
                    }
                });
    }

    public void addListener(final Listener listener) {
        // addIfAbsent keeps a listener from being told twice.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }
}
