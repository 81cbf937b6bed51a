/*
 * Turns call and connection events into status-bar notifications, toasts, vibration, wake-lock
 * changes and audio routing. The constructor prebuilds one Notification per slot in a SparseArray.
 * Each show call fills in the time and texts on the stored object and posts it under either the
 * primary or the secondary id. As a result, a new primary state replaces the previous one, while
 * online and offline alerts use the second id. The wake lock is taken when a call comes in and
 * released on hangup, when the conversation starts, or on disconnect. setCallSession must be
 * called before an incoming call, because the ringtone lookup reads the current call from it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.Toast;

import com.raltenex.R;
import com.raltenex.audio.AudioRouter;
import com.raltenex.connection.ConnectionManager;
import com.raltenex.platform.ILogger;
import com.raltenex.ui.CallScreenActivity;
import com.raltenex.ui.IndexActivity;

import java.io.IOException;

/**
 * Shows notifications and toasts for call and connection events.
 */
public final class CallNotifier extends BaseCallListener implements ConnectionManager.Listener
{
    private static final ILogger LOG = PlatformFactory.getLogger("AndroidNotification");

    // Slots of the prebuilt notifications.
    private static int CONNECTED_NOTIFICATION_ID = 1;
    private static int CONNECTING_NOTIFICATION_ID = 2;
    private static int LOGGED_OUT_NOTIFICATION_ID = 3;
    private static int CONVERSATION_NOTIFICATION_ID = 4;
    private static int CALLING_NOTIFICATION_ID = 5;
    private static int OFFLINE_NOTIFICATION_ID = 6;
    private static int ONLINE_NOTIFICATION_ID = 7;
    private static int INCOMING_CALL_NOTIFICATION_ID = 0;

    // Ids under which the primary and secondary notifications are shown and cancelled.
    private static final int PRIMARY_CANCEL_ID = 1;
    private static final int SECONDARY_CANCEL_ID = 2;
    /**
     * Hangup code treated as a normal end of call: no toast is shown for it.
     */
    private static final int CANCEL_CODE_SUCCESS = 200;
    private final AudioRouter audioRouter;

    private static int CONNECTED_VIBRATE_MS = 200;
    private static int INCOMING_VIBRATE_MS = 300;

    private CallInterceptor callSession;

    /**
     * Filled once in the constructor and reused; showNotification changes the stored object each
     * time it is shown.
     */
    private final SparseArray<Notification> notifications = new SparseArray<Notification>(6);
    /**
     * Created on the constructing thread, so toasts are posted to that thread's looper and
     * showToast can be called from any thread.
     */
    private final Handler handler = new Handler();
    private final Context context;
    private final ToneController ringtonePlayer;

    private final NotificationManager notificationManager;

    private final Vibrator vibrator;

    private final PowerManager.WakeLock wakeLock;

    private AudioManager audioManager;
    private ErrorMessages errorMessages;

    /**
     * Builds every notification slot up front. showNotification reads the stored object without a
     * null check, so a slot not built here cannot be shown.
     */
    CallNotifier(Context context, AudioRouter audioRouter)
    {
        this.context = context;
        this.audioRouter = audioRouter;
        this.errorMessages = AppComponents.getInstance().getErrorMessages();

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // A full wake lock that also turns the screen on when acquired; it wakes the device for an
        // incoming call.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Raltenex.CallScreen");
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Current voice-call volume as a percentage of its maximum, used as the tone level: volume
        // 3 of a maximum of 5 gives 60.
        int targetLevel = 100*volume/maxVolume;
        ringtonePlayer = new ToneController(AudioManager.STREAM_VOICE_CALL, targetLevel);

        // Pre-build the notifications now
        buildConnectedNotification(context);
        buildConnectingNotification(context);
        buildOnlineNotification(context);
        buildOfflineNotification(context);
        buildIncomingCallNotification(context);
        buildCallingNotification(context);
        buildConversationNotification(context);
        buildLoggedOutNotification(context);
    }

