/*
 * Drives the registered-users sync end to end against a local registration host, checking the
 * table and the in-memory store it feeds, then tests the store's number normalization and the
 * content provider's URIs directly. Each test builds on the app singletons. tearDown stops any
 * host and resets the per-process database helper, so the next test opens a fresh table. sync()
 * turns the syncer's listener callback into a future, and rows() flattens the table into strings
 * that can be compared.
 */
package com.raltenex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.raltenex.contacts.registered.RegisteredUsersSyncer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.PhoneContacts;
import stubs.RegistrationHost;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.Pair;
import unnamed.RegisteredUsersDb;
import unnamed.RegisteredUsersTable;
import unnamed.SyncStore;

/** The registered users: the sync against the registered-users server, the store, the table. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredUsersTest {
    /**
     * Resolver of the Robolectric application, used both by the table helpers and for direct
     * provider calls.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private RegistrationHost host;

    @After
    public void tearDown() throws Exception {
        // Only the first test starts a host; in the other tests the field stays null.
        if (host != null) {
            host.stop();
        }
        // The app keeps one database helper per process: the next test's app opens its own table.
        java.lang.reflect.Field db = RegisteredUsersDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The helper is closed through getInstance before the field is cleared; if the field were
        // cleared first, getInstance would build a new helper and close that one instead of the
        // open one.
        RegisteredUsersDb.getInstance(RuntimeEnvironment.getApplication()).close();
        // The null target works because the field is static; the next getInstance call then builds
        // a helper for the next test's application.
        db.set(null, null);
    }

    /** Runs a sync of the app's syncer and returns what it finished with. */
    private static boolean sync() throws Exception {
        RegisteredUsersSyncer syncer = AppComponents.getInstance().getRegisteredUsersSyncer();
        // Completed from onFinished with its updatesFound flag, which is what sync() returns.
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        RegisteredUsersSyncer.Listener listener = new RegisteredUsersSyncer.Listener() {
            @Override public void onStarted() { }
            @Override public void onFinished(boolean updatesFound) { finished.complete(updatesFound); }
        };
        // Registered before sync() starts, so a finish that is reported right away is still
        // caught.
        syncer.addListener(listener);
        try {
            syncer.sync();
            // Waits at most 30 seconds; a sync that never finishes makes get throw
            // TimeoutException and fails the test.
            return finished.get(30, TimeUnit.SECONDS);
        } finally {
            // The syncer is an app-wide component, so the listener is removed even when the wait
            // throws.
            syncer.removeListener(listener);
        }
    }

    /** The table's rows as "contactId number". */
    private Set<String> rows() {
        Set<String> rows = new HashSet<>();
        try (Cursor c = RegisteredUsersTable.queryAll(resolver)) {
            while (c.moveToNext()) {
                // Column 1 is the contact id and column 2 the number, as queryAll returns them;
                // contact 4 with +447700900777 becomes "4 +447700900777".
                rows.add(c.getLong(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void theSyncKeepsTheContactsNumbersThatTheServerKnows() throws Exception {
        host = new RegistrationHost(0, false);
        host.start();
        AppSettings.getInstance().setString("misc.registered_users_server", "127.0.0.1:" + host.port());
        // Ann has two numbers and only the first gets registered, so only that one should reach
        // the table.
        long ann = PhoneContacts.addContact("Ann", "+44 7700 900555", "+44 7700 900556");
        long bob = PhoneContacts.addContact("Bob", "+44 7700 900777");
        // The host is given numbers without spaces, while the rows keep the contact's own spacing,
        // as the assertions below show.
        host.register("+447700900555");
        host.register("+447700900777");
        SyncStore store = AppComponents.getInstance().getRegisteredUsers();

        assertTrue(sync());
        assertEquals(Set.of(ann + " +44 7700 900555", bob + " +44 7700 900777"), rows());
        assertTrue(store.isRegisteredContact(ann));
        assertTrue(store.isRegisteredNumber("+44 7700 900777"));
        // Ann's second number belongs to a registered contact but was never registered itself, so
        // the number lookup stays false.
        assertFalse(store.isRegisteredNumber("+44 7700 900556"));

        // A number no longer registered leaves the table and the store.
        host.unregister("+447700900777");
        assertTrue(sync());
        assertEquals(Set.of(ann + " +44 7700 900555"), rows());
        assertFalse(store.isRegisteredContact(bob));

        // With the server away the check fails, and the rows stay.
        host.stop();
        assertFalse(sync());
        assertEquals(Set.of(ann + " +44 7700 900555"), rows());
        assertTrue(store.isRegisteredContact(ann));
    }

    @Test
    public void theStoreNormalizesTheNumbersItIsGiven() {
        // The own number gives the region in which a national number is read, so 020 7946 0555 is
        // stored as +442079460555.
        AppSettings.getInstance().setString("auth.uid", "+442079460123");
        SyncStore store = new SyncStore();
        store.addRecord(Pair.of(7L, "020 7946 0555"));
        assertTrue(store.isRegisteredNumber("+442079460555"));

        // The first list is removed and the second added: contact 7 goes, and contact 8 arrives
        // with a bracketed, hyphenated number that still matches its E.164 form.
        store.updateRecords(List.of(Pair.of(7L, "+442079460555")), List.of(Pair.of(8L, "(020) 7946-0777")));
        assertFalse(store.isRegisteredContact(7));
        assertTrue(store.isRegisteredContact(8));
        assertTrue(store.isRegisteredNumber("+442079460777"));
    }

    @Test
    public void theProviderServesTheTableAndItsRows() {
        RegisteredUsersTable.insertAll(resolver, List.of(Pair.of(3L, "+447700900555"), Pair.of(4L, "+447700900777")));
        long first;
        try (Cursor c = RegisteredUsersTable.queryAll(resolver)) {
            c.moveToFirst();
            // Column 0 is the row id, used to build the item URIs below.
            first = c.getLong(0);
        }
        // Appending a row id to CONTENT_URI addresses that single row.
        try (Cursor item = resolver.query(Uri.parse(RegisteredUsersTable.CONTENT_URI + "/" + first), null, null, null, null)) {
            assertEquals(1, item.getCount());
            item.moveToFirst();
            assertEquals("+447700900555", item.getString(item.getColumnIndex("phone_number")));
        }

        // deleteAll takes row ids, not contact ids.
        RegisteredUsersTable.deleteAll(resolver, List.of(first));
        assertEquals(Set.of("4 +447700900777"), rows());

        // The table's URI with a selection updates the rows chosen; an item URI deletes its row.
        ContentValues moved = new ContentValues();
        moved.put("contact_id", 5L);
        assertEquals(1, resolver.update(RegisteredUsersTable.CONTENT_URI, moved, "contact_id=?", new String[] {"4"}));
        assertEquals(Set.of("5 +447700900777"), rows());
        // The second inserted row is addressed as first + 1; delete returns the number of rows it
        // removed.
        assertEquals(1, resolver.delete(Uri.parse(RegisteredUsersTable.CONTENT_URI + "/" + (first + 1)), null, null));
        assertEquals(Set.of(), rows());
    }
}
