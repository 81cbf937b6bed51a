/*
 * Robolectric tests that run the app's call paths against a call server started on a fresh port
 * for each test: test calls, dialer interception, incoming, declined and missed calls, GSM
 * fallback, audio routing, music pausing, the proximity lock and voice checked through the played
 * samples. setUp starts the server, installs the call log provider, resets the sound devices and
 * registers a proximity sensor before connecting the screens helper. tearDown closes the screens,
 * stops the server and clears missed calls. Tests wait on asynchronous changes with screens.await
 * conditions and read state from notifications, the call log and view visibility.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.calls.CallOverGsmActivity;
import com.raltenex.missedcalls.MissedCallsLauncherService;
import com.raltenex.ui.CallScreenActivity;
import com.raltenex.ui.IndexActivity;
import com.raltenex.ui.VoiceLoopbackActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubs.CallLogProvider;
import stubs.CallServer;
import stubs.MusicPlayer;
import stubs.SoundDevices;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.MissedCallNotifier;

/** The call jobs, against the call server stand-in, with the phone's screens, dialer and call log. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * The only number passed to server.knowNumber; the other numbers in the tests are not made
     * known to the server.
     */
    private static final String FAR = "+447700900555";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();
    private CallServer server;
    private Sensor proximity;

    @Before
    public void setUp() throws Exception {
        // screens.connect gets the same port and runs only after server.start.
        int port = Screens.freePort();
        server = new CallServer(port, null, Collections.emptyMap(), Collections.emptyMap(), 0, Collections.emptyList());
        server.knowNumber(FAR);
        server.start();
        CallLogProvider.install();
        SoundDevices.reset();
        // A maximum range of 5 is the far reading; the lock test sends 5 and 0 to move the phone
        // away and near.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Shadows.shadowOf(proximity).setMaximumRange(5f);
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
        screens.connect(port);
    }

    /**
     * Runs once for the class, before the first setUp.
     */
    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        // server.stop is handed to close as a callback, and missed calls are cleared so a count
        // such as "2 missed calls" does not carry into the next test.
        screens.close(server::stop);
        MissedCallNotifier.getInstance().clearMissedCalls(app);
    }

    private boolean shows(int id) {
        // No call screen counts as not showing; on a present screen the id must exist, or
        // findViewById returns null and this throws.
        CallScreenActivity call = screens.screen(CallScreenActivity.class);
        return call != null && call.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String notification(int id) {
        // Gives "title | text", the form the tests compare; an empty text leaves "Conversation |
        // ", and a missing part prints as null.
        Notification n = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The call log's rows: number, type and whether it lasted. */
    private List<String> callLog() {
        List<String> rows = new ArrayList<>();
        // Sorted by _id so rows come in insertion order; each row is the number, a space and the
        // CallLog type constant.
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)) + " " + c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
            }
        }
        return rows;
    }

    private String dial(String number) {
        return dial(app, number);
    }

    /** The dialer's broadcast; returns the number the GSM call goes on with, or null if the app took it. */
    public static String dial(Context app, String number) {
        // Starts as "unset" so a result never written shows up; the final receiver reads the
        // result data left after the app's receivers ran, with number as the initial data.
        String[] result = {"unset"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The ordered broadcast is delivered on the main looper, so it is idled before the result
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void theTestCallFromTheMainScreenTalksAndHangsUp() throws Exception {
        ListView entries = screens.screen(IndexActivity.class).findViewById(R.id.item_list);
        // Position 3 of the main list starts the test call; the codec test uses the same position.
        entries.performItemClick(null, 3, 3);
        screens.await("talking", () -> shows(R.id.conversation_controls));
        assertEquals("Test call", ((TextView) screens.screen(CallScreenActivity.class).findViewById(R.id.caller_name_text)).getText().toString());
        assertEquals("Conversation | ", notification(1));
        // Moves the main looper clock 3 seconds; the pattern accepts 0:02 or 0:03 since the timer
        // may lag one tick.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((TextView) screens.screen(CallScreenActivity.class).findViewById(R.id.elapsed_time_text)).getText().toString().matches("0:0[23]"));
        assertTrue("no UDP host answered: the network is poor", shows(R.id.network_warning));

        screens.screen(CallScreenActivity.class).findViewById(R.id.call_hungup_button).performClick();
        screens.await("the screen closed", () -> screens.screen(CallScreenActivity.class) == null);
        assertEquals("connected | ", notification(1));
        // A test call adds no call log row.
        assertEquals(Collections.emptyList(), callLog());
    }

    @Test
    public void aDialledNumberGoesOverTheAppOnlyWhileIntercepting() throws Exception {
        // Before intercept is on, the dialled number passes unchanged.
        assertEquals(FAR, dial(FAR));
        AppSettings.getInstance().setBoolean("intercept", true);
        // With intercept on, these numbers still pass as given, null staying null; only FAR, which
        // the server knows, is taken by the app and returns null.
        assertEquals("*100#", dial("*100#"));
        assertEquals("12345", dial("12345"));
        assertEquals("+447700900123", dial("+447700900123"));
        assertEquals("", dial(""));
        assertNull(dial(null));

        assertNull(dial(FAR));
        screens.await("ringing", () -> "ringing".equals(server.callState()) && shows(R.id.dialing_controls));
        assertEquals("Calling | " + FAR, notification(1));
        server.answer();
        screens.await("talking", () -> shows(R.id.conversation_controls));
        // About a second of real time passes before the hangup; the call is then logged once as
        // outgoing.
        Thread.sleep(1100);
        server.hangup(200);
        screens.await("logged", () -> !callLog().isEmpty());
        assertEquals(List.of(FAR + " " + CallLog.Calls.OUTGOING_TYPE), callLog());
    }

    @Test
    public void anIncomingCallRingsAndIsAcceptedOrDeclined() throws Exception {
        server.ring("+447700900777");
        screens.await("ringing", () -> shows(R.id.incoming_controls));
        Notification ring = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Incoming | +447700900777", notification(1));
        // The ringing notification must carry a sound.
        assertNotNull(ring.sound);
        screens.screen(CallScreenActivity.class).findViewById(R.id.call_accept_button).performClick();
        screens.await("talking", () -> "talking".equals(server.callState()) && shows(R.id.conversation_controls));
        server.hangup(200);
        screens.await("logged", () -> callLog().contains("+447700900777 " + CallLog.Calls.INCOMING_TYPE));
        screens.await("closed", () -> screens.screen(CallScreenActivity.class) == null);

        server.ring("+447700900778");
        screens.await("ringing again", () -> shows(R.id.incoming_controls));
        screens.screen(CallScreenActivity.class).findViewById(R.id.call_decline_button).performClick();
        screens.await("declined", () -> "idle".equals(server.callState()) && shows(R.id.end_call_controls));
        // After a decline, no notification exists under the id that missed calls use.
        assertNull("a declined call is no missed call", notification(300));
    }

    @Test
    public void callersWhoHangUpFirstAreCountedAsMissedUntilTheTap() throws Exception {
        // Two callers hang up in turn; the first gives a notification naming the caller, the
        // second one reading "2 missed calls".
        for (String caller : new String[] {"+447700900777", "+447700900778"}) {
            server.ring(caller);
            screens.await("ringing", () -> shows(R.id.incoming_controls));
            server.hangup(487);
            screens.await("missed", () -> notification(300) != null && notification(300).contains(caller.equals("+447700900777") ? caller : "2 missed calls"));
            screens.await("closed", () -> screens.screen(CallScreenActivity.class) == null);
        }
        Notification missed = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(300);
        // Sending the notification's intent starts a service, which
        // RegistrationTest.nextAppService picks up and the test builds and starts by hand;
        // afterwards the notification is gone and the first outside intent carries the call list
        // type.
        missed.contentIntent.send();
        Intent tap = RegistrationTest.nextAppService();
        Robolectric.buildService(MissedCallsLauncherService.class, tap).create().startCommand(0, 1);
        screens.settle();
        assertNull(notification(300));
        assertEquals("vnd.android.cursor.dir/calls", screens.outside.get(0).getType());
    }

    @Test
    public void theConversationOutlivesTheAcceptedCallsTimeout() throws Exception {
        server.ring("+447700900777");
        screens.await("ringing", () -> shows(R.id.incoming_controls));
        screens.screen(CallScreenActivity.class).findViewById(R.id.call_accept_button).performClick();
        screens.await("talking", () -> shows(R.id.conversation_controls));
        // Thirty-five one-second steps of the main looper with short real sleeps between them, so
        // work off the main thread can run; the call must still be talking afterwards.
        for (int second = 0; second < 35; second++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Thread.sleep(200);
        assertEquals("talking", server.callState());
        assertEquals("Conversation | ", notification(1));
    }

    @Test
    public void anAppCallDuringAGsmCallIsRefused() throws Exception {
        // With the phone off-hook on a GSM call, the ringing app call is logged as missed, the
        // server returns to idle and no call screen opens.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        server.ring("+447700900777");
        screens.await("refused", () -> callLog().contains("+447700900777 " + CallLog.Calls.MISSED_TYPE));
        assertEquals("idle", server.callState());
        assertNull(screens.screen(CallScreenActivity.class));
    }

    @Test
    public void anUnknownNumberOffersTheGsmCallWhichPassesTheInterceptor() throws Exception {
        AppSettings.getInstance().setBoolean("intercept", true);
        // With auto_gsm off, an unknown number opens the offer screen; its button sends a tel:
        // intent outside the app, and the dialer then lets the same number through.
        AppSettings.getInstance().setBoolean("misc.auto_gsm", false);
        AppComponents.getInstance().getCallInterceptor().call("+447700900444");
        screens.await("offered", () -> screens.screen(CallOverGsmActivity.class) != null);
        CallOverGsmActivity offer = screens.screen(CallOverGsmActivity.class);
        assertEquals(app.getString(R.string.notfound_reason), ((TextView) offer.findViewById(R.id.reason_text)).getText().toString());
        offer.findViewById(R.id.call_over_gsm_button).performClick();
        screens.settle();
        assertEquals("tel:+447700900444", screens.outside.get(0).getDataString());
        assertEquals("the GSM call goes on", "+447700900444", dial("+447700900444"));

        // With auto_gsm on, a call that the server ends with 408 places the GSM call without an
        // offer, giving a second outside intent.
        AppSettings.getInstance().setBoolean("misc.auto_gsm", true);
        AppComponents.getInstance().getCallInterceptor().call(FAR);
        screens.await("ringing", () -> "ringing".equals(server.callState()));
        server.hangup(408);
        screens.await("placed at once", () -> screens.outside.size() == 2);
        assertEquals("tel:" + FAR, screens.outside.get(1).getDataString());
    }

    @Test
    public void aServerHangupCodeShowsItsText() throws Exception {
        AppComponents.getInstance().getCallInterceptor().call(FAR);
        screens.await("ringing", () -> "ringing".equals(server.callState()));
        server.busy();
        screens.await("told", () -> "The number is busy.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void musicPlayingPausesForACallAndResumesAfterIt() throws Exception {
        MusicPlayer.service().play();
        AppComponents.getInstance().getCallInterceptor().call(FAR);
        // Music pauses once the call starts, resumes after the hangup, and then no service
        // connection stays bound.
        screens.await("paused", () -> !MusicPlayer.service().isPlaying());
        server.answer();
        screens.await("talking", () -> shows(R.id.conversation_controls));
        server.hangup(200);
        screens.await("resumed", () -> MusicPlayer.service().isPlaying());
        screens.await("let go", () -> Shadows.shadowOf((Application) app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void theScreenLocksWhileThePhoneIsHeldNear() throws Exception {
        AppComponents.getInstance().getCallInterceptor().call(FAR);
        screens.await("dialing", () -> shows(R.id.dialing_controls));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Far then near: after 5 and 0 the locker shows, and 5 again hides it.
        for (float distance : new float[] {5f, 0f}) {
            Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {distance}).build());
        }
        assertTrue(shows(R.id.screen_locker));
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {5f}).build());
        assertFalse(shows(R.id.screen_locker));
    }

    /** The share of the samples' power at the frequency (Goertzel), 0 for silence. */
    private static double toneShare(short[] samples, double hz) {
        // Goertzel filter: coefficient is 2cos(2πf/RATE), each sample feeds s0 = x + c·s1 − s2,
        // and the final s1² + s2² − c·s1·s2 is the squared magnitude at hz; total sums the energy.
        double coefficient = 2 * Math.cos(2 * Math.PI * hz / SoundDevices.RATE), s1 = 0, s2 = 0, total = 0;
        for (short sample : samples) {
            double s0 = sample + coefficient * s1 - s2;
            s2 = s1;
            s1 = s0;
            total += (double) sample * sample;
        }
        // For a pure tone of amplitude A over N samples the magnitude² is about N²A²/4 and the
        // energy NA²/2, so 2·(N²A²/4)/N/(NA²/2) = 1; energy under 1e6 counts as silence and gives
        // 0, so a near-empty buffer cannot pass.
        return total < 1e6 ? 0 : 2 * (s1 * s1 + s2 * s2 - coefficient * s1 * s2) / samples.length / total;
    }

    private static short[] tone(double hz, int seconds) {
        short[] samples = new short[seconds * SoundDevices.RATE];
        for (int i = 0; i < samples.length; i++) {
            // Amplitude 8000 keeps the sine well inside the short range, so the cast never wraps.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / SoundDevices.RATE));
        }
        return samples;
    }

    private String route() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is checked first; in any other mode the speakerphone flag chooses between
        // speaker and earpiece.
        return audio.getMode() == AudioManager.MODE_NORMAL ? "normal" : audio.isSpeakerphoneOn() ? "speaker" : "earpiece";
    }

    private void hearTheToneBack(double hz) throws Exception {
        SoundDevices.capture();
        SoundDevices.mic(tone(hz, 3));
        // At least 12000 played samples are needed before the check, and more than half of their
        // power must lie at hz.
        screens.await("the tone came back", () -> SoundDevices.played().length > 12000 && toneShare(SoundDevices.played(), hz) > 0.5);
    }

    @Test
    public void theTestCallEchoesTheVoiceThroughAmrAndSpeexOnTheEarpiece() throws Exception {
        // Each codec runs its own call with its own tone, 440 Hz for AMR and 700 Hz for SPEEX, and
        // must end with the route back to normal.
        for (String codec : new String[] {"AMR", "SPEEX"}) {
            server.codec(codec);
            ListView entries = screens.screen(IndexActivity.class).findViewById(R.id.item_list);
            entries.performItemClick(null, 3, 3);
            screens.await("talking", () -> shows(R.id.conversation_controls));
            assertEquals("earpiece", route());
            hearTheToneBack(codec.equals("AMR") ? 440 : 700);
            screens.screen(CallScreenActivity.class).findViewById(R.id.call_hungup_button).performClick();
            screens.await("the screen closed", () -> screens.screen(CallScreenActivity.class) == null);
            assertEquals("normal", route());
        }
    }

    @Test
    public void anAcceptedIncomingCallCarriesTheVoiceBothWays() throws Exception {
        server.ring("+447700900777");
        screens.await("ringing", () -> shows(R.id.incoming_controls));
        screens.screen(CallScreenActivity.class).findViewById(R.id.call_accept_button).performClick();
        screens.await("talking", () -> shows(R.id.conversation_controls));
        hearTheToneBack(500);
    }

    @Test
    public void lostFramesAreConcealedAndTheCallScreenCountsThem() throws Exception {
        AppComponents.getInstance().getCallInterceptor().call(FAR);
        screens.await("ringing", () -> "ringing".equals(server.callState()));
        server.answer();
        // Waits for more than 10 received frames before losing 5, then for 10 more after the loss,
        // and idles the looper 1 second so the stats view updates.
        screens.await("talking", () -> AppComponents.getInstance().getAudioStats().getReceivedCount() > 10);
        server.lose(5);
        screens.await("lost", () -> AppComponents.getInstance().getAudioStats().getLostCount() > 0);
        int received = AppComponents.getInstance().getAudioStats().getReceivedCount();
        screens.await("the call goes on", () -> AppComponents.getInstance().getAudioStats().getReceivedCount() > received + 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(R.id.quality_stats_view));
        String stats = ((TextView) screens.screen(CallScreenActivity.class).findViewById(R.id.stats_text)).getText().toString();
        // Received and lost must both be nonzero; late may be zero.
        assertTrue(stats, stats.matches("Received [1-9]\\d* · lost [1-9]\\d* · late \\d+"));
    }

    @Test
    public void theLoopbackPlaysTheMicrophoneBackOnTheSpeakerWithEchoCancellingOnAndOff() throws Exception {
        ((ListView) screens.screen(IndexActivity.class).findViewById(R.id.item_list)).performItemClick(null, 4, 4);
        screens.settle();
        VoiceLoopbackActivity loopback = screens.screen(VoiceLoopbackActivity.class);
        // Three seconds of Gaussian noise with standard deviation 3000; seed 1 makes every run
        // play the same samples.
        short[] noise = new short[3 * SoundDevices.RATE];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (3000 * random.nextGaussian());
        }
        for (boolean echoCancelling : new boolean[] {true, false}) {
            AppSettings.getInstance().setBoolean("audio.aec.enabled", echoCancelling);
            SoundDevices.capture();
            SoundDevices.mic(noise);
            loopback.findViewById(R.id.start_stop_button).performClick();
            assertEquals("speaker", route());
            // An RMS above 1000 against the noise's 3000 shows the microphone is played back, with
            // or without echo cancelling.
            screens.await("played back", () -> rms(SoundDevices.played()) > 1000);
            loopback.findViewById(R.id.start_stop_button).performClick();
            assertEquals("normal", route());
        }
    }

    private static double rms(short[] samples) {
        double total = 0;
        for (short sample : samples) {
            total += (double) sample * sample;
        }
        // An empty buffer gives 0 instead of dividing by zero.
        return samples.length == 0 ? 0 : Math.sqrt(total / samples.length);
    }
}
