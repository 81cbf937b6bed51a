package com.raltenex.messaging.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.google.android.mms.MmsException;
import com.raltenex.messaging.compatibility.SmsCompatibility;

import java.util.ArrayList;

/** Sends a text to each recipient by SMS, through the phone's SmsManager. */
public class SmsMessageSender implements MessageSender {
    private final Context context;
    private final String[] destinations;
    private final String messageBody;
    private final long threadId;

    public SmsMessageSender(Context context, String[] destinations, String messageBody, long threadId) {
        this.context = context;
        this.destinations = destinations;
        this.messageBody = messageBody;
        this.threadId = threadId;
    }

    /** Stores each text in the outbox, sends it, and moves it to Sent (Failed when the phone refuses it). */
    @Override
    public boolean sendMessage(long token) throws MmsException {
        // Checked before anything is stored, so a bad call leaves no outbox row.
        if (messageBody == null || destinations.length == 0) {
            throw new MmsException("Null message body or dest.");
        }
        boolean deliveryReport = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_sms_delivery_reports", false);
        for (String destination : destinations) {
            // The row is stored before the send so that a refused text still leaves a record,
            // which then moves to Failed.
            Uri uri = SmsCompatibility.addMessageToOutbox(context.getContentResolver(), destination, messageBody, null,
                    System.currentTimeMillis(), deliveryReport, threadId);
            try {
                send(destination, null);
            } catch (RuntimeException e) {
                SmsCompatibility.moveMessageToFolder(context, uri, Telephony.Sms.MESSAGE_TYPE_FAILED);
                // The first refusal ends the loop. Earlier destinations are already sent and later
                // ones are neither stored nor sent.
                throw new MmsException(e);
            }
            // The row moves to Sent once SmsManager accepts the text; no sent report is awaited.
            SmsCompatibility.moveMessageToFolder(context, uri, Telephony.Sms.MESSAGE_TYPE_SENT);
        }
        // Always false.
        return false;
    }

    /** Sends the text without storing it; the tracker is broadcast with the send's result once the last part is out. */
    public void sendMessageDoNotPersist(Intent sentTracker) throws MmsException {
        if (messageBody == null || destinations.length == 0) {
            throw new MmsException("Null message body or dest.");
        }
        // For the app's own receiver: a broadcast to a declared receiver must name its package.
        sentTracker.setPackage(context.getPackageName());
        // The same tracker is used for every destination, so it is broadcast once per destination.
        PendingIntent sent = PendingIntent.getBroadcast(context, 0, sentTracker, PendingIntent.FLAG_IMMUTABLE);
        try {
            for (String destination : destinations) {
                send(destination, sent);
            }
        } catch (RuntimeException e) {
            throw new MmsException(e);
        }
    }

    private void send(String destination, PendingIntent sent) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(messageBody);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < parts.size(); i++) {
            // Only the last part carries the sent intent. For 3 parts the list is [null, null,
            // sent], so each text reports once.
            sentIntents.add(i == parts.size() - 1 ? sent : null);
        }
        sms.sendMultipartTextMessage(destination, null, parts, sentIntents, null);
    }
}
