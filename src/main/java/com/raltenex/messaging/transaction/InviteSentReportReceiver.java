package com.raltenex.messaging.transaction;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltenex.R;

/** The report of an invite SMS sent: a notification that it went, or that it failed. */
public final class InviteSentReportReceiver extends BroadcastReceiver {
    /**
     * A fixed id, so each report replaces the one before. It differs from MessagingNotification's
     * 123.
     */
    public static final int NOTIFICATION_ID = 124;

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra("invitee_number");
        // Any result code other than RESULT_OK is reported as a failure.
        boolean sent = getResultCode() == Activity.RESULT_OK;
        String title = context.getString(sent ? R.string.invite_sent_notification_title : R.string.invite_failed_notification_title);
        String text = context.getString(sent ? R.string.invite_sent_notification_text : R.string.invite_failed_notification_text, number);
        Notification notification = new Notification(R.drawable.ic_stat_invite_sent, title, System.currentTimeMillis());
        // An empty intent makes a tap do nothing but dismiss the notification. Newer platforms
        // require an explicit mutability flag.
        PendingIntent nothing = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, title, text, nothing);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
