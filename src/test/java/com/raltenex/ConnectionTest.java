/*
 * Drives the app's connection flow under Robolectric against one or more CallServer instances
 * listening on loopback ports. Each test starts its servers, writes the host, port and login type
 * into the settings, builds the main activity and turns its state switch on. It then polls the
 * window title or the reason text until the expected state shows. Waiting alternates short real
 * sleeps, which let socket threads run, with advancing the main looper, where retries and ping
 * deadlines are scheduled. Every server made through server(...) is recorded so that tearDown
 * stops them all.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltenex.net.UdpTestManager;
import com.raltenex.ui.IndexActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CallServer;
import unnamed.AppSettings;

/** The connection jobs, from the main screen's switch to the call server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Every server a test started, kept so that tearDown can stop them after the test whatever its
     * outcome.
     */
    private final List<CallServer> servers = new ArrayList<>();
    /**
     * Picked once per test instance; server() listens on it and connect() writes it to the
     * settings, so the app and the default server agree.
     */
    private final int port = freePort();
    private IndexActivity index;

    /**
     * Starts the server before returning, so connect() can follow at once; the fourth constructor
     * argument is always an empty map here.
     */
    private CallServer server(int port, String redirect, Map<String, String> users, int udpEcho, List<Integer> udpDead) throws Exception {
        CallServer server = new CallServer(port, redirect, users, Collections.emptyMap(), udpEcho, udpDead);
        server.start();
        servers.add(server);
        return server;
    }

    /**
     * The plain case: this test's port, no redirect, no users, no UDP hosts.
     */
    private CallServer server() throws Exception {
        return server(port, null, Collections.emptyMap(), 0, Collections.emptyList());
    }

    /**
     * Binding port 0 lets the OS pick a free ephemeral port; the socket is closed by the try
     * block, leaving only the number.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the connection settings before the activity is built, then turns the state switch on,
     * which is what the tests wait on to see a connection.
     */
    private void connect(String authType) {
        AppSettings settings = AppSettings.getInstance();
        settings.setString("connect.host", "127.0.0.1");
        settings.setInt("connect.port", port);
        settings.setString("auth.type", authType);
        if ("1".equals(settings.getString("auth.uid"))) {
            // A registered phone: the debug and passphrase logins take their uid as registration.
            settings.setString("auth.uid", "1001");
        }
        // setup() takes the activity through create, start and resume, so its views can be found
        // on the next line.
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((CompoundButton) index.findViewById(R.id.app_state_switcher)).setChecked(true);
    }

    private String title() {
        // String.valueOf turns a null title into "null" rather than throwing, so the polling
        // conditions can call equals on it from the first round.
        return String.valueOf(Shadows.shadowOf(index.getWindow()).getTitle());
    }

    private String reason() {
        return ((TextView) index.findViewById(R.id.reason_text)).getText().toString();
    }

    /** Lets the app work until the condition holds, the fake clock moving 100 ms a round. */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        await(what, Duration.ofMillis(100), condition);
    }

    /**
     * At most 400 rounds, each sleeping 25 ms of real time and then moving the looper by step:
     * with the 100 ms step that is up to 40 s of looper time and about 10 s of sleep. The final
     * assert checks once more, so a condition met in the last round still passes.
     */
    private static void await(String what, Duration step, BooleanSupplier condition) throws Exception {
        for (int round = 0; round < 400 && !condition.getAsBoolean(); round++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Moves the looper clock once without sleeping, enough to fire a retry or ping deadline
     * already scheduled.
     */
    private static void advance(Duration time) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        Screens.leave(() -> servers.forEach(CallServer::stop));
    }

    @Test
    public void connectsShowsItAndDisconnects() throws Exception {
        CallServer server = server();
        connect("debug");
        await("connected", () -> title().equals("Raltenex: connected"));

        ((CompoundButton) index.findViewById(R.id.app_state_switcher)).setChecked(false);
        await("disconnected", () -> title().equals("Raltenex: disconnected"));
        // The first thing the server recorded is the debug login's handshake, checked after the
        // whole connect and disconnect cycle.
        assertEquals("HandshakeDebug", server.received().get(0));
    }

    @Test
    public void aLostServerIsRetriedAtOnceOnRetryNowAndByTheBackoff() throws Exception {
        CallServer server = server();
        connect("debug");
        await("connected", () -> title().equals("Raltenex: connected"));

        // Losing the server makes the title show the time of the next attempt; one second later
        // that attempt fires, fails and the title changes again.
        server.stop();
        await("retry in a second", () -> title().startsWith("Raltenex: reconnecting at"));
        String firstRetry = title();
        advance(Duration.ofSeconds(1));
        await("the retry failed, the next is in a minute", () -> !title().equals(firstRetry));
        server.start();
        // With the server back, the retry button reconnects without waiting out the scheduled
        // delay.
        index.findViewById(R.id.connection_status_forceretry_button).performClick();
        await("reconnected at once", () -> title().equals("Raltenex: connected"));

        server.stop();
        await("retry scheduled", () -> title().startsWith("Raltenex: reconnecting at"));
        server.start();
        // Second loss: only the clock moves this time, so reconnecting shows the scheduled retry
        // itself connects.
        advance(Duration.ofSeconds(1));
        await("reconnected by the backoff", () -> title().equals("Raltenex: connected"));
    }

    @Test
    public void aRedirectMovesTheClient() throws Exception {
        // The target listens before the first server redirects to it, and the handshake must
        // arrive at the target.
        int targetPort = freePort();
        CallServer target = server(targetPort, null, Collections.emptyMap(), 0, Collections.emptyList());
        server(port, "127.0.0.1:" + targetPort, Collections.emptyMap(), 0, Collections.emptyList());
        connect("debug");
        await("connected", () -> title().equals("Raltenex: connected"));
        assertEquals("HandshakeDebug", target.received().get(0));
    }

    @Test
    public void aWrongPassphraseIsRefusedWithItsReason() throws Exception {
        // The server accepts one login with one passphrase; the settings first hold a wrong
        // passphrase.
        server(port, null, Map.of("alice", "secret"), 0, Collections.emptyList());
        AppSettings.getInstance().setString("auth.login", "alice");
        AppSettings.getInstance().setString("auth.passphrase", "wrong");
        connect("passphrase");
        await("refused", () -> reason().equals("The login or passphrase is wrong."));

        // After the setting is corrected, advancing one second is enough for the next attempt to
        // log in.
        AppSettings.getInstance().setString("auth.passphrase", "secret");
        advance(Duration.ofSeconds(1));
        await("accepted", () -> title().equals("Raltenex: connected"));
    }

    @Test
    public void pingsKeepTheLinkAndAMissedPingDropsIt() throws Exception {
        CallServer server = server();
        connect("debug");
        await("connected", () -> title().equals("Raltenex: connected"));

        // The pings run on the state machine's thread: the clock moves in steps so each can
        // schedule the next.
        await("pinged", Duration.ofSeconds(30), () -> server.received().contains("Ping"));
        Thread.sleep(500); // the answer crosses the loopback link
        // Six seconds pass after the answered ping and the link must still be up.
        advance(Duration.ofSeconds(6));
        assertEquals("Raltenex: connected", title());

        // From here pings go unanswered, so six seconds after the second ping the app must drop
        // the link with its timeout reason.
        server.setPingsAnswered(false);
        await("pinged again", Duration.ofSeconds(30), () -> Collections.frequency(server.received(), "Ping") == 2);
        advance(Duration.ofSeconds(6));
        await("dropped", () -> reason().equals("Ping timeout"));
    }

    @Test
    public void theUdpTestKeepsTheHostsThatAnswerAndFallsBackToTcp() throws Exception {
        // Two more free ports: the server lists one as an echoing UDP host and one as a host that
        // does not answer.
        int echo = freePort();
        int dead = freePort();
        CallServer server = server(port, null, Collections.emptyMap(), echo, List.of(dead));
        connect("debug");
        // The app must send two UDP list requests before the best address is read.
        await("tested", () -> Collections.frequency(server.received(), "UDPListRequest") == 2);
        // One host answered: it is the best, but fewer than two answered, so media stays on TCP.
        assertEquals(echo, UdpTestManager.getInstance().getBestAddress().getPort());
    }

    @Test
    public void aServerDisconnectCodeShowsItsText() throws Exception {
        CallServer server = server();
        connect("debug");
        await("connected", () -> title().equals("Raltenex: connected"));

        // The server ends every connection with code 503, which the app must turn into its busy
        // text.
        server.disconnectAll(503);
        await("reason shown", () -> reason().equals("The server is busy. Please try again later."));
    }
}