    final void setCallSession(CallInterceptor callSession) {
        this.callSession = callSession;
    }

    private void buildLoggedOutNotification(Context context)
    {
        Notification notification = new Notification();

        // This notification doesn't continuously buzz.
        notification.icon = R.drawable.ic_stat_logo_off;
        Intent notificationIntent = new Intent(context, IndexActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;

        storeNotification(LOGGED_OUT_NOTIFICATION_ID, notification);
    }

    private void buildConnectedNotification(Context context)
    {
        Notification notification = new Notification();
        // This notification doesn't continuously buzz.
        notification.icon = R.drawable.ic_stat_logo_on;
        notification.contentIntent = indexIntent(context);

        // Ongoing event, so the user cannot swipe it away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        storeNotification(CONNECTED_NOTIFICATION_ID, notification);
    }

    private void buildConnectingNotification(Context context)
    {
        Notification notification = new Notification();
        // This notification doesn't continuously buzz.
        notification.icon = R.drawable.ic_stat_logo_off;
        notification.contentIntent = indexIntent(context);

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        storeNotification(CONNECTING_NOTIFICATION_ID, notification);
    }

    private void buildIncomingCallNotification(Context context)
    {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_logo_on;
        notification.audioStreamType = AudioManager.STREAM_RING;
        notification.contentIntent = callScreenIntent(context);
        notification.ledARGB = 0xff0000ff;
        notification.ledOffMS = 50;
        notification.ledOnMS = 150;
        // Insistent, so the sound and vibration repeat until the notification is cancelled or
        // replaced.
        notification.flags |= Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        storeNotification(INCOMING_CALL_NOTIFICATION_ID, notification);
    }

    private void buildCallingNotification(Context context)
    {
        Notification notification = new Notification();

        notification.icon = R.drawable.ic_stat_logo_on;
        notification.contentIntent = callScreenIntent(context);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        storeNotification(CALLING_NOTIFICATION_ID, notification);
    }

    private void buildConversationNotification(Context context)
    {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_logo_on;
        notification.contentIntent = callScreenIntent(context);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        storeNotification(CONVERSATION_NOTIFICATION_ID, notification);
    }

    private void buildOnlineNotification(Context context)
    {
        Notification notification = new Notification();
        notification.contentIntent = indexIntent(context);
        notification.icon = R.drawable.ic_stat_logo_on;
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 50;
        notification.ledOnMS = 150;
        // Auto-cancel, so the notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        storeNotification(ONLINE_NOTIFICATION_ID, notification);
    }

    private void buildOfflineNotification(Context context)
    {
        Notification notification = new Notification();
        notification.contentIntent = indexIntent(context);

        notification.icon = R.drawable.ic_stat_logo_off;
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 50;
        notification.ledOnMS = 150;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        storeNotification(OFFLINE_NOTIFICATION_ID, notification);
    }

    // Notification intents.
    private static PendingIntent indexIntent(Context context)
    {
        Intent notificationIntent = new Intent(context, IndexActivity.class);
        // Request code 0 and no flags, so repeated calls for the same activity yield equal
        // PendingIntents.
        return PendingIntent.getActivity(context, 0, notificationIntent, 0);
    }

    private static PendingIntent callScreenIntent(Context context)
    {
        Intent notificationIntent = new Intent(context, CallScreenActivity.class);
        return PendingIntent.getActivity(context, 0, notificationIntent, 0);
    }

    private void storeNotification(int slot, Notification notification)
    {
        this.notifications.put(slot, notification);
    }

    private void showNotification(int slot, int cancelId, CharSequence tickerText, CharSequence title, CharSequence text)
    {
        LOG.info("Notification " + title + " show");
        // Cancelling first clears whatever is shown under this id, so the new state appears as a
        // fresh notification with its own ticker.
        notificationManager.cancel(cancelId);

        // The stored Notification is reused, so its time, ticker and texts stay as set here until
        // this slot is shown again.
        Notification notification = notifications.get(slot);
        notification.when = System.currentTimeMillis();
        notification.tickerText = tickerText;

        // The content intent prebuilt for the slot is kept; only the title and text change.
        notification.setLatestEventInfo(context, title, text, notification.contentIntent);

        notificationManager.notify(cancelId, notification);
    }

    /** Shows the notification in the given slot under the secondary id. */
    private void showSecondaryNotification(int slot, CharSequence tickerText, CharSequence title, CharSequence text)
    {
        showNotification(slot, SECONDARY_CANCEL_ID, tickerText, title, text);
    }

    /** Shows the notification in the given slot under the primary id. */
    private void showPrimaryNotification(int slot, CharSequence tickerText, CharSequence title, CharSequence text)
    {
        showNotification(slot, PRIMARY_CANCEL_ID, tickerText, title, text);
    }

    public final void showToast(final String message)
    {
        // Never show an empty toast.
        if (StringUtils.isEmpty(message)) {
            return;
        }

        handler.post(
                new Runnable()
                {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void showToastResource(final int resourceId)
    {
        handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void setRoutingMode(int mode) {
        audioRouter.setRoute(mode);
    }

    @Override
    public final void eventError(String message)
    {
        resetCallState();
    }

    @Override
    public final void eventHangup(int code)
    {
        // Releases the wake lock taken for the incoming call if it is still held.
        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }

        // Every hangup vibrates briefly except for code 404.
        if (code != 404)
        {
            vibrator.vibrate(100);
        }

        // Looked up before the state reset. Codes of zero or below give null.
        String msg = lookupErrorMessage(code);

        // Show the "connected" state again
        showPrimaryNotification(CONNECTED_NOTIFICATION_ID, null, context.getText(R.string.title_connected), "");

        resetCallState();

        // Code 200 ends the call without a toast. Any other code shows the looked-up message if it
        // has text.
        if(CANCEL_CODE_SUCCESS != (code))
        {
            showToast(msg);
        }
    }

    private String lookupErrorMessage(int code) {
        // Messages are keyed by the code written in decimal: code 486 looks up "486".
        return code > 0 ? this.errorMessages.get(Integer.toString(code)) : null;
    }

    @Override
    public final void eventIncomingCall(String name)
    {
        // The guard keeps a second incoming call from acquiring the lock twice.
        if (!wakeLock.isHeld())
        {
            wakeLock.acquire();
        }

        Notification notification = notifications.get(INCOMING_CALL_NOTIFICATION_ID);

        // Vibration follows the ringer setting. The pattern alternates pause and buzz lengths in
        // milliseconds, starting with a 100 ms pause.
        if(audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
            notification.vibrate = new long[]{100, 200, 0, 150, 100, 300};
        } else {
            notification.vibrate = null;
        }

        // Set on every incoming call, so the caller's own ringtone is used whenever it can be
        // opened.
        notification.sound = resolveRingtone();

        final CharSequence intro = this.context.getText(R.string.notification_incomingcall_text);
        showPrimaryNotification(INCOMING_CALL_NOTIFICATION_ID, intro,"Incoming", name);
    }

    @Override
    public final void eventBeginConversation()
    {
        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }

        // Stops the outgoing tone started by eventOutgoingRequest.
        ringtonePlayer.stop();
        showPrimaryNotification(CONVERSATION_NOTIFICATION_ID, "Conversation", "Conversation", "");
        // Outgoing requests and conversations switch to the in-call route; resetCallState returns
        // it to normal.
        setRoutingMode(AudioRouter.ROUTE_IN_CALL);
        vibrator.vibrate(10);
    }

    @Override
    public final void eventOutgoingRequest(String name)
    {
        showPrimaryNotification(CALLING_NOTIFICATION_ID, null, "Calling",  name);
        setRoutingMode(AudioRouter.ROUTE_IN_CALL);
        // The tone plays on the voice-call stream at the level computed in the constructor. It
        // stops when the conversation begins or when resetCallState runs.
        ringtonePlayer.play();
    }

    public final void showLoggedOutNotification(CharSequence tickerText, CharSequence title, CharSequence text)
    {
        showPrimaryNotification(LOGGED_OUT_NOTIFICATION_ID, tickerText, title, text);
    }

    private void resetCallState()
    {
        // Shared by the error, hangup, retry, no-internet and disconnect paths: stops the tone and
        // restores normal routing.
        ringtonePlayer.stop();
        setRoutingMode(AudioRouter.ROUTE_NORMAL);
    }

    private Uri resolveRingtone()
    {
        Uri ringtone = Settings.System.DEFAULT_RINGTONE_URI;

        // Needs setCallSession to have been called. If there is no current call, or it has no
        // ringtone, the system default is used.
        final Contact contact = callSession.getCurrentCall();
        if (contact != null && contact.contactRingtoneUri != null)
        {
            ringtone = contact.contactRingtoneUri;

            try
            {
                // Only checks that the contact's ringtone can be opened.
                final ContentResolver resolver = context.getContentResolver();
                // Opening the file only proves that the URI resolves. An IOException falls back to
                // the system default ringtone.
                final AssetFileDescriptor afd = resolver.openAssetFileDescriptor(ringtone, "r");

                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
                ringtone = Settings.System.DEFAULT_RINGTONE_URI;
            }
        }

        return ringtone;
    }

    public final void notifyOnline(String name)
    {
        // Each alert is gated by its own boolean setting and shown under the secondary id, so the
        // primary state notification stays in place.
        if (AppSettings.getInstance().getBoolean("notify.online"))
        {
            showSecondaryNotification(ONLINE_NOTIFICATION_ID, name, "ONLINE", name);
        }
    }

    public final void notifyOffline(String name)
    {
        if (AppSettings.getInstance().getBoolean("notify.offline"))
        {
            showSecondaryNotification(OFFLINE_NOTIFICATION_ID, name, "OFFLINE", name);
        }
    }

    @Override
    protected final void finalize() throws Throwable
    {
        // When the object is collected, all of this app's notifications are removed and the tone
        // player is released.
        notificationManager.cancelAll();
        ringtonePlayer.release();

        super.finalize();
    }

    @Override
    public final void onConnected()
    {
        showPrimaryNotification(CONNECTED_NOTIFICATION_ID, null, context.getText(R.string.title_connected), "");
    }

    public final void showConnectingState()
    {
        showPrimaryNotification(CONNECTING_NOTIFICATION_ID, null, context.getText(R.string.title_connecting), "");
    }

    @Override
    public final void onRetryScheduled(long pauseTimeMs)
    {
        resetCallState();
        // Keeps the connecting slot but shows when the next retry will run.
        showPrimaryNotification(CONNECTING_NOTIFICATION_ID, null, context.getText(R.string.title_connecting),
                context.getString(R.string.connection_status_retry_at, TimeFormatter.format(pauseTimeMs)));
    }

    @Override
    public final void onNoInternet()
    {
        resetCallState();
        // Reuses the connecting slot's ongoing notification, shown with a disconnected title.
        showPrimaryNotification(CONNECTING_NOTIFICATION_ID, null, context.getText(R.string.title_disconnected),
                context.getText(R.string.connection_status_no_internet));
    }

    @Override
    public final void onDisconnected()
    {
        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }
        resetCallState();
        // Disconnecting switches to the logged-out slot, which is not ongoing and opens the index
        // screen.
        showLoggedOutNotification(null, context.getText(R.string.title_disconnected), "");
    }

    @Override
    public final void onLoginResult(boolean successful)
    {
    }
}
