/*
 * Runs registration as a fixed sequence of stages on an AsyncTask and reports each step to
 * registered listeners. start picks the SMS-invite or web-invite stage array and hands it to a new
 * StageRunner. The runner marks the run started, runs the stages on a background thread, and
 * relays stage changes to the main thread through publishProgress. When the run ends it calls
 * finishRegistration, which clears the run state, keeps persistent results, notifies listeners,
 * stores the invite on success and calls the finalizer. The fields inProgress, currentStage and
 * lastResult are shared state guarded by this object's monitor; addListener replays them to late
 * listeners, and onSmsRetry uses them to decide on a restart.
 */
package com.raltenex.registration;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.raltenex.R;
import com.raltenex.connection.ConnectionManager;
import com.raltenex.platform.ILogger;
import com.raltenex.registration.sms.RegistrationSmsNotifier;
import com.raltenex.registration.stages.FirstConnectStage;
import com.raltenex.registration.stages.ProgressReceiver;
import com.raltenex.registration.stages.RegistrationStage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountReset;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.CertificateStage;
import unnamed.CertificateStore;
import unnamed.CountryList;
import unnamed.InviteManager;
import unnamed.PlatformFactory;
import unnamed.ParsedLink;
import unnamed.RegistrationResult;
import unnamed.SmsInviteFailReporter;
import unnamed.SmsInviteRegistration;
import unnamed.StringUtils;
import unnamed.WebInviteStage;

/**
 * RegistrationManager controls the registration process. Registration consists of stages, which
 * are executed in sequence by a background task. Each stage is a class that implements the
 * RegistrationStage interface.
 *
 * Listeners are notified when registration starts, on every stage change and about the result.
 */
public final class RegistrationManager implements RegistrationSmsNotifier.Listener {

    /**
     * 120000 ms is two minutes; the value is exposed only through the static getter below.
     */
    private static long smsTimeoutMillis = 120000L;

    /**
     * 10000 ms is ten seconds; the value is exposed through getNetworkTimeoutMillis.
     */
    private static long networkTimeoutMillis = 10000L;

    /**
     * SMS inbox content URI.
     */
    public final static Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * Class logger.
     */
    private final static ILogger logger = PlatformFactory.getLogger("RegistrationManager");

    /**
     * Loaded from the context in the constructor and handed out through getCountryList().
     */
    private CountryList countryList = new CountryList();

    /**
     * Context to use.
     */
    private Context context;

    /**
     * certificateStore store.
     */
    private CertificateStore certificateStore;

    /**
     * Connection manager for this class.
     */
    private ConnectionManager connectionManager;

    /**
     * Registration stages.
     */
    private RegistrationStage[] stages;
    /**
     * Same later stages as the SMS sequence but opened by WebInviteStage; both arrays hold their
     * own CertificateStage built on the same store and invite manager.
     */
    private RegistrationStage[] webInviteStages;
    /**
     * Set true in markStarted and false in finishRegistration; start, checkPreconditions,
     * onSmsRetry and cancelRegistration all branch on it.
     */
    private boolean inProgress = false;

    /**
     * Filled by checkPreconditions through loadInvite or by setInvite; its code is stored only
     * when a run ends in SUCCESS.
     */
    private ParsedLink invite;
    private InviteManager inviteManager;

    private String phoneNumber;

    private List<Listener> listeners;

    /**
     * START right after markStarted, then each stage the runner publishes, and null once the run
     * finishes; it is replayed to listeners that join mid-run.
     */
    private Stage currentStage;
    /**
     * Holds only persistent results (see Result); it is replayed to new listeners and checked by
     * onSmsRetry to allow a restart.
     */
    private Result lastResult;
    /**
     * Replaced on every start call, including one rejected because a run is already going.
     */
    private FinalizerCallback finalizerCallback;
    private RegistrationSmsNotifier smsNotifier = new RegistrationSmsNotifier();
    /**
     * Non-null only between start and finishRegistration, which is what lets cancelRegistration
     * reach the running task.
     */
    private StageRunner stageRunner;
    /**
     * Volatile so a value written on the background stage thread is seen by other threads; start
     * resets it to -1 for each run.
     */
    private volatile long stageTimestamp;


