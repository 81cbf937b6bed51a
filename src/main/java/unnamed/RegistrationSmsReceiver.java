/*
 * Watches incoming SMS broadcasts for the registration server's message. Each PDU in the intent's
 * "pdus" extra is decoded into an SmsMessage, and its body is checked with RegistrationSmsFilter.
 * The first match unregisters this receiver, waits two seconds, notifies the
 * RegistrationSmsNotifier and stops. Broadcasts with no extras or no matching message are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import com.raltenex.platform.ILogger;
import com.raltenex.registration.sms.RegistrationSmsNotifier;

/**
 * SMS receiver class to handle incoming deliver from server.
 * 
 */

public final class RegistrationSmsReceiver extends BroadcastReceiver {
    /**
     * Constructs RegistrationSmsReceiver instance.
     * 
     * @param notifier
     *            notifier to report result to.
     */
    public RegistrationSmsReceiver(RegistrationSmsNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        SmsMessage[] msgs = new SmsMessage[pdus.length];

        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = SmsMessage
                    .createFromPdu((byte[]) pdus[i]);
            // Unregistering before notifying means later broadcasts cannot trigger a second
            // notification. The receiver must have been registered with this context, or
            // unregisterReceiver throws.
            if (RegistrationSmsFilter.matches(msgs[i]
                    .getMessageBody())) { // has been sent by registration
                                          // server and still relevant
                context.unregisterReceiver(this);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep restores the interrupt flag and logs the exception; the
                    // listeners are still notified afterwards.
                    Thread.currentThread().interrupt();
                    log.warn(e.getMessage(), e);
                }
                notifier.notifyListeners();
                return;
            }

        }
    }

    private RegistrationSmsNotifier notifier;
    private static final ILogger log = PlatformFactory
            .getLogger("RegistrationSmsReceiver");
}
