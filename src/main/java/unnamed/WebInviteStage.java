package unnamed;

import android.content.Context;

import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.stages.ProgressReceiver;
import com.raltenex.registration.stages.RegistrationStage;

/**
 * First stage of the web flow: the registration host (ps.host) answers the number with an invite
 * link, which is stored for the certificate stage.
 */
public final class WebInviteStage implements RegistrationStage {

    @Override
    public final RegistrationResult execute(Context context, ProgressReceiver receiver, RegistrationManager manager) {
        String invite = SelfRegistrar.register(manager.getPhoneNumber());
        // An invalid link ends the run with the same result as a failed SMS send, and nothing is
        // stored.
        if (!ParsedLink.isValid(invite)) {
            return RegistrationResult.finish(RegistrationManager.Result.SELF_INVITE_ERROR);
        }
        // Stored only after the link proves valid; the certificate stage reads it from there.
        new InviteManager(context).storeInvite(invite);
        return RegistrationResult.proceed();
    }
}
