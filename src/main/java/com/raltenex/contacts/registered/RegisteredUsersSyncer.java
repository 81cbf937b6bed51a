/*
 * Keeps a local table of registered contacts in step with a remote check of which contact phone
 * numbers are registered. init copies the stored rows into the SyncStore on a background task.
 * sync runs applyChanges on another task: it gathers every contact number keyed by normalized form
 * and asks RegisteredUsersRequester which of them are registered. It then deletes stale rows,
 * inserts missing contact/number pairs and mirrors both lists into the store. dbLock keeps the
 * load and sync work from overlapping, while stateLock guards the listener list and the syncing
 * flag that listeners follow through onStarted and onFinished.
 */
package com.raltenex.contacts.registered;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.raltenex.platform.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ContactQuery;
import unnamed.PlatformFactory;
import unnamed.Pair;
import unnamed.PhoneNormalizer;
import unnamed.RegisteredUsersRequester;
import unnamed.RegisteredUsersTable;
import unnamed.SyncStore;

public final class RegisteredUsersSyncer {

    private static final ILogger LOG = PlatformFactory.getInstance().getLogger(RegisteredUsersSyncer.class.getSimpleName());

    public interface Listener {
        void onStarted();
        /**
         * updatesFound is true whenever the remote check succeeded, even if no row was added or
         * removed.
         */
        void onFinished(boolean updatesFound);
    }

    private Context context;
    private SyncStore store;
    private List<Listener> listeners;
    /**
     * Guards listeners and syncing; listener callbacks run while it is held.
     */
    private final Object stateLock;
    private boolean syncing;
    /**
     * Serializes database work: loadContacts in InitTask and applyChanges in SyncTask each run
     * inside it.
     */
    private final Object dbLock;


    public RegisteredUsersSyncer(final Context context, final SyncStore syncStore) {
        this.listeners = new ArrayList<>();
        this.stateLock = new Object();
        this.syncing = false;
        this.dbLock = new Object();

        this.context = context;
        this.store = syncStore;
    }

    public final void init() {
        new InitTask().execute();
    }

    public final void sync() {
        synchronized (stateLock){
            // syncing becomes true only once the task's doInBackground calls notifySyncStarted, so
            // this check skips sync calls made while a run is already under way.
            if (!syncing) {
                new SyncTask().execute();
            }
        }
    }

    public final void addListener(final Listener listener) {
        synchronized (stateLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            // A listener added mid-sync gets onStarted at once, so it still sees a matching
            // onFinished; this also fires for a listener that was already registered.
            if (syncing) {
                listener.onStarted();
            }
        }
    }

