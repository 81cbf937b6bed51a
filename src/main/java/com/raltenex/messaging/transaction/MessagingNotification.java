package com.raltenex.messaging.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.raltenex.R;

/** The status-bar notification of the unread messages in the SMS inbox. */
public final class MessagingNotification {
    /**
     * One id for every call, so each update replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 123;

    private MessagingNotification() {
    }

    /**
     * Shows the unread messages: the sender and text of one, or their count; none cancels it. A new
     * message also shows its ticker and sounds.
     */
    public static void updateNewMessageIndicator(Context context, boolean isNew) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String address = null;
        String body = null;
        int unread = 0;
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY}, Telephony.Sms.READ + " = ?",
                new String[]{"0"}, Telephony.Sms.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            try {
                // The count covers all unread messages. Sender and text come only from the first
                // row in the default sort order.
                unread = cursor.getCount();
                if (cursor.moveToFirst()) {
                    address = cursor.getString(0);
                    body = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        // Once nothing is unread, the notification is removed rather than left stale.
        if (unread == 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // One unread message shows its sender and body. With, say, 3 unread, the title is generic
        // and the text holds the count 3.
        String title = unread == 1 ? address : context.getString(R.string.notification_multiple_title);
        String text = unread == 1 ? body : context.getString(R.string.notification_multiple, unread);
        // Only a new message sets a ticker. A null ticker updates the notification silently.
        Notification notification = new Notification(R.drawable.stat_notify_sms, isNew ? address + ": " + body : null,
                System.currentTimeMillis());
        // Opens the default messaging app, not the conversation.
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MESSAGING);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        if (isNew) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        manager.notify(NOTIFICATION_ID, notification);
    }
}
