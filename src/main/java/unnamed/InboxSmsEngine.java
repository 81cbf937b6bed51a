package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.sms.ISmsEngine;
import com.raltenex.registration.sms.RegistrationSmsNotifier;

/**
 * Test engine (misc.fake_registration_sms): sends no SMS; puts the registration SMS into the
 * inbox as if it had arrived, and reports it.
 */
public final class InboxSmsEngine implements ISmsEngine {

    @Override
    public final void awaitSms(Context context, RegistrationManager manager, RegistrationSmsNotifier.Listener listener,
                               String phoneNumber, String text) {
        ContentValues values = new ContentValues();
        values.put("address", phoneNumber);
        values.put("body", text);
        // The message is stamped now, so a newest-first inbox read finds it first.
        values.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(RegistrationManager.SMS_INBOX_URI, values);
        // No SMS is sent or awaited, so the listener is told of a retry.
        listener.onSmsRetry();
    }
}
