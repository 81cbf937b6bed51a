/*
 * Exercises the messaging path: a text handed to ImvMessageSender goes to a CallServer when the
 * recipient is online and the link is up, and by SMS otherwise. Rows in the phone's SMS store are
 * then checked by their type column. setUp installs the SMS store, starts the server, turns
 * presence on, connects, and registers MessageSenderService's binder for the sender's bind intent.
 * Robolectric only records started services, so awaitService pulls each queued start, runs
 * ImvMessageReceivedService with it and keeps it in started until one carries the awaited action.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.raltenex.messaging.IMessageSender;
import com.raltenex.messaging.ImvMessage;
import com.raltenex.messaging.MessageSenderService;
import com.raltenex.messaging.transaction.ImvMessageReceivedService;
import com.raltenex.messaging.transaction.ImvMessageSender;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.CallServer;
import stubs.PhoneContacts;
import stubs.PhoneSms;
import stubs.RegistrationHost;
import unnamed.AppComponents;
import unnamed.AppSettings;

/** Texts over the app or by SMS, messages from the server, invites, and the status rules. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static final String BOB = "+447700900555";
    /**
     * Rows for texts that went over the app end with this suffix; the row for a plain SMS does
     * not.
     */
    private static final String MARK = "\n(sent over Raltenex)";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();
    /**
     * Every start intent awaitService has run, so a later wait still sees an action handled
     * earlier; a test clears it when it needs a fresh one.
     */
    private final List<Intent> started = new ArrayList<>();
    private CallServer server;

    @Before
    public void setUp() throws Exception {
        PhoneSms.install();
        int port = Screens.freePort();
        server = new CallServer(port, null, Collections.emptyMap(), Collections.emptyMap(), 0, Collections.emptyList());
        server.start();
        AppSettings.getInstance().setBoolean("misc.presence_enabled", true);
        screens.connect(port);
        Intent bind = new Intent(IMessageSender.class.getName()).setPackage(app.getPackageName());
        // When the sender binds with an action named after IMessageSender in the app's package, it
        // receives this service's binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MessageSenderService.class),
                Robolectric.buildService(MessageSenderService.class, bind).create().get().onBind(bind));
    }

    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        screens.close(server::stop);
    }

    @Test
    public void textToOnlineUserGoesOverTheAppAndIsSentOrFailsWithoutTheLink() throws Exception {
        PhoneContacts.addContact("Bob", BOB);
        // Adding the contact makes the app subscribe to presence, and the server can only report
        // the number online after that request.
        screens.await("subscribed", () -> server.received().contains("SubscribeRequest"));
        server.online(BOB);
        screens.await("online", () -> Boolean.TRUE.equals(AppComponents.getInstance().getPresenceManager().getPresences().get(BOB)));
        send(BOB, "Hi Bob");
        screens.await("sent to the server", () -> server.received().contains("Message"));
        awaitService("status", "com.raltenex.messaging.MESSAGE_STATUS");
        // Type 2 is the Sent folder, and the stored body carries the suffix.
        assertEquals(List.of("2 " + BOB + ": Hi Bob" + MARK), rows("content://sms"));

        server.stop();
        screens.await("disconnected", () -> !AppComponents.getInstance().getCallInterceptor().isConnected());
        // Cleared so that the next wait needs a new status intent rather than the first send's.
        started.clear();
        send(BOB, "Still there?");
        awaitService("status", "com.raltenex.messaging.MESSAGE_STATUS");
        // Type 5 is the Failed folder: without the link the same path files the text as failed.
        assertEquals("5 " + BOB + ": Still there?" + MARK, rows("content://sms").get(0));
    }

    @Test
    public void textToOfflineUserGoesBySms() throws Exception {
        // Cleared first so the read below can only see this test's SMS.
        Shadows.shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        send(BOB, "Hi Bob");
        ShadowSmsManager.TextMultipartParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(BOB, sms.getDestinationAddress());
        // The SMS parts hold the plain text with no suffix, and nothing reaches the server.
        assertEquals(List.of("Hi Bob"), sms.getParts());
        assertEquals(List.of("2 " + BOB + ": Hi Bob"), rows("content://sms"));
        assertFalse(server.received().contains("Message"));
    }

    @Test
    public void messageFromTheServerLandsInTheInboxWithItsNotification() throws Exception {
        // The pushed message must be run through the incoming service before the inbox row and
        // notification 123 exist.
        server.message(BOB, "Hello from Bob");
        awaitService("incoming", "com.raltenex.messaging.INCOMING_MESSAGE");
        assertEquals(List.of("1 " + BOB + ": Hello from Bob"), rows("content://sms/inbox"));
        Notification shown = notification(123);
        assertEquals(BOB, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from Bob", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void inviteFromTheServerGoesBySmsAndReportsSent() throws Exception {
        // Setting a status with a number and text leads the app to send an invite by SMS: the
        // text, then a link whose token RegistrationHost.inviteToken derives from the number
        // without its plus sign.
        AppComponents.getInstance().getStateMachine().setStatus(BOB, "Join me");
        awaitService("invite", "com.raltenex.messaging.SEND_INVITE");
        screens.settle();
        ShadowSmsManager.TextMultipartParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(BOB, sms.getDestinationAddress());
        assertEquals("Join me http://127.0.0.1:8080/?number=447700900555&token=" + RegistrationHost.inviteToken("447700900555"),
                String.join("", sms.getParts()));
        assertEquals("Invite sent", notification(124).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The invite leaves no row in the SMS store and reports through notification 124.
        assertEquals(List.of(), rows("content://sms"));
    }

    @Test
    public void inviteThatCannotBeSentReportsTheFailure() throws Exception {
        // The test expects this short number to fail, and the same notification must carry the
        // failure text.
        AppComponents.getInstance().getStateMachine().setStatus("12", "Join me");
        awaitService("invite", "com.raltenex.messaging.SEND_INVITE");
        screens.settle();
        assertEquals("The invite to 12 could not be sent.", notification(124).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Status 0 and 1 move a message to Sent, 2 and any other to Failed; a status without a long id changes nothing. */
    @Test
    public void statusCodesMoveMessagesToTheirFolders() throws Exception {
        // Each pair is {status, expected type}; each round inserts a new outbox row so that one
        // result cannot hide another.
        int[][] statusToFolder = {{0, 2}, {1, 2}, {2, 5}, {7, 5}};
        for (int[] rule : statusToFolder) {
            Uri row = outboxRow();
            // The row id goes in as a long extra.
            startService(status().putExtra("message_id", Long.parseLong(row.getLastPathSegment())).putExtra("message_status", rule[0]));
            assertEquals("status " + rule[0], rule[1], type(row));
        }
        Uri row = outboxRow();
        // The same kind of row with its id as an int extra must stay at type 4, outbox. The last
        // call hands the service a null intent, and it must still stop itself.
        startService(status().putExtra("message_id", Integer.parseInt(row.getLastPathSegment())).putExtra("message_status", 2));
        assertEquals(4, type(row));
        startService(null);
    }

    @Test
    public void imvMessageRoundTripsThroughAnIntent() {
        // store writes address and text into an intent and load reads them back, newline included;
        // an intent without them gives a null text.
        ImvMessage loaded = ImvMessage.load(new ImvMessage(BOB, "Hi\nthere").store(new Intent("any")));
        assertEquals(BOB, loaded.getAddress());
        assertEquals("Hi\nthere", loaded.getText());
        assertNull(ImvMessage.load(new Intent()).getText());
    }

    /** The phone's messaging app sends through the app's sender, off the main thread as it blocks. */
    private void send(String number, String text) throws Exception {
        // A one-element array lets the lambda hand an exception back to the test thread.
        Exception[] failure = new Exception[1];
        Thread sender = new Thread(() -> {
            try {
                new ImvMessageSender(app, new String[]{number}, text, 0).sendMessage(0);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        sender.start();
        // Up to 300 rounds of idling the main looper then joining for 20 ms, about 6 s of real
        // time, so main-thread work the sender waits on can run.
        for (int i = 0; i < 300 && sender.isAlive(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sender.join(20);
        }
        assertFalse("still sending", sender.isAlive());
        assertNull(failure[0]);
    }

    /** Runs the app's started services until one with the action has run. */
    private void awaitService(String what, String action) throws Exception {
        screens.await(what, () -> {
            // Drains every queued start, not only the first, since running one service may queue
            // others.
            for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                started.add(next);
                startService(next);
            }
            // Checks the whole history, so an action handled during an earlier poll still counts.
            return started.stream().anyMatch(i -> action.equals(i.getAction()));
        });
    }

    private void startService(Intent intent) {
        // A new service instance is built for each intent and given one start with id 1; the
        // assert requires it to stop itself every time.
        Service service = Robolectric.buildService(ImvMessageReceivedService.class, intent).create().startCommand(0, 1).get();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        // Idling runs what the service posted to the main thread before the caller reads the
        // results.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent status() {
        return new Intent("com.raltenex.messaging.MESSAGE_STATUS").setClass(app, ImvMessageReceivedService.class);
    }

    private Uri outboxRow() {
        ContentValues values = new ContentValues();
        values.put("address", BOB);
        values.put("body", "x");
        // The int-id case expects a row inserted this way to read back as type 4.
        return app.getContentResolver().insert(Uri.parse("content://sms/outbox"), values);
    }

    private int type(Uri row) {
        // Fails instead of returning a default when the row is missing.
        try (Cursor c = app.getContentResolver().query(row, new String[]{"type"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** Each row as "TYPE ADDRESS: BODY". */
    private List<String> rows(String uri) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.parse(uri), new String[]{"type", "address", "body"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + " " + c.getString(1) + ": " + c.getString(2));
            }
        }
        return rows;
    }

    private Notification notification(int id) {
        Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification " + id, shown);
        return shown;
    }
}
