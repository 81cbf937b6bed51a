/*
 * Drives the app's registration flow end to end under Robolectric. A local registration host and
 * call server are started, and the app's settings are pointed at them. Then screens are built,
 * numbers entered, and the main looper and any app services pumped until an expected notification,
 * dialog or finished screen appears. The await helper does the pumping: each round it advances the
 * looper, then drains the app's started-service intents into one ServiceController per service
 * class, kept in the services map. tearDown disconnects the app and stops whichever servers the
 * test started.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.raltenex.contacts.registered.ui.ContactsListActivity;
import com.raltenex.registration.FirstActivationActivity;
import com.raltenex.registration.RegistrationActivity;
import com.raltenex.registration.RegistrationService;
import com.raltenex.ui.FeedbackActivity;
import com.raltenex.ui.IndexActivity;
import com.raltenex.ui.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CallServer;
import stubs.PhoneSms;
import stubs.RegistrationHost;
import unnamed.AppComponents;
import unnamed.AppSettings;

/** The registration jobs, from the first start to the first login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, reused across await rounds so a running service gets later
     * starts as further commands instead of as a new instance; only await fills it.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Host and server stay null until hosts runs; tearDown checks for null so tests that never
     * start them still tear down.
     */
    private RegistrationHost host;
    private CallServer server;

    @Before
    public void setUp() throws Exception {
        PhoneSms.install();
    }

    /**
     * Static and run once, before any test of this class, so listeners left on the hub by earlier
     * classes' apps are dropped before this class connects.
     */
    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        // Screens.leave disconnects and waits for the error queue to handle a posted task before
        // running these two stoppers in order, so host and server stop only after the app has let
        // its link go.
        Screens.leave(() -> {
            if (host != null) {
                host.stop();
            }
        }, () -> {
            if (server != null) {
                server.stop();
            }
        });
    }

    /**
     * refuseSigning is handed to the registration host; the refused-signing test passes true,
     * every other caller false. The host's actual port is read back with host.port() after start.
     */
    private void hosts(boolean refuseSigning) throws Exception {
        host = new RegistrationHost(0, refuseSigning);
        host.start();
        // The call server port is drawn from 20000 to 39999, since nextInt's upper bound is
        // exclusive.
        int port = java.util.concurrent.ThreadLocalRandom.current().nextInt(20000, 40000);
        server = new CallServer(port, null, Map.of(), Map.of(), 0, java.util.List.of());
        server.start();
        AppSettings settings = AppSettings.getInstance();
        // Both settings name the same registration host, whose reports() the SMS-timeout and
        // feedback tests read.
        settings.setString("ps.host", "127.0.0.1:" + host.port());
        settings.setString("logging.host", "127.0.0.1:" + host.port());
        settings.setString("connect.host", "127.0.0.1");
        settings.setInt("connect.port", port);
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so the returned screen
     * already has its views and has made any redirect decided while opening.
     */
    private RegistrationActivity registration() {
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * The click is what runs the screen's check of the number and, when it passes, starts the
     * registration work; the too-short test shows the failing branch, which starts no app service.
     */
    private void enter(Activity screen, String countryCode, String number) {
        ((EditText) screen.findViewById(R.id.country_code_edit)).setText(countryCode);
        ((EditText) screen.findViewById(R.id.self_phone_text)).setText(number);
        screen.findViewById(R.id.self_invitation_button).performClick();
    }

    /** The next of the app's own services started; Robolectric also lists the services it binds. */
    static Intent nextAppService() {
        Intent start;
        // Each getNextStartedService call pops one intent; intents for other packages are consumed
        // and dropped here, and null means the queue is empty.
        do {
            start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !start.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()));
        return start;
    }

    /** Runs the main looper, and the services the app starts, until the condition holds. */
    private void await(String what, Duration step, BooleanSupplier condition) throws Exception {
        // At most 400 rounds, each a real 25 ms sleep plus step of looper time: with a 100 ms step
        // that is about 10 s of wall clock and 40 s of looper time before the final assert fails.
        // The real sleep lets the app's worker threads and the local servers make progress.
        for (int round = 0; round < 400 && !condition.getAsBoolean(); round++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(step);
            Intent start;
            while ((start = nextAppService()) != null) {
                // The service class is loaded by name from the intent's component, so any service
                // of the app's package that the code under test starts is driven, not just
                // RegistrationService.
                Class<? extends Service> type = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> running = services.get(type);
                // A service that stopped itself gets a fresh controller, as the platform would
                // create a new instance for the next start; otherwise the same instance takes the
                // command.
                if (running == null || Shadows.shadowOf(running.get()).isStoppedBySelf()) {
                    running = Robolectric.buildService(type, start).create();
                    services.put(type, running);
                }
                // withIntent swaps in this start's intent so onStartCommand sees its extras; the
                // round number goes in as the start id.
                running.withIntent(start).startCommand(0, round);
            }
        }
        // Checked once more after the loop, so a timeout fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }

    private static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Pops the most recently started activity from the screen's shadow, so repeated calls read
     * starts newest first; null once none remain.
     */
    private static String startedBy(Activity screen) {
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read; the registration outcome titles the tests expect appear
        // there.
        Notification shown = Shadows.shadowOf(nm).getNotification(1);
        return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void theWelcomeScreenShowsOnceThenRegistrationOpensStraightAway() {
        // On a fresh start IndexActivity finishes at once and hands over to the welcome screen.
        IndexActivity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), startedBy(first));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // idleFor moves the looper clock on by 5 s, running any delayed message the welcome screen
        // posted. After that, a later IndexActivity goes straight to registration, so the welcome
        // screen shows only once.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(welcome.isFinishing());
        assertEquals(RegistrationActivity.class.getName(), startedBy(welcome));

        IndexActivity later = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals(RegistrationActivity.class.getName(), startedBy(later));
    }

    @Test
    public void backOnTheWelcomeScreenOpensNoRegistrationLater() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back, then the full teardown before idling, so any message still posted after destroy
        // runs against a finished screen and must start nothing.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(startedBy(welcome.get()));
    }

    @Test
    public void aServiceRestartedWithoutItsIntentRunsAsAPlainStart() throws Exception {
        hosts(false);
        // A null intent passed to onStart is the restart case under test; the run's end is read
        // only from the notification title.
        Robolectric.buildService(RegistrationService.class).create().get().onStart(null, 1);
        await("the run ended", Duration.ofMillis(100),
                () -> "No invitation was found for this phone. Please register again.".equals(notificationTitle()));
    }

    @Test
    public void withoutNetworkTheNoNetworkViewShowsUntilTheNetworkReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is saved before it is cleared, so the second half can restore
        // it.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        RegistrationActivity screen = registration();
        assertTrue(shows(screen, R.id.no_network_view));

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast, delivered by idle(), lets the screen see the restored
        // network and swap the no-network view for the self-invite view.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(screen, R.id.no_network_view));
        assertTrue(shows(screen, R.id.self_inviting_view));
    }

    @Test
    public void aNumberTooShortIsRefusedWithAWarning() {
        RegistrationActivity screen = registration();
        // Country code 1 with 234 gives four digits, refused as too short before any service
        // starts, which nextAppService returning null confirms.
        enter(screen, "1", "234");
        View warning = screen.findViewById(R.id.sms_warning_sign);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(((TextView) warning.findViewById(R.id.precondition_text)).getText().toString().contains("too short"));
        assertNull(nextAppService());
    }

    @Test
    public void theSmsSelfInviteEnrolsTheCertificateAndLogsIn() throws Exception {
        hosts(false);
        RegistrationActivity screen = registration();
        // The spaces and the national leading 0 disappear in the stored uid checked below: 44 with
        // 07700 900123 becomes +447700900123.
        enter(screen, "44", "07700 900123");
        // The progress dialog appears first; the screen finishes only once the service has
        // registered.
        await("progress dialog", Duration.ofMillis(100), () -> ShadowDialog.getLatestDialog() != null);
        await("registered", Duration.ofMillis(100), screen::isFinishing);

        // On top of the main screen (the last started comes first), the first activation's
        // invite opens the contacts list.
        assertEquals(FirstActivationActivity.class.getName(), startedBy(screen));
        // Each startedBy pops one start, so this second call reads the IndexActivity started
        // before FirstActivationActivity.
        assertEquals(IndexActivity.class.getName(), startedBy(screen));
        FirstActivationActivity first = Robolectric.buildActivity(FirstActivationActivity.class).setup().get();
        first.findViewById(R.id.invite_button).performClick();
        assertEquals(ContactsListActivity.class.getName(), startedBy(first));
        assertTrue(first.isFinishing());
        // received() lists what the call server got; a HandshakeCertificate among it shows the
        // enrolment reached that server.
        assertTrue(server.received().contains("HandshakeCertificate"));
        assertEquals("+447700900123", AppSettings.getInstance().getString("auth.uid"));
        // The next start opens the main screen, which logs in with the certificate.
        AppComponents.getInstance().getConnectionManager().disconnect();
        // After the disconnect the new main screen no longer redirects to registration, so it
        // stays open and logs in afresh when switched on.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertFalse(index.isFinishing());
        ((CompoundButton) index.findViewById(R.id.app_state_switcher)).setChecked(true);
        // The window title carries the connection state, which is how the test sees the login.
        await("logged in", Duration.ofMillis(100),
                () -> "Raltenex: connected".equals(String.valueOf(Shadows.shadowOf(index.getWindow()).getTitle())));
    }

    @Test
    public void noSmsInTimeOffersRetryOverTheWebAndReportsIt() throws Exception {
        hosts(false);
        RegistrationActivity screen = registration();
        enter(screen, "44", "7700900999");
        // An SMS from elsewhere is not the registration SMS.
        await("waiting", Duration.ofMillis(100), () -> ShadowDialog.getLatestDialog() != null);
        // Sender and text name another number, so the waiting flow must ignore this SMS and run on
        // to its timeout.
        PhoneSms.receive(app, "+15550100", "Raltenex registration\n+1 555 0100\nThis message confirms your number for Raltenex.");
        // A 2 s step pushes the looper quickly to the SMS timeout, marked by an AlertDialog
        // replacing the progress dialog.
        await("timed out", Duration.ofSeconds(2), () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        await("reported", Duration.ofMillis(100), () -> !host.reports().isEmpty());
        assertTrue(host.reports().get(0).contains("Registration SMS to +447700900999 not received."));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button retries over the web; the uid again drops the leading zero-free
        // national form into +447700900999.
        await("registered over the web", Duration.ofMillis(100), screen::isFinishing);
        assertEquals("+447700900999", AppSettings.getInstance().getString("auth.uid"));

        // The SMS that comes late starts no new registration on the registered phone.
        PhoneSms.receive(app, "+447700900999", "Raltenex registration\n+44 7700 900999\nThis message confirms your number for Raltenex.");
        // A one-element array gives the lambda a counter: 40 rounds of 100 ms leave the late SMS
        // time to be handled before the phone is checked still registered.
        int[] rounds = {0};
        await("settled", Duration.ofMillis(100), () -> ++rounds[0] > 40);
        assertTrue(AppComponents.getInstance().getRegistrationManager().isRegistered());
    }

    @Test
    public void aRefusedSigningRequestShowsItsFailure() throws Exception {
        // With signing refused, the screen must stay open on the self-invite view and the phone
        // must stay unregistered.
        hosts(true);
        RegistrationActivity screen = registration();
        enter(screen, "44", "7700900123");
        await("failure notified", Duration.ofMillis(100),
                () -> "Registration failed: the server did not issue a certificate.".equals(notificationTitle()));
        assertTrue(shows(screen, R.id.self_inviting_view));
        assertFalse(screen.isFinishing());
        assertFalse(AppComponents.getInstance().getRegistrationManager().isRegistered());
    }

    @Test
    public void anAlreadyRegisteredPhoneClosesRegistration() {
        // A debug auth type plus a uid is enough for registration to close at once; no hosts are
        // started.
        AppSettings.getInstance().setString("auth.type", "debug");
        AppSettings.getInstance().setString("auth.uid", "1001");
        assertTrue(registration().isFinishing());
    }

    @Test
    public void feedbackReachesTheReportHost() throws Exception {
        // Feedback goes to the same host as the reports, so its reports() list receives the text
        // typed here.
        hosts(false);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("The ringtone is too quiet");
        feedback.findViewById(R.id.send_button).performClick();
        await("sent", Duration.ofMillis(100), () -> !host.reports().isEmpty());
        assertTrue(host.reports().get(0).contains("The ringtone is too quiet"));
    }
}
