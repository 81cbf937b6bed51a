/*
 * Background service that handles each start intent by its action. An incoming message is written
 * to the SMS inbox and the new-message indicator is refreshed. A status report moves an existing
 * SMS row to the sent or failed folder. An invite request sends an SMS without storing it, tagged
 * with a tracking intent. After each request is handled, the service stops itself using that
 * request's start id.
 */
package com.raltenex.messaging.transaction;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.util.SqliteWrapper;
import com.raltenex.messaging.ImvMessage;
import com.raltenex.messaging.compatibility.SmsCompatibility;

public class ImvMessageReceivedService extends Service {
    private static final String TAG = "ImvMessaging.Service";
    private static String inviteSentAction = "com.raltenex.client.INVITE_SENT_REPORT";
    private static String inviteeNumberExtra = "invitee_number";
    /**
     * Incremented for each invite so each tracking intent gets a different data URI; being static,
     * it counts across service instances in the process and starts again at zero with a new
     * process.
     */
    private static int inviteCounter = 0;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onStart(Intent intent, int startId) {
        // A null intent is treated as having no action, so it matches no branch and goes straight
        // to stopSelf.
        String action = intent == null ? null : intent.getAction();
        if ("com.raltenex.messaging.INCOMING_MESSAGE".equals(action)) {
            handleMessageReceived(intent);
        } else if ("com.raltenex.messaging.MESSAGE_STATUS".equals(action)) {
            handleUpdateMessageStatus(intent);
        } else if ("com.raltenex.messaging.SEND_INVITE".equals(action)) {
            handleSendInviteSms(intent);
        }

        // Stopping by startId leaves the service running if a newer start request arrived in the
        // meantime.
        stopSelf(startId);
    }

    private void handleSendInviteSms(Intent intent) {
        try {
            ImvMessage imvMessage = ImvMessage.load(intent);
            SmsMessageSender messageSender = new SmsMessageSender(this, new String[]{imvMessage.getAddress()},
                    imvMessage.getText(), 0);
            Intent trackerIntent = new Intent(inviteSentAction, Uri.parse("none://none.no" + ++inviteCounter));
            trackerIntent.putExtra(inviteeNumberExtra, imvMessage.getAddress());
            messageSender.sendMessageDoNotPersist(trackerIntent);
        } catch (MmsException e) {
            Log.e(TAG, "Error while sending invite sms", e);
        }
    }

    private void handleMessageReceived(Intent intent) {
        Log.d(TAG, "handleMessageReceived");
        ImvMessage imvMessage = ImvMessage.load(intent);
        storeMessage(this, imvMessage);
        MessagingNotification.updateNewMessageIndicator(this, true);
    }

    private void handleUpdateMessageStatus(Intent intent) {
        Log.d(TAG, intent.toString());
        long messageId = intent.getLongExtra("message_id", -1);
        int status = intent.getIntExtra("message_status", -1);
        // Both extras default to -1, so if either one is absent the request ends without touching
        // the provider.
        if (messageId < 0 || status == -1) {
            return;
        }
        // Map the delivery status to the SMS folder the message belongs in
        int folder;
        // Status 0 or 1 files the message as sent, while 2 and any other value file it as failed.
        if (status == 1) {
            folder = Telephony.Sms.MESSAGE_TYPE_SENT;
        } else if (status == 2) {
            folder = Telephony.Sms.MESSAGE_TYPE_FAILED;
        } else if (status == 0) {
            folder = Telephony.Sms.MESSAGE_TYPE_SENT;
        } else {
            folder = Telephony.Sms.MESSAGE_TYPE_FAILED;
        }

        Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
        SmsCompatibility.moveMessageToFolder(this, uri, folder);
    }

    private Uri storeMessage(Context context, ImvMessage imvMessage) {
        ContentValues values = extractContentValues(imvMessage);
        values.put(Telephony.Sms.BODY, imvMessage.getText());

        // Inserting through the inbox URI places the row in the inbox; handleMessageReceived
        // ignores the returned row URI.
        return SqliteWrapper.insert(context, context.getContentResolver(), Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    private ContentValues extractContentValues(ImvMessage imvMessage) {
        // Store the message in the content provider.
        ContentValues values = new ContentValues();

        values.put(Telephony.Sms.ADDRESS, imvMessage.getAddress());
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());

        // Stored as unread.
        values.put(Telephony.Sms.READ, 0);

        return values;
    }

}
