package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.raltenex.contacts.registered.ui.ViewContactActivity;

/**
 * Watches the contact card's data cursor: a change to the contact reloads the card, while its
 * cursor is open.
 */
public final class ContactObserver extends ContentObserver {
    private final ViewContactActivity activity;

    public ContactObserver(ViewContactActivity activity, Handler handler) {
        // onChange runs on the handler's thread.
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The cursor may be absent or already closed; then no reload happens.
        Cursor cursor = ViewContactActivity.getCursor(activity);
        if (cursor != null && !cursor.isClosed()) {
            ViewContactActivity.reload(activity);
        }
    }
}
