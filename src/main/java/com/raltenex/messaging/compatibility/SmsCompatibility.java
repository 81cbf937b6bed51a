package com.raltenex.messaging.compatibility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

/** The SMS provider's folder operations, done through its columns. */
public final class SmsCompatibility {
    private SmsCompatibility() {
    }

    /** Moves the message to the folder (a Telephony.Sms.MESSAGE_TYPE_*); true if a row changed. */
    public static boolean moveMessageToFolder(final Context context, final Uri uri, final int folder) {
        // A null uri, such as from a failed outbox insert, changes nothing and returns false.
        if (uri == null) {
            return false;
        }
        final ContentValues values = new ContentValues();
        values.put(Telephony.Sms.TYPE, folder);
        // Moves to Failed or Sent also mark the message read. Other folders leave READ as it was.
        if (folder == Telephony.Sms.MESSAGE_TYPE_FAILED || folder == Telephony.Sms.MESSAGE_TYPE_SENT) {
            values.put(Telephony.Sms.READ, 1);
        }
        // Exactly one row must change. A uri matching none or several rows gives false.
        return context.getContentResolver().update(uri, values, null, null) == 1;
    }

    /** Adds an outgoing message to the outbox and returns its row. */
    public static Uri addMessageToOutbox(final ContentResolver resolver, final String address, final String body,
            final String subject, final long date, final boolean deliveryReport, final long threadId) {
        final ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.SUBJECT, subject);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.READ, 1);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        // A requested report leaves the status pending until the report arrives.
        values.put(Telephony.Sms.STATUS, deliveryReport ? Telephony.Sms.STATUS_PENDING : Telephony.Sms.STATUS_NONE);
        // A threadId of 0 or below leaves the thread column to the provider.
        if (threadId > 0) {
            values.put(Telephony.Sms.THREAD_ID, threadId);
        }
        return resolver.insert(Telephony.Sms.Outbox.CONTENT_URI, values);
    }
}