    /**
     * RegistrationManager constructor
     *
     * @param context current context
     * @param store   certificateStore store
     * @param manager connection manager
     */
    public RegistrationManager(
            Context context,
            CertificateStore store,
            ConnectionManager manager) {

        // Makes SMS retry signals reach onSmsRetry for as long as this manager lives.
        smsNotifier.addListener(this);
        inviteManager = new InviteManager(context);

        // Stages of the SMS invite registration.
        stages = new RegistrationStage[]{
                new SmsInviteRegistration(),
                new CertificateStage(store, inviteManager),
                new FirstConnectStage()
        };

        webInviteStages = new RegistrationStage[]{
                new WebInviteStage(),
                new CertificateStage(store, inviteManager),
                new FirstConnectStage()
        };

        this.context = context;
        this.certificateStore = store;
        this.connectionManager = manager;
        // A copy-on-write list lets a listener remove itself from inside a notification loop, as
        // RegistrationService does, without the loop failing.
        this.listeners = new CopyOnWriteArrayList<Listener>();

        this.countryList.load(context);

        // Added before any caller's listener, so in each notification loop it is called first.
        this.listeners.add(new SmsInviteFailReporter(this));
    }

    public static long getSmsTimeoutMillis() {
        return smsTimeoutMillis;
    }


    public static long getNetworkTimeoutMillis() {
        return networkTimeoutMillis;
    }


    public final void setStageTimestamp(long stageTimestamp) {
        this.stageTimestamp = stageTimestamp;
    }


    public final long getStageTimestamp() {
        return stageTimestamp;
    }


    public final RegistrationSmsNotifier getSmsNotifier() {
        return smsNotifier;
    }


    /**
     * Check is we are registered already or not.
     *
     * @return true if registration is complete for the configured auth type.
     */
    public final boolean isRegistered() {

        // The result depends on the "auth.type" setting: "debug" needs a valid uid, "passphrase"
        // needs a valid uid and a non-empty login, and any other value, null included, needs an
        // initialized certificate store.
        boolean isRegistered = false;

        AppSettings settings = AppSettings.getInstance();

        String authType = settings.getString("auth.type");
        if ("debug".equals(authType)) {
            isRegistered = hasValidUid();
        } else if ("passphrase".equals(authType)) {
            String login = settings.getString("auth.login");
            isRegistered = hasValidUid() && StringUtils.isNotEmpty(login);
        } else {
            try {
                isRegistered = certificateStore.isInitialized();
            } catch (IOException e) {
                logger.error("System error", e);
                // A store read failure is rethrown unchecked, so callers such as addListener and
                // the service's onStart propagate it instead of treating it as unregistered.
                throw new RuntimeException(e);
            }
        }
        return isRegistered;
    }


    private static boolean hasValidUid() {
        AppSettings settings = AppSettings.getInstance();

        String uid = settings.getString("auth.uid");
        // For example, a uid of "1" or "" gives false and "42" gives true.
        return !"1".equals(uid) && StringUtils.isNotEmpty(uid);
    }


    public final String getPhoneNumber() {
        return phoneNumber;
    }


    /**
     * Clears the certificate store, the user data and the account in that order; markStarted calls
     * this at the start of each run.
     */
    public final void reset() {
        certificateStore.reset();
        AppComponents.getInstance().getUserData().reset();
        AccountReset.reset(context);
    }


    public final synchronized void start(
            String phoneNumber,
            boolean useWebInvite,
            FinalizerCallback callback) {

        // Stored before the in-progress check, so a second call during a run moves the running
        // run's finalizer to the new callback.
        this.finalizerCallback = callback;
        if (inProgress) {
            logger.warn("Registration is already in progress.");
            return;
        }

        // Phone number and timestamp are changed only when a new run is really starting.
        this.phoneNumber = phoneNumber;

        this.stageTimestamp = -1;

        RegistrationStage[] stages = this.stages;
        if (useWebInvite) {
            stages = this.webInviteStages;
        }

        // An AsyncTask can execute only once, so each run gets a new runner. execute calls
        // onPreExecute on the calling thread, so inProgress is already true when start returns.
        stageRunner = new StageRunner(stages);
        stageRunner.execute();
    }


