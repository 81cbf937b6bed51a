package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.contacts.registered.ui.ContactsListActivity;
import com.raltenex.contacts.registered.ui.ViewContactActivity;
import com.raltenex.registration.FirstActivationActivity;
import com.raltenex.ui.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CallServer;
import stubs.PhoneContacts;
import stubs.RegistrationHost;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.ConnectionController;
import unnamed.PhoneActionDialog;
import unnamed.RegisteredUsersDb;

/** The contacts list and the contact card, against the contacts, registered-users and call server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private static final String FRIEND = "+447700900555";
    private static final String STRANGER = "+447700900666";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What the app started outside itself: the calls it placed. */
    private final List<Intent> outside = new ArrayList<>();
    private CallServer server;
    private RegistrationHost host;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new CallServer(port, null, Map.of(), Map.of(), 0, List.of());
        server.knowNumber(FRIEND);
        server.start();
        host = new RegistrationHost(0, false);
        host.start();
        settings.setString("connect.host", "127.0.0.1");
        settings.setInt("connect.port", port);
        settings.setString("auth.type", "debug");
        settings.setString("auth.uid", "+447700900123");
        settings.setString("misc.registered_users_server", "127.0.0.1:" + host.port());
        screens.add(Robolectric.buildActivity(IndexActivity.class).setup());
        ((CompoundButton) screens.get(0).get().findViewById(R.id.app_state_switcher)).setChecked(true);
        await("connected", () -> AppComponents.getInstance().getCallInterceptor().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AppComponents.getInstance().getNetworkConnection().disconnect();
        server.stop();
        host.stop();
        Thread.sleep(100);
        ((List<?>) ReflectionHelpers.getField(ConnectionController.getInstance(), "listeners")).clear();
        // The registered users' database is one per process, as the app is; each test's app has its own.
        ReflectionHelpers.setStaticField(RegisteredUsersDb.class, "instance", null);
    }

    /** Opens the screens the app started (a singleTop one on top takes the intent), and closes the finished ones. */
    private void settle() throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Deque<Intent> starts = new ArrayDeque<>();
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            starts.push(started);
        }
        for (Intent started : starts) {
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            if (started.getComponent() == null) {
                outside.add(started);
            } else if (started.getComponent().getClassName().equals(top.get().getClass().getName())
                    && app.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                top.newIntent(started);
            } else {
                screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
            }
        }
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private void await(String what, BooleanSupplier condition) throws Exception {
        for (int round = 0; round < 300 && !condition.getAsBoolean(); round++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private <T extends Activity> T screen(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get())) {
                return type.cast(screens.get(i).get());
            }
        }
        return null;
    }

    /** The registered-users server's answer, through the app's own check. */
    private void checkRegisteredUsers(String number) throws Exception {
        AppComponents.getInstance().getRegisteredUsersSyncer().sync();
        await("registered", () -> AppComponents.getInstance2().getLogUploader().isRegisteredNumber(number));
    }

    private ViewContactActivity card(long contactId) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Contacts.getLookupUri(app.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)), app, ViewContactActivity.class);
        screens.add(Robolectric.buildActivity(ViewContactActivity.class, view).setup());
        await("the card shows the numbers", () -> rows(R.id.contact_data) > 0);
        return screen(ViewContactActivity.class);
    }

    private int rows(int listId) {
        ListAdapter rows = ((ListView) screens.get(screens.size() - 1).get().findViewById(listId)).getAdapter();
        return rows == null ? 0 : rows.getCount();
    }

    /** The label of the card's row, as shown. */
    private String label(ViewContactActivity card, int row) {
        ListView rows = card.findViewById(R.id.contact_data);
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(android.R.id.text1)).getText().toString();
    }

    private MenuItem menuItem(Activity screen, int id) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private List<String> names(ContactsListActivity list) {
        ListAdapter rows = ((ListView) list.findViewById(R.id.item_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(String.valueOf(rows.getItem(i)));
        }
        return names;
    }

    @Test
    public void aRegisteredNumberOnTheCardCallsOverTheAppOnceTheMenuTurnsInterceptOn() throws Exception {
        long bob = PhoneContacts.addContact("Bob", FRIEND, STRANGER);
        host.register(FRIEND);
        checkRegisteredUsers(FRIEND);
        ViewContactActivity card = card(bob);
        assertEquals(app.getString(R.string.call_over_raltenex), label(card, 0));
        assertEquals(app.getString(R.string.viewcontact_tell_about), label(card, 1));

        MenuItem intercept = menuItem(card, R.id.menu_switch_raltenex_state);
        assertEquals(app.getString(R.string.enable_raltenex), intercept.getTitle().toString());
        card.onOptionsItemSelected(intercept);
        assertTrue(settings.getBoolean("intercept"));
        Intent told = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> "com.raltenex.client.STATE_CHANGE".equals(b.getAction())).findFirst().orElseThrow();
        assertEquals(app.getPackageName(), told.getPackage());
        assertEquals(app.getString(R.string.disable_raltenex), menuItem(card, R.id.menu_switch_raltenex_state).getTitle().toString());

        ((ListView) card.findViewById(R.id.contact_data)).performItemClick(null, 0, 0);
        settle();
        assertEquals(FRIEND, outside.get(0).getData().getSchemeSpecificPart());
        assertNull("the app takes the call", CallsTest.dial(app, FRIEND));
        await("ringing", () -> "ringing".equals(server.callState()));
    }

    @Test
    public void aNumberNotOnRaltenexOffersTheGsmCallOrAnInvite() throws Exception {
        settings.setBoolean("intercept", true);
        ViewContactActivity card = card(PhoneContacts.addContact("Carol", STRANGER));
        ListView rows = card.findViewById(R.id.contact_data);

        rows.performItemClick(null, 0, 0);
        settle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PhoneActionDialog && offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(STRANGER, outside.get(0).getData().getSchemeSpecificPart());
        assertEquals("the GSM call goes on", STRANGER, CallsTest.dial(app, STRANGER));

        rows.performItemClick(null, 0, 0);
        settle();
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await("the invite reached the call server", () -> server.received().contains("Message"));
        assertEquals(app.getString(R.string.confirm_sendinvite_sent_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListMarksRegisteredContactsAndRefreshChecksThemAgain() throws Exception {
        PhoneContacts.addContact("Alice", FRIEND);
        PhoneContacts.addContact("Bob", STRANGER);
        screens.add(Robolectric.buildActivity(FirstActivationActivity.class).setup());
        screen(FirstActivationActivity.class).findViewById(R.id.invite_button).performClick();
        settle();
        ContactsListActivity list = screen(ContactsListActivity.class);
        assertEquals(List.of("Alice", "Bob"), names(list));

        host.register(FRIEND);
        list.onOptionsItemSelected(menuItem(list, R.id.menu_refresh_registered_users));
        await("marked", () -> names(list).equals(List.of("Alice (on Raltenex)", "Bob")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.stop();
        list.onOptionsItemSelected(menuItem(list, R.id.menu_refresh_registered_users));
        await("told", () -> app.getString(R.string.contact_list_registered_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Alice (on Raltenex)", "Bob"), names(list));

        ((ListView) list.findViewById(R.id.item_list)).performItemClick(null, 0, 0);
        settle();
        assertEquals("Alice", ((TextView) screen(ViewContactActivity.class).findViewById(R.id.name)).getText().toString());
    }
}
