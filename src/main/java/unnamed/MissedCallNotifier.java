/*
 * Keeps a single missed-call notification up to date through one process-wide instance. Each
 * showMissedCall increments a counter and reposts under one fixed id, replacing the previous
 * notification. The first missed call names the caller, and later ones show the count.
 * clearMissedCalls resets the counter and removes the notification; tapping the notification
 * removes it too but leaves the counter unchanged.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltenex.R;
import com.raltenex.missedcalls.MissedCallsLauncherService;

/**
 * Shows and clears the missed call notification.
 */
public final class MissedCallNotifier
{
    private static final int MISSED_CALL_ID = 300;
    private static final MissedCallNotifier INSTANCE = new MissedCallNotifier();
    /**
     * Missed calls since the last clearMissedCalls. Auto-cancel on tap does not reset it.
     */
    private int missedCount;

    public static MissedCallNotifier getInstance()
    {
        return INSTANCE;
    }

    private MissedCallNotifier()
    {
    }

    public final void clearMissedCalls(Context context)
    {
        missedCount = 0;
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(MISSED_CALL_ID);
    }

    public final void showMissedCall(Context context, Contact contact)
    {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        missedCount++;
        Intent launchIntent = new Intent(context, MissedCallsLauncherService.class);
        PendingIntent notificationIntent =
                PendingIntent.getService(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        // Falls back to the phone number when the contact's name is empty.
        String caller =
                StringUtils.isNotEmpty(contact.name) ? contact.name : contact.phoneNumber;
        int titleId;
        String details;

        // With one missed call, the singular title and the caller are shown. After a third missed
        // call, the plural title is shown with 3 in the message.
        if (1 == missedCount)
        {
            titleId = R.string.notification_missedCallTitle;
            details = caller;
        }
        else
        {
            details = context.getString(R.string.notification_missedCallsMsg, missedCount);
            titleId = R.string.notification_missedCallsTitle;
        }

        Notification notification = new Notification(
                android.R.drawable.stat_notify_missed_call,
                context.getString(R.string.notification_missedCallTicker, caller),
                System.currentTimeMillis());
        notification.setLatestEventInfo(context,
                context.getString(titleId),
                details,
                notificationIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(MISSED_CALL_ID, notification);
    }

    /**
     * Creates an Intent that can be used with Activity.startActivity to open the call log.
     */
    public static Intent createCallLogIntent()
    {
        // The new-task flag lets the intent be started from a context that is not an activity.
        return new Intent(Intent.ACTION_VIEW, null)
                .setType("vnd.android.cursor.dir/calls")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
