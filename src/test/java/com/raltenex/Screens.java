package com.raltenex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import com.raltenex.ui.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.ConnectionController;
import unnamed.ErrorReporter;

/**
 * The app's screens in a test, stacked as the phone would: the ones the app starts open in start order
 * (a singleTop one on top takes the intent instead), finished ones close, and what the app started
 * outside itself is kept in {@link #outside}.
 */
final class Screens {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What the app started outside itself: the calls it placed, the call log. */
    final List<Intent> outside = new ArrayList<>();

    /** A port free for the call server stand-in to listen on. */
    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes before the port is returned,
        // so it is not held for the caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Points the app at the call server on the port, opens the main screen, switches the app on and waits for the connection. */
    void connect(int port) throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setString("connect.host", "127.0.0.1");
        settings.setInt("connect.port", port);
        // The same auth type and uid that make registration close as already registered, so the
        // main screen stays open.
        settings.setString("auth.type", "debug");
        settings.setString("auth.uid", "+447700900123");
        ((CompoundButton) open(IndexActivity.class, null).findViewById(R.id.app_state_switcher)).setChecked(true);
        await("connected", () -> AppComponents.getInstance().getCallInterceptor().isConnected());
    }

    /** Opens the screen on top, with the intent (null: the plain one). */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen on top. */
    Activity top() {
        // Throws if no screen is open.
        return screens.get(screens.size() - 1).get();
    }

    /** The topmost open screen of the type, or null. */
    <T extends Activity> T screen(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get())) {
                return type.cast(screens.get(i).get());
            }
        }
        return null;
    }

    /** Opens the screens the app started, in start order, and closes the finished ones. */
    void settle() throws Exception {
        // Runs pending main-looper work first, so the starts it posts are queued before they are
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Deque<Intent> starts = new ArrayDeque<>();
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            // The shadow returns the latest start first; pushing reverses them, so the loop below
            // opens them in start order.
            starts.push(started);
        }
        for (Intent started : starts) {
            // Read again for each intent, since open() may have put a new screen on top.
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            // An intent with no component is implicit, such as ACTION_CALL, and is kept instead of
            // opened.
            if (started.getComponent() == null) {
                outside.add(started);
            } else if (started.getComponent().getClassName().equals(top.get().getClass().getName())
                    && app.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                // A singleTop screen already on top receives the intent through onNewIntent
                // instead of opening a copy.
                top.newIntent(started);
            } else {
                open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
            }
        }
        // Removes through the iterator, since the list is changed while it is walked.
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
        // A screen may start another while it opens.
        if (Shadows.shadowOf(app).peekNextStartedActivity() != null) {
            settle();
        }
    }

    /** Lets the main looper and the app's threads run, settling the screens, until the condition holds (6 s at most). */
    void await(String what, BooleanSupplier condition) throws Exception {
        for (int round = 0; round < 600 && !condition.getAsBoolean(); round++) {
            // The sleep lets the app's threads run; the looper clock then moves 100 ms per round.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Closes the screens, disconnects and stops the servers. The event hub is one for the whole test run:
     * this app's listeners, its screens' among them, leave it with the app, as they would with the process.
     */
    void close(Runnable... servers) throws Exception {
        // Screens go first, so their listeners are gone before the link is dropped.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        leave(servers);
    }

    /**
     * Disconnects the app and waits until its state machine has let the link go, then stops the servers
     * and clears the event hub. The hub and the state machine's error queue are each one for the whole
     * test run: what this app's link still does must not reach the next test's app.
     */
    static void leave(Runnable... servers) throws Exception {
        AppComponents.getInstance().getConnectionManager().disconnect();
        CountDownLatch handled = new CountDownLatch(1);
        ((Handler) ErrorReporter.getQueue()).post(handled::countDown);
        // The return value is not checked: after 5 s the teardown goes on anyway.
        handled.await(5, TimeUnit.SECONDS);
        for (Runnable server : servers) {
            server.run();
        }
        clearHub();
    }

    /** Clears the event hub, which the earlier test classes' apps may have left listening: each connecting class begins with it. */
    static void clearHub() {
        // Before any app exists in the run there is no hub to clear.
        if (AppComponents.getInstance() == null) {
            return; // no app yet in this run, and the hub needs one to start
        }
        // Clears under the controller's monitor, so the clear does not interleave with code that
        // holds it.
        synchronized (ConnectionController.getInstance()) {
            ((List<?>) ReflectionHelpers.getField(ConnectionController.getInstance(), "listeners")).clear();
        }
    }
}
