/*
 * Contract for waiting on a registration SMS for a given phone number and text; it can fail with a
 * ConnectionException.
 */
package com.raltenex.registration.sms;

import android.content.Context;

import com.raltenex.registration.RegistrationManager;

import unnamed.ConnectionException;

public interface ISmsEngine {

    void awaitSms(
            Context context,
            RegistrationManager manager,
            RegistrationSmsNotifier.Listener listener,
            String phoneNumber,
            String text
    ) throws ConnectionException;

}