    public final synchronized void addListener(Listener listener) {
        listeners.add(listener);
        // A listener can get ALREADY_REGISTERED and then also the replayed lastResult when no run
        // is active.
        if (isRegistered()) {
            listener.onResult(Result.ALREADY_REGISTERED);
        }

        if (inProgress) {
            listener.onStarted();
            listener.onStage(currentStage);
        } else {
            if (null != lastResult) {
                listener.onResult(lastResult);
            }
        }
    }


    /**
     * Called by RegistrationService before it stops, so a finishing run does not call back into a
     * stopped service.
     */
    final synchronized void clearFinalizer() {
        finalizerCallback = null;
    }


    /**
     * Calls the listener nothing when already registered or running. Otherwise it calls it once:
     * NO_NETWORK, NO_INVITE, or NOTHING once the invite has loaded into the field used later by
     * saveInviteOnSuccess.
     */
    public final synchronized void checkPreconditions(Listener listener) {
        if (isRegistered() || inProgress) {
            return;
        }

        PreconditionFail fail = PreconditionFail.NOTHING;

        if (!connectionManager.isNetworkAvailable()) {
            fail = PreconditionFail.NO_NETWORK;
            // Without a network any kept failure is dropped, so a later SMS retry is allowed
            // again.
            lastResult = null;
        } else {
            invite = inviteManager.loadInvite();
            if (invite == null) {
                fail = PreconditionFail.NO_INVITE;
            }
        }

        listener.onPreconditionFail(fail);
    }


