/*
 * Sends a text to one or more recipients, preferring a bound in-app messaging service and falling
 * back to plain SMS. sendMessage binds the service, and if binding fails every recipient goes by
 * SMS. Otherwise sendViaRaltenex waits on a lock condition until the connection callback stores
 * the binder. It then records a sent row and sends for each recipient the service reports online,
 * and returns the rest for SMS. The service is unbound at the end of every attempt, so each
 * sendMessage call binds again.
 */
package com.raltenex.messaging.transaction;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.raltenex.R;
import com.raltenex.messaging.IMessageSender;
import com.raltenex.messaging.compatibility.SmsCompatibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImvMessageSender implements MessageSender {
    private static final String TAG = "ImvMessaging.Sender";
    private static final boolean DEBUG = false;
    /**
     * Guards messageService; connected is signalled when the binder arrives so the sending thread
     * can stop waiting.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition connected = lock.newCondition();
    private long threadId;
    private long timestamp;
    private Context context;
    private IMessageSender messageService;
    private String[] destinations;
    private String messageBody;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lock.lock();
            try {
                Log.d(TAG, "Service connected");
                messageService = IMessageSender.Stub.asInterface(service);
                // Wakes the thread blocked in sendViaRaltenex; because the signal is sent under
                // the lock, the waiter re-checks messageService only after it has been set.
                connected.signal();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service disconnected");
            // After this, a later wait in sendViaRaltenex blocks until the service connects again.
            messageService = null;
        }
    };

    public ImvMessageSender(Context context, String[] destinations, String messageBody, long threadId) {
        this.context = context;
        this.destinations = destinations;
        this.messageBody = messageBody;
        this.timestamp = System.currentTimeMillis();
        // A threadId of zero or less means looking up or creating the conversation for the
        // recipient set; the HashSet drops duplicate addresses first.
        this.threadId = threadId > 0 ? threadId : Telephony.Threads.getOrCreateThreadId(context,
                new HashSet<String>(Arrays.asList(destinations)));
    }

    @Override
    public boolean sendMessage(long token) throws MmsException {
        // Check for null message body or missing destinations.
        if (messageBody == null || destinations.length == 0) {
            throw new MmsException("Null message body or dest.");
        }

        // The intent is limited to this app's own package, so only a service inside it can match.
        boolean isBound = context.bindService(new Intent(IMessageSender.class.getName()).setPackage(context.getPackageName()), serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!isBound) {
            Log.d(TAG, "Cannot bind to service: " + IMessageSender.class.getName());
            // In the unbound case all destinations go by SMS, not just the offline ones.
            sendViaSms(token, destinations);
        } else {
            List<String> unreachableDestinations = sendViaRaltenex();
            if (!unreachableDestinations.isEmpty()) {
                sendViaSms(token, unreachableDestinations.toArray(new String[unreachableDestinations.size()]));
            }
        }

        // Every path that completes returns false; failures are reported by exception instead.
        return false;
    }

    private List<String> sendViaRaltenex() throws MmsException {
        List<String> unreachableDestinations = new ArrayList<String>();
        lock.lock();
        try {
            // The loop re-checks the field after every wakeup, so a spurious wakeup cannot proceed
            // with a null service.
            while (messageService == null) {
                connected.await();
            }

            boolean requestDeliveryStatus = getRequestDeliveryStatus();

            for (String destination : destinations) {
                // Each recipient is checked on its own; offline ones are collected for the SMS
                // fallback in sendMessage.
                if (messageService.isOnline(destination)) {
                    // check recipient availability
                    // create a record in db if he is online, do not create otherwise
                    Uri uri = createMessageInDb(destination, requestDeliveryStatus);
                    try {
                        send(destination, uri, requestDeliveryStatus);
                    } catch (Exception e) {
                        // Only this recipient's row is marked failed, and the exception aborts the
                        // loop, so later recipients are neither sent nor returned for SMS.
                        markMessageAsFailed(uri);
                        throw new MmsException(e);
                    }
                } else {
                    unreachableDestinations.add(destination);
                }

            }
        } catch (InterruptedException e) {
            throw new MmsException(e);
        } catch (RemoteException e) {
            throw new MmsException(e);
        } finally {
            // The lock is released and the service unbound on every exit, including exceptions.
            lock.unlock();
            Log.d(TAG, "Unbinding service");
            context.unbindService(serviceConnection);
        }
        return unreachableDestinations;
    }

    private void sendViaSms(long token, String[] recipients) throws MmsException {
        Log.d(TAG, "Sending via sms: " + Arrays.toString(recipients));
        MessageSender smsSender = new SmsMessageSender(context, recipients, messageBody, threadId);
        smsSender.sendMessage(token);
    }

    private void markMessageAsFailed(Uri uri) {
        SmsCompatibility.moveMessageToFolder(context, uri, Telephony.Sms.MESSAGE_TYPE_FAILED);
    }

    private void send(String destination, Uri uri, boolean requestDeliveryStatus) throws RemoteException {
        Log.d(TAG, "Calling sender");
        try {
            long messageId = ContentUris.parseId(uri);
            int sendState = messageService.send(messageId, destination, messageBody, requestDeliveryStatus);
            // Send states 1 and 0 leave the row in the sent folder where createMessageInDb put it;
            // any other value moves it to failed.
            if (sendState == 1) {
                Log.d(TAG, "Send via sms: " + uri);
            } else {
                if (sendState != 0) {
                    markMessageAsFailed(uri);
                }
                Log.d(TAG, "uri = " + uri);
            }
        } catch (SQLiteException e) {
            // A SQLite error is logged and swallowed, so the loop in sendViaRaltenex continues
            // with the next recipient.
            Log.e(TAG, "Error while saving to sqlite", e);
        }
    }

    private boolean getRequestDeliveryStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Delivery reports stay off unless the user has switched the preference on.
        return prefs.getBoolean("pref_key_sms_delivery_reports", false);
    }

    private Uri createMessageInDb(String destination, boolean requestDeliveryStatus) {
        // The stored body gets a newline and the localized service marker appended, while the
        // service itself is sent the plain messageBody.
        Uri uri = SmsCompatibility.addMessageToOutbox(context.getContentResolver(), destination, messageBody
                + "\n" + context.getString(R.string.sent_over_raltenex_mark), null, timestamp, requestDeliveryStatus,
                threadId);
        // The row is moved to sent before the service call; send or the catch in sendViaRaltenex
        // may move it to failed afterwards.
        SmsCompatibility.moveMessageToFolder(context, uri, Telephony.Sms.MESSAGE_TYPE_SENT);

        return uri;
    }

}
