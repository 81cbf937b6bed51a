/*
 * Shows and cancels one status-bar notification about an available update, which opens
 * IndexActivity when tapped. Both methods use the same fixed id, so showing it again replaces the
 * current one and cancelling removes it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltenex.R;
import com.raltenex.ui.IndexActivity;

public final class UpdateNotifier {
    private static final int NOTIFICATION_ID = 200;
    private NotificationManager notificationManager;
    private Context context;

    public UpdateNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void showUpdateNotification() {
        // A null ticker text means no scrolling ticker is shown; the timestamp is the current
        // time.
        Notification notification = new Notification(R.drawable.ic_stat_update, null, System.currentTimeMillis());
        // Request code 0 and FLAG_IMMUTABLE give one intent that the receiver cannot alter.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                                                0,
                                                                new Intent(context, IndexActivity.class),
                                                                PendingIntent.FLAG_IMMUTABLE);
        // Sets the title, body text and tap action from string resources.
        notification.setLatestEventInfo(context,
                                        context.getString(R.string.update_notification_title),
                                        context.getString(R.string.update_notification_text),
                                        contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public final void cancelUpdateNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
