package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.raltenex.platform.ILogger;
import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.sms.RegistrationSmsNotifier;
import com.raltenex.registration.stages.ProgressReceiver;
import com.raltenex.registration.stages.RegistrationStage;

/**
 * First stage of the SMS flow: sends the self-invite SMS to the entered number and waits for it
 * to arrive, which shows that the number is this phone's. The verified number then takes its
 * invite from the registration host, as in the web flow. A run without a number (the invite is
 * already at hand) has nothing to verify.
 */
public abstract class VerifyPhoneStage implements RegistrationStage, RegistrationSmsNotifier.Listener {

    protected static final ILogger logger = PlatformFactory.getLogger("VerifyPhoneStage");

    private final Object lock = new Object();

    private boolean smsArrived;

    protected abstract void sendSelfInvite(Context context, RegistrationManager manager, String phoneNumber)
            throws ConnectionException;

    @Override
    public final RegistrationResult execute(Context context, ProgressReceiver receiver, RegistrationManager manager) {
        String phoneNumber = manager.getPhoneNumber();
        // A blank number skips verification and the SMS entirely.
        if (StringUtils.isBlank(phoneNumber)) {
            return RegistrationResult.proceed();
        }
        synchronized (lock) {
            // Reset under the lock so an arrival signalled during an earlier run does not count
            // for this one.
            smsArrived = false;
        }
        receiver.onStageChanged(RegistrationManager.Stage.PREPARING_SMS);
        try {
            sendSelfInvite(context, manager, phoneNumber);
        } catch (ConnectionException e) {
            return RegistrationResult.finish(RegistrationManager.Result.SELF_INVITE_ERROR);
        }
        // Uptime does not jump with the wall clock, so the deadline is the stage timestamp plus
        // the SMS timeout.
        manager.setStageTimestamp(SystemClock.uptimeMillis());
        receiver.onStageChanged(RegistrationManager.Stage.WAITING_FOR_SMS);
        boolean arrived = awaitSms(manager.getStageTimestamp() + RegistrationManager.getSmsTimeoutMillis());
        // The listener goes whether the SMS arrived or the wait timed out.
        manager.getSmsNotifier().removeListener(this);
        if (!arrived) {
            return RegistrationResult.finish(RegistrationManager.Result.SMS_TIMEOUT);
        }
        // A verified number continues straight into the web flow's invite stage.
        return new WebInviteStage().execute(context, receiver, manager);
    }

    private boolean awaitSms(long deadline) {
        synchronized (lock) {
            try {
                while (!smsArrived && SystemClock.uptimeMillis() < deadline) {
                    // The wait is bounded to 50 ms so the deadline is rechecked even if no notify
                    // comes.
                    lock.wait(50);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends with whatever has arrived so
                // far.
                Thread.currentThread().interrupt();
            }
            return smsArrived;
        }
    }

    @Override
    public final void onSmsRetry() {
        synchronized (lock) {
            // Any retry notice counts as the SMS having arrived; notifyAll wakes the waiting stage
            // at once.
            smsArrived = true;
            lock.notifyAll();
        }
    }
}
