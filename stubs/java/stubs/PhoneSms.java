// Stand-in for what the phone does with SMS, for local runs and tests under Robolectric: not a
// phone. A text the app sends to this phone's own number (OWN_NUMBER, the SIM's line 1) comes back
// as an incoming SMS: an SMS_RECEIVED broadcast with its GSM deliver PDU, and a row in the SMS
// inbox (content://sms/inbox), as a phone stores the texts it receives. Other texts are only
// recorded, as Robolectric's SmsManager records them.
package stubs;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import java.util.List;

@Implements(SmsManager.class)
public class PhoneSms extends ShadowSmsManager {
    public static final String OWN_NUMBER = "+447700900123";

    /** Gives the phone its number and its SMS inbox; call once the app is up. */
    public static void install() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(OWN_NUMBER);
        Robolectric.setupContentProvider(Inbox.class, "sms");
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
    }

    /** Splits a text into SMS parts: one of up to 160 characters, else parts of 153. */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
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

    /** The SMS inbox: the rows it is given, newest first. */
    public static class Inbox extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            rows.add(0, new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{"address", "body", "date"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
