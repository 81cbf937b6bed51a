/*
 * Tests call handling through a CallInterceptor wired to a proxy phone that records each call made
 * on it, a stubbed call log and the missed-call notifier. setUp installs the log stub, sets the
 * own number and connects the interceptor before each test. tearDown clears missed calls, because
 * the notifier is a singleton whose count would otherwise carry into the next test. callLog and
 * missedNotification read the results back as plain strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.raltenex.CallsTest;
import com.raltenex.IPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.CallLogProvider;

/** The rules the calls rest on: a call's course, which dialled numbers the app takes, the call log and the missed count. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** What the interceptor asked of the phone. */
    private final List<String> asked = new ArrayList<>();
    private CallInterceptor interceptor;

    @Before
    public void setUp() {
        CallLogProvider.install();
        AppSettings.getInstance().setString("auth.uid", "+447700900123");
        IPhone phone = (IPhone) Proxy.newProxyInstance(IPhone.class.getClassLoader(), new Class<?>[] {IPhone.class},
                (proxy, method, args) -> asked.add(method.getName() + (args == null ? "" : " " + args[0])) ? null : null);
        interceptor = new CallInterceptor(phone, app, null);
        // Connected before any test sends call events through it.
        interceptor.eventConnected();
    }

    @After
    public void tearDown() {
        MissedCallNotifier.getInstance().clearMissedCalls(app);
    }

    private String dial(String number) {
        return CallsTest.dial(app, number);
    }

    private List<String> callLog() {
        List<String> rows = new ArrayList<>();
        // Sorted by _id so rows come in insertion order; each one becomes "number type duration".
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)) + " " + c.getInt(c.getColumnIndex(CallLog.Calls.TYPE))
                        + " " + c.getLong(c.getColumnIndex(CallLog.Calls.DURATION)));
            }
        }
        return rows;
    }

    private String missedNotification() {
        // Reads the notification posted under id 300 through the shadow manager; null when none is
        // showing.
        Notification n = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(300);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void aCallIsPendingThenTalkingThenOverAndNeverBeginsAgain() {
        CallState out = CallState.outgoing();
        // States go 1, 2, 3 in the order the test name gives: pending, talking, over.
        assertEquals(1, out.getState());
        out.begin();
        assertEquals(2, out.getState());
        out.hangup();
        // Calling begin after hangup leaves the state at 3.
        out.begin();
        assertEquals(3, out.getState());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, out.getType());

        CallState unanswered = CallState.incoming();
        // An incoming call hung up without begin counts as missed, with duration 0.
        unanswered.hangup();
        assertEquals(CallLog.Calls.MISSED_TYPE, unanswered.getType());
        assertEquals(0, unanswered.getDuration());
        // Calling begin on IDLE leaves it idle.
        CallState.IDLE.begin();
        assertTrue(CallState.isIdle(CallState.IDLE));
    }

    @Test
    public void aPlacedGsmCallPassesTheInterceptorOnceOnly() {
        AppSettings.getInstance().setBoolean("intercept", true);
        interceptor.placeCall("+447700900444");
        // The number marked by placeCall passes dialling once: it comes back unchanged and the
        // phone is not asked anything.
        assertEquals("+447700900444", dial("+447700900444"));
        assertEquals(List.of(), asked);
        // The second dial is taken by the interceptor: null comes back and the phone is asked to
        // call.
        assertNull(dial("+447700900444"));
        assertEquals(List.of("call +447700900444"), asked);
    }

    @Test
    public void theCallLogKeepsTheTypeAndLengthAndAnAnsweredCallReplacesTheMissedRow() throws Exception {
        interceptor.eventIncomingCall("+447700900777");
        interceptor.eventHangup(487);
        // The unanswered call leaves one row of MISSED_TYPE 3 with duration 0.
        assertEquals(List.of("+447700900777 3 0"), callLog());

        interceptor.eventIncomingCall("+447700900777");
        interceptor.eventBeginConversation();
        // Sleeps past one second so the logged duration reads 1.
        Thread.sleep(1100);
        interceptor.eventHangup(200);
        // The answered call from the same number left one row of INCOMING_TYPE 1 in place of the
        // missed row.
        assertEquals(List.of("+447700900777 1 1"), callLog());
    }

    @Test
    public void theMissedCountStartsAgainOnceCleared() {
        for (int caller = 0; caller < 2; caller++) {
            // Missed calls from +447700900770 and +447700900771.
            interceptor.eventIncomingCall("+44770090077" + caller);
            interceptor.eventHangup(487);
        }
        MissedCallNotifier.getInstance().clearMissedCalls(app);
        assertNull(missedNotification());
        interceptor.eventIncomingCall("+447700900772");
        interceptor.eventHangup(487);
        // The title is singular and names only the third caller, so the count started again after
        // clearing.
        assertEquals("Missed call | +447700900772", missedNotification());
    }
}
