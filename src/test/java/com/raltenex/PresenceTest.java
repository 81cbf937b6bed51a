/*
 * Robolectric tests drive the app's presence handling and its home-screen widget against a local
 * CallServer. Before each test a CallServer starts on a free port, presence is switched on in
 * AppSettings, and the Screens helper connects the app to that port. After each test Screens
 * closes, and the server is stopped. Tests add a phone contact and wait until the server has
 * received a SubscribeRequest. They then push online and offline events and poll until the list,
 * the notifications or the widget icon reflect them.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.ui.IndexActivity;
import com.raltenex.ui.PresenceActivity;
import com.raltenex.ui.RaltenexWidget;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

import stubs.CallServer;
import stubs.PhoneContacts;
import unnamed.AppComponents;
import unnamed.AppSettings;

/** Presence of the contacts at the call server stand-in, its notifications, and the widget of "intercept". */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    private static final String BOB = "+447700900555";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();
    private final Screens screens = new Screens();
    private CallServer server;

    @Before
    public void setUp() throws Exception {
        // The server and the app must meet on the same port, so one free port is picked and passed
        // to both.
        int port = Screens.freePort();
        server = new CallServer(port, null, Collections.emptyMap(), Collections.emptyMap(), 0, Collections.emptyList());
        server.start();
        settings.setBoolean("misc.presence_enabled", true);
        screens.connect(port);
    }

    @BeforeClass
    public static void clearTheHub() {
        // This runs once before all tests of the class, ahead of any @Before, so the hub is
        // cleared a single time rather than between tests.
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        // The server's stop is handed to screens.close as a callback rather than called here.
        screens.close(server::stop);
    }

    /** A saved contact's number is subscribed; the presence entry lists it while online; a tap calls it. */
    @Test
    public void presenceListShowsContactsOnline() throws Exception {
        PhoneContacts.addContact("Bob", BOB);
        // The test waits for the subscription before sending any online event.
        screens.await("subscribed", () -> server.received().contains("SubscribeRequest"));
        ListView entries = screens.screen(IndexActivity.class).findViewById(R.id.item_list);
        // Position 5 of the index list is the entry that opens PresenceActivity, as the next lines
        // expect, and a null view is accepted for the click.
        entries.performItemClick(null, 5, 5);
        screens.settle();
        ListView list = screens.screen(PresenceActivity.class).getListView();
        // Nobody is online yet, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        server.online(BOB);
        // Presence arrives asynchronously, so the count is polled rather than read once.
        screens.await("Bob online", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.contact_name_text)).getText().toString());
        assertEquals(BOB, ((TextView) row.findViewById(R.id.phone_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        screens.settle();
        // screens.outside holds intents sent out of the app; the first must be the call started by
        // the row tap.
        Intent call = screens.outside.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + BOB, call.getDataString());

        server.offline(BOB);
        // Going offline removes the row again.
        screens.await("Bob offline", () -> list.getAdapter().getCount() == 0);
    }

    /** A contact coming online or going offline is notified only while its setting is on. */
    @Test
    public void onlineAndOfflineNotificationsFollowTheirSettings() throws Exception {
        settings.setBoolean("notify.online", false);
        settings.setBoolean("notify.offline", true);
        PhoneContacts.addContact("Bob", BOB);
        screens.await("subscribed", () -> server.received().contains("SubscribeRequest"));
        server.online(BOB);
        // Boolean.TRUE.equals treats a missing entry (null) as not online. The wait makes sure the
        // event was handled before the test checks that no notification appeared while
        // notify.online is off.
        screens.await("online", () -> Boolean.TRUE.equals(AppComponents.getInstance().getPresenceManager().getPresences().get(BOB)));
        assertNull(presenceNotification());

        server.offline(BOB);
        screens.await("offline notified", () -> presenceNotification() != null);
        assertEquals("OFFLINE", presenceNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        settings.setBoolean("notify.online", true);
        server.online(BOB);
        // The app cancels the shown one just before it posts the next, from its own thread: it may be gone for a moment.
        screens.await("online notified", () -> {
            Notification shown = presenceNotification();
            // String.valueOf turns a missing title into "null", so the check simply fails and
            // retries instead of throwing.
            return shown != null && "ONLINE".equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
    }

    private Notification presenceNotification() {
        // Robolectric's shadow returns the notification posted under id 2, or null when none is
        // showing with that id.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    /** The widget shows "intercept" as the toggle broadcast sets it; a tap on the widget flips it back. */
    @Test
    public void widgetShowsAndFlipsIntercept() throws Exception {
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(RaltenexWidget.class, R.layout.onoff_widget_layout);
        assertEquals(R.drawable.widget_raltenex_off, icon(widgets, widget));

        app.sendBroadcast(new Intent("com.raltenex.client.STATE_TOGGLE").setPackage(app.getPackageName()));
        // The broadcast is only delivered when the main looper runs, so the looper is idled before
        // asserting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getBoolean("intercept"));
        assertEquals(R.drawable.widget_raltenex_on, icon(widgets, widget));

        // The click goes to the view Robolectric inflated for this widget id.
        widgets.getViewFor(widget).findViewById(R.id.onoff_widget).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getBoolean("intercept"));
        assertEquals(R.drawable.widget_raltenex_off, icon(widgets, widget));
    }

    private static int icon(ShadowAppWidgetManager widgets, int widget) {
        ImageView icon = (ImageView) widgets.getViewFor(widget).findViewById(R.id.icon);
        // The resource id the drawable was created from is compared, since a Drawable object can't
        // be compared to an R.drawable id.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