    public final synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }


    /**
     * Runs on the main thread from onPostExecute or onCancelled. Run state is cleared before
     * listeners hear the result, so a listener that calls start or addListener sees an idle
     * manager. For example, SMS_TIMEOUT stays in lastResult and SUCCESS leaves it null.
     */
    private synchronized void finishRegistration(Result result) {
        inProgress = false;
        currentStage = null;
        stageRunner = null;
        if (result.isPersistent()) {
            lastResult = result;
        } else {
            lastResult = null;
        }

        for (Listener listener : listeners) {
            listener.onResult(result);
        }

        saveInviteOnSuccess(result);
        // Comes last, after the invite is saved; RegistrationService stops itself here.
        if (finalizerCallback != null) {
            finalizerCallback.onFinalized();
        }
    }


    private void saveInviteOnSuccess(Result result) {
        if (result == Result.SUCCESS) {
            inviteManager.storeInvite(invite.getCode());
        }
    }


    /**
     * Change current mode to "started".
     */
    private synchronized void markStarted() {
        // Each run starts from a clean account, once: a late listener's replayed onStarted must
        // not wipe what the run has installed by then.
        reset();
        inProgress = true;
        currentStage = Stage.START;
        for (Listener listener : listeners) {
            listener.onStarted();
        }
    }


    /**
     * Called on the main thread from onProgressUpdate, so listeners always hear stage changes on
     * that thread.
     */
    private synchronized void setCurrentStage(Stage stage) {
        currentStage = stage;
        for (Listener listener : listeners) {
            listener.onStage(stage);
        }
    }

    public static String getSimCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM's country code as an ISO string from the telephony service.
        return telephonyManager.getSimCountryIso();
    }


    public final CountryList getCountryList() {
        return countryList;
    }


    public final void setInvite(ParsedLink invite) {
        this.invite = invite;
    }


    public final void clearResult() {
        lastResult = null;
    }


    @Override
    public final synchronized void onSmsRetry() {
        if (!inProgress) {
            // A restart happens only when idle and the kept result is SELF_INVITE_ERROR,
            // SMS_TIMEOUT or none; after CERTIFICATE_REQUEST_FAILED the retry is ignored until
            // clearResult. The restart passes no extras, so it uses the SMS-invite stages.
            if (lastResult == Result.SELF_INVITE_ERROR || lastResult == Result.SMS_TIMEOUT || lastResult == null) {
                RegistrationService.startRegistration(context);
            }
        }
    }


    public final void cancelRegistration() {
        if (inProgress) {
            // With cancel(true) AsyncTask may interrupt the worker and then calls onCancelled
            // instead of onPostExecute, so the run ends as CANCELLED.
            stageRunner.cancel(true);
        }
    }

    /**
     * The AsyncTask for one run. It is also the ProgressReceiver that the stages use to report
     * which Stage they are in.
     */
    final class StageRunner extends AsyncTask<Void, Stage, Result> implements ProgressReceiver {
        private RegistrationStage[] stages;

        StageRunner(RegistrationStage[] stages) {
            this.stages = stages;
        }


        @Override
        protected final void onPreExecute() {
            markStarted();
        }


        @Override
        protected final Result doInBackground(Void... voids) {

            // The network is checked once, before any stage. Stages run in array order, and
            // cancellation is checked only after each stage returns.
            Result result = Result.SUCCESS;
            if (connectionManager.isNetworkAvailable()) {
                for (RegistrationStage stage : stages) {
                    // Each stage gets the context, this runner for progress, and the manager, for
                    // example to set the stage timestamp.
                    RegistrationResult registrationResult = stage.execute(
                            context,
                            this,
                            RegistrationManager.this
                    );

                    if (isCancelled()) {
                        result = Result.CANCELLED;
                        break;
                    }

                    // Stops at the first stage that finishes the run and takes its result; if every
                    // stage lets the next one run, the run reports SUCCESS.
                    if (registrationResult.isFinished()) {
                        result = registrationResult.getResult();
                        break;
                    }
                }
            } else {
                result = Result.NO_NETWORK;
            }

            return result;
        }


        @Override
        protected final void onProgressUpdate(Stage... stages) {
            // Runs on the main thread; onStageChanged publishes a single stage each time, so
            // progress[0] is that stage.
            updateStage(stages);
        }


        @Override
        protected final void onPostExecute(Result result) {
            finish(result);
        }


        @Override
        public final void onStageChanged(Stage stage) {
            // Stages call this from the background thread, and publishProgress hands the stage
            // over to the main thread.
            super.publishProgress(stage);
        }


        @Override
        protected final void onCancelled() {
            // After a cancel AsyncTask skips onPostExecute, so finishRegistration still runs only
            // once per run.
            finish(Result.CANCELLED);
        }

        private void updateStage(Stage... progress) {
            setCurrentStage(progress[0]);
        }


        private void finish(Result result) {
            finishRegistration(result);
        }
    }

    /**
     * Registration steps reported to listeners, each with a string resource id for display.
     */
    public enum Stage {
        START(R.string.reg_started),
        GENERATE_KEY(R.string.reg_generating_key),
        SEND_CSR(R.string.reg_sending_csr),
        FIRST_CONNECT(R.string.reg_first_connect),
        WAITING_FOR_SMS(0),
        PREPARING_SMS(0);

        private int stringResId;


        Stage(int stringResId) {
            this.stringResId = stringResId;
        }


        public final int getStringResId() {
            return stringResId;
        }
    }

    public interface Listener {

        void onPreconditionFail(PreconditionFail fail);

        void onResult(Result result);

        void onStage(Stage currentStage);

        void onStarted();
    }


    /**
     * The flag selects which results finishRegistration keeps in lastResult: only
     * CERTIFICATE_REQUEST_FAILED, SMS_TIMEOUT and SELF_INVITE_ERROR are true.
     */
    public enum Result {
        SUCCESS(false),
        INVITE_NOT_FOUND(false),
        CERTIFICATE_REQUEST_FAILED(true),
        NO_NETWORK(false),
        ALREADY_REGISTERED(false),
        SMS_TIMEOUT(true),
        SELF_INVITE_ERROR(true),
        CANCELLED(false);

        private boolean persistent;


        Result(boolean persistent) {
            this.persistent = persistent;
        }


        public final boolean isPersistent() {
            return persistent;
        }
    }


    public enum PreconditionFail {
        /**
         * Reported when the network is up and an invite was loaded.
         */
        NOTHING,
        NO_NETWORK,
        NO_INVITE
    }

    /**
     * Called at the end of each run, after listeners have been notified and a successful invite
     * has been stored.
     */
    interface FinalizerCallback {
        void onFinalized();
    }
}
