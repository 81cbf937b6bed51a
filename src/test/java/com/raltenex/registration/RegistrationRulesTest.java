/*
 * Tests the registration manager through a listener that records every callback as a string, so
 * tests can compare what was heard and in what order. Preconditions are checked through
 * checkPreconditions with a fresh recorder. Runs started with start are awaited by polling the
 * recorder while the main looper advances. Invites arrive as SMS through the PhoneSms stub, which
 * is set up before each test, and the shared connection controller's listeners are cleared
 * afterwards. The last test checks that IoUtils.writeBytes reports a failing close.
 */
package com.raltenex.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.PhoneSms;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.ConnectionController;
import unnamed.InviteManager;
import unnamed.IoUtils;

/** The rules a registration run rests on: its preconditions, its stages' results, and the replay to late listeners. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private RegistrationManager manager;

    /** Writes down what a listener hears, in order. */
    private static final class Recorder implements RegistrationManager.Listener {
        /**
         * A copy-on-write list, so the test can read it while callbacks are still being added.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        public void onPreconditionFail(RegistrationManager.PreconditionFail fail) {
            heard.add("precondition " + fail);
        }

        public void onResult(RegistrationManager.Result result) {
            heard.add("result " + result);
        }

        public void onStage(RegistrationManager.Stage stage) {
            heard.add("stage " + stage);
        }

        public void onStarted() {
            heard.add("started");
        }
    }

    /** The event hub is one for the whole test run: this app's listeners leave it with the app. */
    @After
    public void tearDown() {
        ((List<?>) ReflectionHelpers.getField(ConnectionController.getInstance(), "listeners")).clear();
    }

    @Before
    public void setUp() {
        // Sets up the SMS stub that PhoneSms.receive below writes invites into.
        PhoneSms.install();
        manager = AppComponents.getInstance().getRegistrationManager();
    }

    private static void await(String what, BooleanSupplier condition) throws Exception {
        // At most 400 rounds: each sleeps 25 ms of real time, then runs 100 ms of main-looper
        // time, so the wait gives up after about 10 s real and 40 s looper time.
        for (int round = 0; round < 400 && !condition.getAsBoolean(); round++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a condition that never held fails with the given
        // label.
        assertTrue(what, condition.getAsBoolean());
    }

    private String precondition() {
        Recorder recorder = new Recorder();
        manager.checkPreconditions(recorder);
        // Only the first callback counts; null means the listener heard nothing.
        return recorder.heard.isEmpty() ? null : recorder.heard.get(0);
    }

    @Test
    public void preconditionsAskForAnInviteAndNothingOnceRegistered() {
        // With an empty inbox the manager reports NO_INVITE.
        assertEquals("precondition NO_INVITE", precondition());

        // A friend's invite in the inbox is enough to register with.
        PhoneSms.receive(app, "+15550100", "Join me: http://127.0.0.1:1/?number=447700900123&token=t1");
        // NOTHING is still a callback, unlike the null that follows once the user is registered.
        assertEquals("precondition NOTHING", precondition());

        AppSettings.getInstance().setString("auth.type", "debug");
        AppSettings.getInstance().setString("auth.uid", "1001");
        // Once auth type and uid are set, checkPreconditions does not call the listener at all.
        assertNull(precondition());
    }

    @Test
    public void aStageResultEndsTheRunAndAFailedEnrolmentDiscardsItsInvite() throws Exception {
        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        manager.start(null, false, null);
        // With no invite in the inbox, the run ends with INVITE_NOT_FOUND.
        await("no invite", () -> recorder.heard.contains("result INVITE_NOT_FOUND"));

        // No host answers at this invite's address.
        PhoneSms.receive(app, "+15550100", "Join me: http://127.0.0.1:1/?number=447700900123&token=t1");
        manager.start(null, false, null);
        await("refused", () -> recorder.heard.contains("result CERTIFICATE_REQUEST_FAILED"));
        // The failed request ended the run at SEND_CSR, before FIRST_CONNECT was reached.
        assertTrue(recorder.heard.contains("stage SEND_CSR"));
        assertTrue(!recorder.heard.contains("stage FIRST_CONNECT"));
        // The failed enrolment deleted the stored invite, and auth.uid reads "1" afterwards.
        assertNull(new InviteManager(app).loadInvite());
        assertEquals("1", AppSettings.getInstance().getString("auth.uid"));
    }

    @Test
    public void aLateListenerHearsTheRunSoFarAndTheKeptResult() throws Exception {
        Recorder early = new Recorder();
        manager.addListener(early);
        manager.start("+447700900999", false, null);
        // The run stays at WAITING_FOR_SMS because no SMS comes.
        await("waiting for the SMS", () -> early.heard.contains("stage WAITING_FOR_SMS"));

        Recorder late = new Recorder();
        manager.addListener(late);
        // A listener added mid-run is replayed the started event and then the current stage.
        assertEquals(List.of("started", "stage WAITING_FOR_SMS"), late.heard);
        // The registration screen opened mid-run hears the replay too, and keeps what the run set.
        AppSettings.getInstance().setString("auth.uid", "+447700900999");
        Robolectric.buildActivity(RegistrationActivity.class).setup();
        // Setting up the activity leaves the uid the run set as it was.
        assertEquals("+447700900999", AppSettings.getInstance().getString("auth.uid"));

        manager.cancelRegistration();
        await("cancelled", () -> early.heard.contains("result CANCELLED"));
        Recorder afterCancel = new Recorder();
        manager.addListener(afterCancel);
        // Nothing is replayed after a cancellation.
        assertTrue("a cancelled run is not kept", afterCancel.heard.isEmpty());

        manager.start("+447700900999", false, null);
        // Runs queued main-looper work before polling starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        await("timed out", () -> {
            // Each round advances looper time by 2 s, so the SMS wait reaches its timeout within
            // the 400 rounds.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return early.heard.contains("result SMS_TIMEOUT");
        });
        Recorder afterTimeout = new Recorder();
        manager.addListener(afterTimeout);
        // A finished run's result is kept and replayed alone, with no started or stage events.
        assertEquals(List.of("result SMS_TIMEOUT"), afterTimeout.heard);
    }

    /** The key and certificate files are written through writeBytes: a close that fails (disk full) fails the write. */
    @Test
    public void aWriteWhoseCloseFailsFails() {
        ByteArrayOutputStream disk = new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        };
        try {
            IoUtils.writeBytes(new byte[] {1}, disk);
            // fail throws an AssertionError, which the IOException catch below does not swallow.
            fail("the write passed");
        } catch (IOException expected) {
        }
    }
}
