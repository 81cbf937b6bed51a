/*
 * Registration stage that verifies a phone number by sending itself an invite SMS. The body is the
 * header, the formatted number and the footer on separate lines. A blank body raises
 * ConnectionException; otherwise the SMS engine waits for the message, with this stage passed
 * along.
 */
package unnamed;

import android.content.Context;

import com.raltenex.registration.RegistrationManager;

/**
 * Register with SMS invite.
 * 
 */
public final class SmsInviteRegistration extends VerifyPhoneStage {

    @Override
    protected final void sendSelfInvite(Context context, RegistrationManager manager, String phoneNumber)
            throws ConnectionException {
        final String body = context.getString(com.raltenex.R.string.invite_sms_header) + "\n"
                + PhoneNumberFormatter.format(phoneNumber) + "\n"
                +

                context.getString(com.raltenex.R.string.invite_sms_footer);

        if (StringUtils.isBlank(body)) {
            logger.error("self registration sms body is invalid");
            throw new ConnectionException("Empty sms body");
        }
        SmsEngineFactory.createSmsEngine().awaitSms(context, manager, this, phoneNumber, body);
    }
}
