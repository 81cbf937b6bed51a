/*
 * Android service that starts a registration run through the shared RegistrationManager, using a
 * phone number and web-invite flag passed as intent extras. It acts as both listener and finalizer
 * of the manager. Every result except SUCCESS and ALREADY_REGISTERED becomes a logged-out
 * notification. The service stops itself when the manager calls onFinalized or when it receives
 * ALREADY_REGISTERED.
 */
package com.raltenex.registration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raltenex.R;
import com.raltenex.platform.ILogger;

import unnamed.AppComponents;
import unnamed.CallNotifier;
import unnamed.PlatformFactory;

/**
 * Service that runs the registration and shows a notification when it fails.
 */
public class RegistrationService extends Service implements RegistrationManager.FinalizerCallback,
        RegistrationManager.Listener {

    /**
     * The logger.
     */
    private final static ILogger logger = PlatformFactory.getLogger("RegistrationService");
    /**
     * Intent extra keys written by the static starters and read back in onStart.
     */
    private static final String EXTRA_PHONE_NUMBER = "raltenex.registration.phone";
    private static final String EXTRA_INVITE_VIA_WEB = "raltenex.registration.invite_via_web";

    private CallNotifier notifications;

    private RegistrationManager manager;


    /**
     * Sends no extras, so the run has a null phone number and uses the SMS-invite stages.
     */
    public static void startRegistration(final Context ctx) {
        // Uses the application context so the start does not depend on the caller's lifetime.
        Context context = ctx.getApplicationContext();
        context.startService(new Intent(context, RegistrationService.class));
    }


    public static void startRegistrationForPhone(final Context ctx, final String phoneNumber) {
        Context context = ctx.getApplicationContext();
        context.startService(
                new Intent(context, RegistrationService.class).putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
        );

    }


    /**
     * Also sets the web-invite flag, which makes start use the web-invite stage array.
     */
    public static void startRegistrationViaWeb(final Context ctx, String phoneNumber) {
        Context context = ctx.getApplicationContext();

        context.startService(
                new Intent(context, RegistrationService.class)
                        .putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                        .putExtra(EXTRA_INVITE_VIA_WEB, true)
        );

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = AppComponents.getInstance().getRegistrationManager();
        notifications = AppComponents.getInstance().getNotifier();
        // If already registered, addListener calls onResult at once, which stops the service;
        // onStart then starts no run.
        manager.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops result notifications reaching a destroyed service.
        manager.removeListener(this);
        super.onDestroy();    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A restarted service can pass a null intent; it then starts as one without extras.
        String extraPhoneNumber = intent == null ? null : intent.getStringExtra(EXTRA_PHONE_NUMBER);
        boolean useWebInvite = intent != null && intent.getBooleanExtra(EXTRA_INVITE_VIA_WEB, false);
        // The manager itself ignores starts during a run, but each accepted call still makes this
        // service the finalizer.
        if (!manager.isRegistered()) {
            manager.start(extraPhoneNumber, useWebInvite, this);
        }
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStage(RegistrationManager.Stage currentStage) {
    }


    @Override
    public final void onPreconditionFail(RegistrationManager.PreconditionFail fail) {
    }


    /**
     * Called once per finished run, right after the result notifications.
     */
    @Override
    public final void onFinalized() {
        finishService();
    }


    /**
     * Drops both references the manager holds to this service before stopping, so a later run
     * cannot call into it.
     */
    private void finishService() {
        manager.removeListener(this);
        manager.clearFinalizer();
        stopSelf();
    }


    @Override
    public final void onResult(RegistrationManager.Result result) {

        int descMessageCode;
        // CANCELLED falls to the default branch and is shown as an unknown error.
        switch (result) {
            case SUCCESS:
                descMessageCode = R.string.reg_result_successful;
                break;
            case INVITE_NOT_FOUND:
                descMessageCode = R.string.reg_result_cannot_find_invite;
                break;
            case NO_NETWORK:
                descMessageCode = R.string.reg_result_no_internet;
                break;
            case CERTIFICATE_REQUEST_FAILED:
                descMessageCode = R.string.reg_result_cert_request_failed;
                break;
            case ALREADY_REGISTERED:
                finishService();
                return;
            case SMS_TIMEOUT:
                descMessageCode = R.string.reg_result_sms_timeout;
                break;
            case SELF_INVITE_ERROR:
                descMessageCode = R.string.reg_result_self_invite_error;
                break;
            default:
                descMessageCode = R.string.reg_result_unknown_error;
        }


        // ALREADY_REGISTERED has already returned above, so every result except SUCCESS posts the
        // notification.
        if (result != RegistrationManager.Result.SUCCESS && result != RegistrationManager.Result.ALREADY_REGISTERED) {
            notifications.showLoggedOutNotification(
                    getString(R.string.notification_registration),
                    getString(descMessageCode),
                    null
            );
        }
    }
}
