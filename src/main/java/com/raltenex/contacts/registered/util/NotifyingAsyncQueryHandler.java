package com.raltenex.contacts.registered.util;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import com.raltenex.contacts.registered.model.EntityIterator;

import java.lang.ref.WeakReference;

/**
 * An AsyncQueryHandler that hands its results to a listener held weakly, so a pending query does
 * not keep a closed screen alive; a result nobody listens for any more is closed.
 */
public final class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onEntityQueryComplete(int token, Object cookie, EntityIterator iterator);
    }

    private final WeakReference<AsyncQueryListener> listener;

    public NotifyingAsyncQueryHandler(Context context, AsyncQueryListener listener) {
        super(context.getContentResolver());
        this.listener = new WeakReference<AsyncQueryListener>(listener);
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Once the listener is gone, nobody owns the cursor, so it is closed here. Otherwise the
        // listener owns it and must close it.
        AsyncQueryListener target = listener.get();
        if (target != null) {
            target.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
