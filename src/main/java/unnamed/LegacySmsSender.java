package unnamed;

import java.util.ArrayList;

/**
 * Sends SMS on Android before 1.6 (SDK 4), through the old gsm SmsManager.
 */
final class LegacySmsSender extends SmsSenderBase {

    @Override
    public final void sendTextMessage(final String recipient, final String text) {
        final android.telephony.gsm.SmsManager sm = android.telephony.gsm.SmsManager.getDefault();
        // Text too long for one SMS is split, and every part is sent with no sent or delivery
        // reports.
        final ArrayList<String> parts = sm.divideMessage(text);
        sm.sendMultipartTextMessage(recipient, null, parts, null, null);
    }
}
