package unnamed;

import android.content.Context;

import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.sms.ISmsEngine;
import com.raltenex.registration.sms.RegistrationSmsNotifier;

/**
 * Test engine (misc.disable_self_sms): sends no SMS and takes the number as verified at once.
 */
public final class SelfSmsEngine implements ISmsEngine {

    @Override
    public final void awaitSms(Context context, RegistrationManager manager, RegistrationSmsNotifier.Listener listener,
                               String phoneNumber, String text) {
        // This calls the listener at once, on the caller's thread, without sending any SMS.
        listener.onSmsRetry();
    }
}
