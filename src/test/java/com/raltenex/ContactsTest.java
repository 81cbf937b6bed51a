/*
 * Checks the contacts list and the contact card against a CallServer that knows one number and a
 * RegistrationHost that the app's registered-users check queries over loopback. setUp starts both,
 * writes the host's address into the settings and connects through Screens; tearDown stops both
 * and clears the registered-users database's static instance. Tests add phone contacts, register
 * numbers on the host, open screens and read back row labels, menu titles, dialogs, toasts,
 * broadcasts and the intents sent outside the app. CallsTest.dial shows whether the app took a
 * call.
 */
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
import android.provider.ContactsContract.Contacts;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.contacts.registered.ui.ContactsListActivity;
import com.raltenex.contacts.registered.ui.ViewContactActivity;
import com.raltenex.registration.FirstActivationActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.CallServer;
import stubs.PhoneContacts;
import stubs.RegistrationHost;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.PhoneActionDialog;
import unnamed.RegisteredUsersDb;

/** The contacts list and the contact card, against the contacts, registered-users and call server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The first number is known to the call server and registered on the host by some tests; the
     * second is never registered.
     */
    private static final String FRIEND = "+447700900555";
    private static final String STRANGER = "+447700900666";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();
    private final Screens screens = new Screens();
    private CallServer server;
    private RegistrationHost host;

    @Before
    public void setUp() throws Exception {
        int port = Screens.freePort();
        server = new CallServer(port, null, Map.of(), Map.of(), 0, List.of());
        // The server is told about the first number before it starts listening.
        server.knowNumber(FRIEND);
        server.start();
        // The host's real port is read back with port() after start, for the setting below.
        host = new RegistrationHost(0, false);
        host.start();
        settings.setString("misc.registered_users_server", "127.0.0.1:" + host.port());
        screens.connect(port);
    }

    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        screens.close(server::stop, host::stop);
        // The registered users' database is one per process, as the app is; each test's app has its own.
        ReflectionHelpers.setStaticField(RegisteredUsersDb.class, "instance", null);
    }

    /** The registered-users server's answer, through the app's own check. */
    private void checkRegisteredUsers(String number) throws Exception {
        // sync() starts the check and the await polls until the number counts as registered, so it
        // must follow host.register for that number.
        AppComponents.getInstance().getRegisteredUsersSyncer().sync();
        screens.await("registered", () -> AppComponents.getInstance().getRegisteredUsers().isRegisteredNumber(number));
    }

    /**
     * The view intent carries the contact's lookup URI built from its id; the card is opened with
     * it and counts as loaded once it lists at least one number row.
     */
    private ViewContactActivity card(long contactId) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Contacts.getLookupUri(app.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)), app, ViewContactActivity.class);
        screens.open(ViewContactActivity.class, view);
        screens.await("the card shows the numbers", () -> rows(R.id.contact_data) > 0);
        return screens.screen(ViewContactActivity.class);
    }

    private int rows(int listId) {
        ListAdapter rows = ((ListView) screens.top().findViewById(listId)).getAdapter();
        // A list without an adapter yet counts as zero rows, so polling can begin before the card
        // has loaded.
        return rows == null ? 0 : rows.getCount();
    }

    /** The label of the card's row, as shown. */
    private String label(ViewContactActivity card, int row) {
        ListView rows = card.findViewById(R.id.contact_data);
        // The row's view is built from the adapter rather than read from the list's children, so
        // no layout pass is needed.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * A fresh menu is built on each call, so a title read after selecting an item shows what
     * onPrepareOptionsMenu now sets.
     */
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
            // Each item's String.valueOf; the tests compare these to names, with a marker on
            // registered contacts.
            names.add(String.valueOf(rows.getItem(i)));
        }
        return names;
    }

    @Test
    public void aRegisteredNumberOnTheCardCallsOverTheAppOnceTheMenuTurnsInterceptOn() throws Exception {
        // The contact has two numbers and only the first gets registered, so row 0 offers the app
        // call and row 1 the invite.
        long bob = PhoneContacts.addContact("Bob", FRIEND, STRANGER);
        host.register(FRIEND);
        checkRegisteredUsers(FRIEND);
        ViewContactActivity card = card(bob);
        assertEquals(app.getString(R.string.call_over_raltenex), label(card, 0));
        assertEquals(app.getString(R.string.viewcontact_tell_about), label(card, 1));

        MenuItem intercept = menuItem(card, R.id.menu_switch_raltenex_state);
        assertEquals(app.getString(R.string.enable_raltenex), intercept.getTitle().toString());
        // Selecting the item must turn the intercept setting on and broadcast the state change
        // limited to the app's own package; the title then flips to the disable text.
        card.onOptionsItemSelected(intercept);
        assertTrue(settings.getBoolean("intercept"));
        Intent told = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> "com.raltenex.client.STATE_CHANGE".equals(b.getAction())).findFirst().orElseThrow();
        assertEquals(app.getPackageName(), told.getPackage());
        assertEquals(app.getString(R.string.disable_raltenex), menuItem(card, R.id.menu_switch_raltenex_state).getTitle().toString());

        ((ListView) card.findViewById(R.id.contact_data)).performItemClick(null, 0, 0);
        screens.settle();
        assertEquals(FRIEND, screens.outside.get(0).getData().getSchemeSpecificPart());
        assertNull("the app takes the call", CallsTest.dial(app, FRIEND));
        screens.await("ringing", () -> "ringing".equals(server.callState()));
    }

    @Test
    public void aNumberNotOnRaltenexOffersTheGsmCallOrAnInvite() throws Exception {
        // Intercept is on but the number is not registered, so clicking its row shows a choice
        // dialog instead of calling.
        settings.setBoolean("intercept", true);
        ViewContactActivity card = card(PhoneContacts.addContact("Carol", STRANGER));
        ListView rows = card.findViewById(R.id.contact_data);

        rows.performItemClick(null, 0, 0);
        screens.settle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PhoneActionDialog && offer.isShowing());
        // The positive button lets the phone's own call go ahead with the number unchanged.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertEquals(STRANGER, screens.outside.get(0).getData().getSchemeSpecificPart());
        assertEquals("the GSM call goes on", STRANGER, CallsTest.dial(app, STRANGER));

        rows.performItemClick(null, 0, 0);
        screens.settle();
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button sends an invite as a message through the call server, confirmed by a
        // toast.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        screens.await("the invite reached the call server", () -> server.received().contains("Message"));
        assertEquals(app.getString(R.string.confirm_sendinvite_sent_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListMarksRegisteredContactsAndRefreshChecksThemAgain() throws Exception {
        PhoneContacts.addContact("Alice", FRIEND);
        PhoneContacts.addContact("Bob", STRANGER);
        // The list is reached from the first-activation screen's invite button, as a user would
        // reach it.
        screens.open(FirstActivationActivity.class, null).findViewById(R.id.invite_button).performClick();
        screens.settle();
        ContactsListActivity list = screens.screen(ContactsListActivity.class);
        assertEquals(List.of("Alice", "Bob"), names(list));

        // Registering after the list opened means the mark can only come from the refresh item,
        // whose progress dialog must be shown and dismissed.
        host.register(FRIEND);
        list.onOptionsItemSelected(menuItem(list, R.id.menu_refresh_registered_users));
        screens.await("marked", () -> names(list).equals(List.of("Alice (on Raltenex)", "Bob")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the host down the refresh fails with a toast, and the marks from the earlier
        // refresh stay.
        host.stop();
        list.onOptionsItemSelected(menuItem(list, R.id.menu_refresh_registered_users));
        screens.await("told", () -> app.getString(R.string.contact_list_registered_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Alice (on Raltenex)", "Bob"), names(list));

        ((ListView) list.findViewById(R.id.item_list)).performItemClick(null, 0, 0);
        screens.settle();
        assertEquals("Alice", ((TextView) screens.screen(ViewContactActivity.class).findViewById(R.id.name)).getText().toString());
    }
}
