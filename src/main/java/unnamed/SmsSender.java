/*
 * Sends a text by SMS through the default SmsManager, sending it as a multipart message.
 */
package unnamed;

import android.telephony.SmsManager;

import com.raltenex.platform.ILogger;

import java.util.ArrayList;

final class SmsSender extends SmsSenderBase {
	
	private final static ILogger logger = PlatformFactory.getLogger("RegistrationManager");

    public SmsSender() {}

    @Override
    public final void sendTextMessage(final String recipient, final String text) {
        final SmsManager sm = SmsManager.getDefault();
        // A text too long for one SMS is split into parts that are sent together.
        final ArrayList<String> parts = sm.divideMessage(text);
        sm.sendMultipartTextMessage(recipient, null, parts, null, null);
    }
}