    public final void removeListener(final Listener listener) {
        synchronized (stateLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Called from the AsyncTask worker thread, so listeners receive onStarted on that thread
     * rather than the main thread.
     */
    private void notifySyncStarted() {
        synchronized (stateLock) {
            syncing = true;
            for (final Listener listener : listeners) {
                listener.onStarted();
            }
        }
    }

    /**
     * Clears syncing before notifying, so a listener that calls sync from onFinished starts a new
     * run.
     */
    private void notifySyncFinished(boolean changesFound) {
        synchronized (stateLock) {
            syncing = false;
            for (final Listener listener : listeners) {
                listener.onFinished(changesFound);
            }
        }
    }

    /**
     * Copies every stored row into the store as a (contact_id, raw phone_number) pair; it only
     * reads the table and writes nothing back.
     */
    private void loadContacts() {
        final Cursor cursor = RegisteredUsersTable.queryAll(context.getContentResolver());
        try {
            final int contactIdColumn = cursor.getColumnIndex("contact_id");
            final int phoneNumberColumn = cursor.getColumnIndex("phone_number");
            while (cursor.moveToNext()) {
                // Get values
                final long registeredUserId = cursor.getLong(contactIdColumn);
                final String registeredPhoneNumber = cursor.getString(phoneNumberColumn);

                // Store in contact syncer
                store.addRecord(Pair.of(registeredUserId, registeredPhoneNumber));
            }
        } finally {
            // Closed in finally so an exception from the store does not leave the cursor open.
            cursor.close();
        }
    }

    /**
     * Returns false only when the remote check fails or reports false, otherwise true whether or
     * not rows change. Example: contacts 5 and 9 store raw numbers a1 and a2 that both normalize
     * to N, and N is reported registered. The table holds rows (5, a1) and (7, b), with b not
     * registered. Row 7 is deleted, (5, a1) is kept as already marked, and (9, a2) is inserted.
     */
    private boolean applyChanges() {
        // Load a list of numbers that belong to 1+ contacts
        final Map<String, Set<Pair<Long, String>>> contactPhones = loadContactPhones();
        boolean changes = true;

        // Check for changes
        final Set<String> registeredPhoneNumbers = new HashSet<>();
        // The requester fills registeredPhoneNumbers, whose entries are then looked up as
        // normalized keys of contactPhones.
        if (fetchRemote(contactPhones.keySet(), registeredPhoneNumbers)) {

            final ContentResolver resolver = context.getContentResolver();

            // Query the registered users database
            final Cursor cursor = RegisteredUsersTable.queryAll(resolver);
            final Set<Pair<Long, String>> contactsAlreadyMarked = new HashSet<>();
            final Map<Long, Pair<Long, String>> contactsToRemove = new HashMap<>();
            try {
                final int recordIdColumn = cursor.getColumnIndex("_id");
                final int contactIdColumn = cursor.getColumnIndex("contact_id");
                final int phoneNumberColumn = cursor.getColumnIndex("phone_number");
                while (cursor.moveToNext()) {

                    // Get values
                    final long recordId = cursor.getLong(recordIdColumn);
                    final long registeredUserId = cursor.getLong(contactIdColumn);
                    final String registeredPhoneNumber = cursor.getString(phoneNumberColumn);
                    // Rows are matched to registered numbers by normalized form, but to contact
                    // pairs by the raw stored number. This mirrors the pairs built in
                    // loadContactPhones.
                    final String registeredPhoneNumberNormalized = PhoneNormalizer.normalizeNumber(registeredPhoneNumber);

                    // If the number is not marked as registered
                    if (!registeredPhoneNumbers.contains(registeredPhoneNumberNormalized)) {
                        // Removal pairs carry the normalized number, while the pairs passed to
                        // insertAll carry the raw stored number.
                        contactsToRemove.put(recordId, Pair.of(registeredUserId, registeredPhoneNumberNormalized));
                    }

                    // If the number is marked as registered but the contactId/phone combo is not found
                    if (registeredPhoneNumbers.contains(registeredPhoneNumberNormalized)) {
                        if (!contactPhones.get(registeredPhoneNumberNormalized).contains(Pair.of(registeredUserId, registeredPhoneNumber))) {
                            // A registered number whose row names a contact that no longer holds
                            // that exact raw number is removed as well.
                            contactsToRemove.put(recordId, Pair.of(registeredUserId, registeredPhoneNumberNormalized));
                        }
                    }

                    // Not removing this record, so add it to the list of "already marked as registered"
                    if (!contactsToRemove.keySet().contains(recordId)) {
                        // Kept rows are recorded by raw number so they compare equal to the pairs
                        // built in loadContactPhones.
                        contactsAlreadyMarked.add(Pair.of(registeredUserId, registeredPhoneNumber));
                    }
                }
            } finally {
                cursor.close();
            }

            // Add all numbers in the registered numbers set that aren't in the contactsAlreadyMarked collection
            final List<Pair<Long, String>> contactsToAdd = new ArrayList<>();
            for (final String registeredNumber : registeredPhoneNumbers) {
                // Same rule as above: each registered number must be a key of contactPhones.
                final Set<Pair<Long, String>> phoneInfo = contactPhones.get(registeredNumber);
                // Every contact sharing a registered number gets a row, so one number can yield
                // several insertions.
                for (final Pair<Long, String> phone : phoneInfo) {
                    if (!contactsAlreadyMarked.contains(phone)) {
                        contactsToAdd.add(phone);
                    }
                }
            }

            // Apply the updates to the database
            RegisteredUsersTable.deleteAll(resolver, contactsToRemove.keySet());
            RegisteredUsersTable.insertAll(resolver, contactsToAdd);

            // Update the sync store
            store.updateRecords(contactsToRemove.values(), contactsToAdd);

        } else {
            changes = false;
        }

        return changes;
    }

    /**
     * Builds a map from normalized number to a set of (contact id, raw number) pairs. Contacts
     * whose numbers normalize alike land in one set, and a repeated contact/number pair collapses
     * in the HashSet.
     */
    private Map<String, Set<Pair<Long, String>>> loadContactPhones() {
        final ContentResolver resolver = context.getContentResolver();
        final Cursor allContactsWithPhones = ContactQuery.ContactQueries.queryAllContacts(resolver);
        final Map<String, Set<Pair<Long, String>>> contactPhones = new HashMap<>();
        try {
            // Reads the contact id from column 1 and the raw number from column 2 of the
            // ContactQuery cursor.
            while (allContactsWithPhones.moveToNext()) {

                // Get values
                final long contactId = allContactsWithPhones.getLong(1);
                final String phoneNumber = allContactsWithPhones.getString(2);

                // Normalize the phone number
                final String normalPhoneNumber = PhoneNormalizer.normalizeNumber(phoneNumber);

                // Add them to our map
                Set<Pair<Long, String>> contactInfo = contactPhones.get(normalPhoneNumber);
                if (contactInfo == null) {
                    contactInfo = new HashSet<>();
                    contactPhones.put(normalPhoneNumber, contactInfo);
                }
                contactInfo.add(Pair.of(contactId, phoneNumber));
            }
        } finally {
            allContactsWithPhones.close();
        }
        return contactPhones;
    }

    /**
     * Returns the requester's result, or false after logging a warning when it throws IOException;
     * applyChanges treats false as no changes.
     */
    private static boolean fetchRemote(final Set<String> numbers, final Set<String> result) {
        try {
            return RegisteredUsersRequester.checkRegisteredUsers(numbers, result);
        } catch (IOException e) {
            LOG.logWarning(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs loadContacts once off the main thread; init does not check syncing, so only dbLock
     * keeps it apart from a sync run.
     */
    private final class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected final Void doInBackground(Void ... params) {
            return loadInBackground(params);
        }

        private Void loadInBackground(Void ... params) {
            synchronized (dbLock) {
                loadContacts();
            }
            return null;
        }
    }

    private final class SyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected final Void doInBackground(Void ... params) {
            return syncInBackground(params);
        }

        /**
         * Listeners hear onStarted before the lock is taken, so they may wait while an InitTask
         * still holds dbLock; onFinished follows once applyChanges returns.
         */
        private Void syncInBackground(Void ... params) {
            notifySyncStarted();

            boolean updatesFound;
            synchronized (dbLock) {
                updatesFound = applyChanges();
            }

            notifySyncFinished(updatesFound);
            return null;
        }
    }
}
