// Stand-in for what the phone does with SMS, for local runs and tests under Robolectric: not a
// phone. A text the app sends to this phone's own number (OWN_NUMBER, the SIM's line 1) comes back
// as an incoming SMS: an SMS_RECEIVED broadcast with its GSM deliver PDU, and a row in the SMS
// inbox (content://sms/inbox), as a phone stores the texts it receives. Other texts are only
// recorded, as Robolectric's SmsManager records them. A send's sent intents reach their receivers
// with its result: sent, or a generic failure for a number of fewer than 3 digits, which no network takes.
// The SMS store (content://sms, with the folders inbox, sent, outbox, failed, queued and draft as
// the type column, and rows by id) and the threads of conversations (content://mms-sms/threadID,
// one thread per set of recipients) stand in for the phone's telephony provider.
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(SmsManager.class)
public class PhoneSms extends ShadowSmsManager {
    public static final String OWN_NUMBER = "+447700900123";

    /** Gives the phone its number and its SMS inbox; call once the app is up. */
    public static void install() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(OWN_NUMBER);
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Robolectric.setupContentProvider(Threads.class, "mms-sms");
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
        Context app = RuntimeEnvironment.getApplication();
        String own = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (own != null && digits(own).equals(digits(destination))) {
            receive(app, own, String.join("", parts));
        }
        int result = digits(destination).length() < 3 ? SmsManager.RESULT_ERROR_GENERIC_FAILURE : Activity.RESULT_OK;
        for (PendingIntent sent : sentIntents == null ? new ArrayList<PendingIntent>() : sentIntents) {
            if (sent != null) {
                report(app, Shadows.shadowOf(sent).getSavedIntent(), result);
            }
        }
    }

    /**
     * Hands the send's result to the receivers the sent intent resolves to, as the system does:
     * Robolectric delivers a broadcast only to manifest receivers whose filter has no data, which
     * leaves out a receiver that filters on the intent's data scheme.
     */
    private static void report(Context app, Intent sent, int result) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(sent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
                receiver.setPendingResult(new BroadcastReceiver.PendingResult(result, null, null, 0, false, false, null, 0, 0));
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, sent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Splits a text into SMS parts: one of up to 160 characters, else parts of 153. */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        // Every Java character counts as one septet here. Android counts GSM extension characters
        // as two, and splits a text outside the GSM alphabet into UCS-2 parts of 70 characters, or
        // 67 when there are several.
        int size = text.length() <= 160 ? 160 : 153;
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }

    /** Delivers a text from the given number as the phone's radio would. */
    public static void receive(Context app, String from, String body) {
        ContentValues row = new ContentValues();
        row.put("address", from);
        row.put("body", body);
        row.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) in the GSM 7-bit alphabet; the text must be ASCII letters, digits, space, "+.,:-" or newlines. */
    static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String number = digits(from);
        pdu.write(number.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < number.length(); i += 2) {
            int low = number.charAt(i) - '0';
            int high = i + 1 < number.length() ? number.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit default alphabet
        for (int i = 0; i < 7; i++) {
            pdu.write(0x00); // time stamp: not used by the app
        }
        // A text of more than 160 characters goes out as one PDU here, and its length byte wraps
        // past 255. A phone receives such a text as one PDU per part.
        pdu.write(body.length());
        int bits = 0;
        int buffer = 0;
        for (char c : body.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    /**
     * The SMS store: rows newest first, each with an _id, its folder as "type" (1 inbox, 2 sent,
     * 3 draft, 4 outbox, 5 failed, 6 queued) and a thread_id. A folder's uri holds its rows, a row's
     * uri (content://sms/ID) that row; a selection is "column = ?" terms joined by AND.
     */
    public static class Inbox extends ContentProvider {
        private static final List<String> FOLDERS = List.of("", "inbox", "sent", "draft", "outbox", "failed", "queued");
        private final List<ContentValues> rows = new ArrayList<>();
        private long lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", ++lastId);
            int folder = folder(uri);
            if (folder > 0) {
                row.put("type", folder);
            } else if (!row.containsKey("type")) {
                row.put("type", 1);
            }
            if (!row.containsKey("read")) {
                row.put("read", row.getAsInteger("type") == 1 ? 0 : 1);
            }
            if (!row.containsKey("thread_id")) {
                row.put("thread_id", Threads.threadOf(Set.of(digits(row.getAsString("address")))));
            }
            rows.add(0, row);
            return Uri.parse("content://sms/" + lastId);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection
                    : new String[]{"_id", "thread_id", "address", "body", "date", "type", "read", "status"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : matching(uri, selection, args)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> gone = matching(uri, selection, args);
            rows.removeAll(gone);
            return gone.size();
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> changed = matching(uri, selection, args);
            for (ContentValues row : changed) {
                row.putAll(values);
            }
            return changed.size();
        }

        /** The folder the uri names (0: none). */
        private static int folder(Uri uri) {
            List<String> path = uri.getPathSegments();
            return path.isEmpty() ? 0 : Math.max(0, FOLDERS.indexOf(path.get(0)));
        }

        private List<ContentValues> matching(Uri uri, String selection, String[] args) {
            List<String> path = uri.getPathSegments();
            String last = path.isEmpty() ? "" : path.get(path.size() - 1);
            int folder = folder(uri);
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                boolean match = (!last.matches("\\d+") || last.equals(row.getAsString("_id")))
                        && (folder == 0 || folder == row.getAsInteger("type"));
                if (selection != null && !selection.isEmpty()) {
                    // Only "column = ?" terms are understood, and the sort order is never applied.
                    // Android's provider takes any SQLite where clause and sort order.
                    String[] terms = selection.split("(?i)\\s+AND\\s+");
                    for (int i = 0; i < terms.length; i++) {
                        String column = terms[i].replaceAll("\\s*=\\s*\\?\\s*$", "").trim();
                        match &= String.valueOf(args[i]).equals(String.valueOf(row.get(column)));
                    }
                }
                if (match) {
                    found.add(row);
                }
            }
            return found;
        }
    }

    /** The conversations' threads: content://mms-sms/threadID?recipient=..., one id per set of recipients (by digits). */
    public static class Threads extends ContentProvider {
        private static final Map<Set<String>, Long> THREADS = new HashMap<>();

        static synchronized long threadOf(Set<String> recipients) {
            return THREADS.computeIfAbsent(recipients, r -> THREADS.size() + 1L);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Set<String> recipients = new HashSet<>();
            for (String recipient : uri.getQueryParameters("recipient")) {
                recipients.add(digits(recipient));
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadOf(recipients)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
