/*
 * Shows one contact as a card whose list rows offer call, phone-action and invite actions. It
 * resolves the contact from the launching URI. onResume calls loadContact, which opens an observed
 * cursor on the contact's data and starts an async raw-contact query. The query callbacks fill the
 * shared entities list under the activity's lock and set dataLoaded; then buildSections sorts data
 * rows into phone, misc and invite sections, Collapser merges duplicates, and ContactDataAdapter
 * draws them. Each phone number is checked against the registered-user store twice: when entries
 * are built, to pick the click action, and when rows are bound, to pick icon and label.
 */
package com.raltenex.contacts.registered.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.android.collect.Lists;
import com.raltenex.R;
import com.raltenex.analytics.GoogleAnalyticsActivity;
import com.raltenex.contacts.registered.model.ContactsSource;
import com.raltenex.contacts.registered.model.EntityIterator;
import com.raltenex.contacts.registered.model.Sources;
import com.raltenex.contacts.registered.util.NotifyingAsyncQueryHandler;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.ContactDataIndex;
import unnamed.ContactObserver;
import unnamed.ContentEntity;
import unnamed.CursorValues;
import unnamed.GroupedListAdapter;
import unnamed.PhoneActionDialog;
import unnamed.PhoneNormalizer;
import unnamed.SyncStore;

public class ViewContactActivity extends GoogleAnalyticsActivity implements DialogInterface.OnClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, NotifyingAsyncQueryHandler.AsyncQueryListener {
    /**
     * Extra key for the normalized phone number that an unregistered number's click intent carries
     * and that onCreateDialog reads back from the current intent.
     */
    private static String PHONE_NUMBER_EXTRA = "PHONE_NUMBER";
    private static final int PHONE_NUMBER_ID = 1;
    private static final String TAG = "ViewContact";
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Token passed to startQuery and matched in onQueryComplete to recognise the raw-contact query
     * result.
     */
    private static final int TOKEN_ENTITIES = 0;
    private SyncStore registry;
    private AppSettings preferences;
    private Uri contactUri;
    private ListView listView;
    private ContactDataAdapter dataAdapter;
    private ContentResolver contentResolver;
    private LayoutInflater mInflater;
    private Cursor mCursor;
    private boolean isRaltenexUser;
    private boolean isReady;
    /**
     * Incremented for each phone row that has data; onKeyDown uses a non-zero value to allow
     * calling the whole contact when no row is selected.
     */
    private int phoneActionCount = 0;
    /**
     * Counts entities whose account source is read-only; unregisteredCount counts the rest, and
     * their raw contact ids go to unregisteredRawIds.
     */
    private int registeredCount;
    private int unregisteredCount;
    private ArrayList<Long> rawContactIds = new ArrayList<Long>();
    private ArrayList<DataEntry> phoneEntries = new ArrayList<DataEntry>();
    private ArrayList<DataEntry> miscEntries = new ArrayList<DataEntry>();
    private ArrayList<DataEntry> inviteEntries = new ArrayList<DataEntry>();
    /**
     * Holds the three entry lists in display order and is the list the adapter and
     * GroupedListAdapter.getItemAt index into, so the inner lists are cleared and refilled, never
     * replaced.
     */
    private ArrayList<ArrayList<DataEntry>> sections = new ArrayList<ArrayList<DataEntry>>();
    private ArrayList<Long> unregisteredRawIds = new ArrayList<Long>();
    private ContactHeaderWidget headerWidget;
    private static final int DIALOG_PHONE_ACTION = 10;
    private static int MAX_ENTRY_COUNT = 3;
    private NotifyingAsyncQueryHandler queryHandler;
    /**
     * Cleared by loadContact and set once a query result has filled entities; refreshIfLoaded
     * builds rows only while it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Entity list shared by readEntities, onPostExecute and buildSections; its reference is
     * compared in onPostExecute to detect a newer load.
     */
    private ArrayList<ContentEntity> entities = Lists.newArrayList();

    /**
     * Static accessors give code outside this class access to the private cursor and to
     * loadContact.
     */
    public static Cursor getCursor(ViewContactActivity vca){
        return vca.mCursor;
    }
    public static void reload(ViewContactActivity vca){
        vca.loadContact();
    }

    /**
     * Registered on each cursor opened by loadContact and unregistered in closeCursor, so it is
     * attached only while a cursor is open.
     */
    private ContentObserver cursorObserver = new ContactObserver(this, new Handler());

    @Override
    public void onClick(DialogInterface _ignored, int buttonClicked) {
        // Any button reported to this listener closes the data cursor and ends the activity.
        closeCursor();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registry = AppComponents.getInstance().getRegisteredUsers();
        preferences = AppSettings.getInstance();
        final Intent intent = getIntent();
        // The launching intent must carry a data URI, since its authority is read without a null
        // check.
        Uri data = intent.getData();
        final String authority = data.getAuthority();
        // A contacts-provider URI is used as is; a URI with the "contacts" authority is taken as a
        // raw contact id and mapped to that raw contact's contact lookup URI. Any other authority
        // leaves contactUri null, and loadContact then shows the invalid-contact toast and
        // finishes.
        if (ContactsContract.AUTHORITY.equals(authority)) {
            contactUri = data;
        } else if ("contacts".equals(authority)) {
            final long rawContactId = ContentUris.parseId(data);
            contactUri = RawContacts.getContactLookupUri(getContentResolver(),
                    ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
        }
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.contact_card_layout);
        headerWidget = (ContactHeaderWidget) findViewById(R.id.contact_header_widget);
        headerWidget.setExcludeMimes(new String[] {
            Contacts.CONTENT_ITEM_TYPE
        });
        // The registered-user status is read once here, from the contact id resolved through the
        // provider; it sets the header presence and later decides whether emails become invite
        // rows.
        isRaltenexUser = registry.isRegisteredContact(getContactId());
        if (isRaltenexUser) {
            headerWidget.setPresence(R.drawable.ic_voxtrotter);
        } else {
            headerWidget.clearPresence();
        }
        queryHandler = new NotifyingAsyncQueryHandler(this, this);
        ScrollView emptyView = (ScrollView) findViewById(android.R.id.empty);
        listView = (ListView) findViewById(R.id.contact_data);
        listView.setOnCreateContextMenuListener(this);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        contentResolver = getContentResolver();
        // The add order fixes the section order in the list: phone numbers first, then misc, then
        // invite rows.
        sections.add(phoneEntries);
        sections.add(miscEntries);
        sections.add(inviteEntries);
        isReady = true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PHONE_ACTION:
                // The number comes from whatever intent is current, which onNewIntent replaces
                // before asking for the dialog.
                String phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_EXTRA);
                return new PhoneActionDialog(this, phoneNumber);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that onCreateDialog reads its PHONE_NUMBER extra; the
        // dialog of an earlier number is dropped, so that it is built again for this one.
        setIntent(intent);
        removeDialog(DIALOG_PHONE_ACTION);
        showDialog(DIALOG_PHONE_ACTION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackView("/contacts/contact");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from the provider, because onPause closes the cursor.
        loadContact();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCursor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCursor();
    }

    @Override
    public final void onEntityQueryComplete(int token, Object cookie, EntityIterator iterator) {
        try {
            // The entities are read and the rows rebuilt before the iterator is closed; the
            // finally block closes it even when reading or rebuilding throws.
            readEntities(iterator);
            refreshIfLoaded();
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, final Cursor cursor) {
        switch (token) {
            case TOKEN_ENTITIES:
                // Snapshot of the current list reference, compared in onPostExecute to tell
                // whether another load has already installed its own list.
                final ArrayList<ContentEntity> previousEntities = entities;

                AsyncTask<Void, Void, ArrayList<ContentEntity>> task = new AsyncTask<Void, Void, ArrayList<ContentEntity>>() {
                    @Override
                    protected final ArrayList<ContentEntity> doInBackground(Void... voids) {
                        // Runs off the main thread: all entities are read from the cursor into a
                        // fresh list, and the iterator is closed even if reading fails.
                        final ArrayList<ContentEntity> result = new ArrayList<ContentEntity>(cursor.getCount());
                        final EntityIterator iterator = CursorValues.getEntityIterator(ViewContactActivity.this, cursor);
                        try {
                            while (iterator.hasNext()) {
                                final ContentEntity entity = iterator.getEntity();
                                result.add(entity);
                            }
                        } finally {
                            iterator.close();
                        }
                        return result;
                    }

                    @Override
                    protected final void onPostExecute(ArrayList<ContentEntity> result) {
                        if (result == null) {
                            return;
                        }
                        // Uses the activity's monitor, the same lock as the synchronized
                        // readEntities and loadContact. Example: queries A and B both capture list
                        // L0; if B's task finishes first it installs its list, so A then sees
                        // entities different from L0 and drops its result.
                        synchronized (ViewContactActivity.this) {
                            if (entities != previousEntities) {
                                return; // another load already replaced the entity list
                            }
                            entities = result;
                            // Rebuilding runs outside the lock, after the new list and flag are in
                            // place.
                            dataLoaded = true;
                        }
                        refreshIfLoaded();
                    }
                };
                task.execute();
                break;
        }
    }

    private long getContactId() {
        // Returns -1 when contactUri is null or the provider no longer resolves it; callers such
        // as onKeyDown only act on ids above zero.
        long contactId = -1;
        if (contactUri != null) {
            final Uri contactLookupUri = Contacts.lookupContact(getContentResolver(), contactUri);
            if (contactLookupUri != null) {
                contactId = ContentUris.parseId(contactLookupUri);
            }
        }
        return contactId;
    }

    private synchronized void readEntities(EntityIterator iterator) {
        // The list is cleared and refilled in place, keeping its reference; unlike onPostExecute
        // this does not trip the reference check there.
        entities.clear();
        while (iterator.hasNext()) {
            final ContentEntity entity = iterator.getEntity();
            entities.add(entity);
        }
        dataLoaded = true;
    }

    private synchronized void loadContact() {
        // Closing first means repeated loads, from onResume, setSuperPrimary or the static reload,
        // leave at most one open cursor and observer.
        closeCursor();
        Uri entityUri = null;
        if (contactUri != null) {
            // The lookup URI is refreshed so a contact whose lookup key or id has changed can
            // still be found; if either step yields null the activity cannot show anything.
            contactUri = Contacts.getLookupUri(getContentResolver(), contactUri);
            if (contactUri != null) {
                entityUri = Contacts.lookupContact(getContentResolver(), contactUri);
            }
        }
        if (entityUri == null) {
            Toast.makeText(this, R.string.invalidContactMessage, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "invalid contact uri: " + contactUri);
            finish();
        } else {
            final Uri dataUri = Uri.withAppendedPath(entityUri, Contacts.Data.CONTENT_DIRECTORY);
            // This cursor only projects the display name; it serves as the object the content
            // observer is registered on.
            mCursor = contentResolver
                    .query(dataUri, new String[] {
                        Contacts.DISPLAY_NAME
                    }, null, null, null);
            mCursor.registerContentObserver(cursorObserver);
            // The id parsed from the resolved contact URI; it is used as the contact id in the
            // raw-contact selection, e.g. a URI ending in /42 selects contact_id=42.
            final long rawContactId = ContentUris.parseId(entityUri);
            // Reset before the query starts, so a refresh before the new result arrives builds
            // nothing.
            dataLoaded = false;
            queryHandler.startQuery(TOKEN_ENTITIES, null, RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + "=" + rawContactId, null,
                    null);
            // The header is bound to the refreshed lookup URI, not the original launch URI.
            headerWidget.bindFromContactUri(contactUri);
        }
    }

    private void closeCursor() {
        if (mCursor != null) {
            // The observer is detached before closing, and the field is nulled so later calls do
            // nothing; this is why closeCursor can run from onPause, onDestroy, onClick and
            // loadContact in any order.
            mCursor.unregisterContentObserver(cursorObserver);
            mCursor.close();
            mCursor = null;
        }
    }

    private void refreshIfLoaded() {
        if (dataLoaded) {
            rebuildSections();
        }
    }

    private void rebuildSections() {
        // Sections are filled first, then duplicates within each section are merged by Collapser
        // through DataEntry's Collapsible methods. The adapter is created on the first rebuild and
        // only given the same section lists on later ones.
        buildSections();
        Collapser.collapseList(phoneEntries);
        Collapser.collapseList(miscEntries);
        Collapser.collapseList(inviteEntries);
        if (dataAdapter == null) {
            dataAdapter = new ContactDataAdapter(this, sections);
            listView.setAdapter(dataAdapter);
        } else {
            dataAdapter.setGroups(sections, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.view_contacts_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The title offers the opposite of the current "intercept" setting: with the flag false
        // the menu offers to enable it, with it true to disable it.
        int stringResource = !preferences.getBoolean("intercept") ? R.string.enable_raltenex :
                R.string.disable_raltenex;
        menu.findItem(R.id.menu_switch_raltenex_state).setTitle(stringResource);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_switch_raltenex_state:
                handled = true;
                boolean isRaltenexEnabled = preferences.getBoolean("intercept");
                // Inverts the stored flag, then broadcasts a state-change intent limited to this
                // app's package by setPackage.
                preferences.setBoolean("intercept", !isRaltenexEnabled);
                sendBroadcast(new Intent("com.raltenex.client.STATE_CHANGE").setPackage(getPackageName()));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean status;
        switch (item.getItemId()) {
            // Item id 3 sets the row as super primary; if no row can be found for the item, the
            // case falls through to the superclass handler.
            case 3:
                if (setSuperPrimary(item)) {
                    status = true;
                    break;
                }
                // fall through
            default:
                status = super.onContextItemSelected(item);
                break;
        }
        return status;
    }

    /**
     * Set the currently-selected item as the "super primary" of its kind.
     * Normally called as a menu selection.
     */
    private boolean setSuperPrimary(final MenuItem item) {
        boolean status;
        // A null entry, from a non-list menuInfo, means nothing is updated and false is returned.
        final DataEntry entry = getEntryForMenuItem(item);
        if (entry == null) {
            status = false;
        } else {
            final ContentValues values = new ContentValues(1);
            values.put(Data.IS_SUPER_PRIMARY, 1);
            // Marks the data row with the entry's id as super primary, then reloads so the new
            // flags are read back from the provider.
            getContentResolver().update(ContentUris.withAppendedId(Data.CONTENT_URI, entry.id), values, null, null);
            loadContact();
            status = true;
        }
        return status;
    }

    private DataEntry getEntryForMenuItem(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info;
        try {
            // A menuInfo of another type is logged and gives null instead of throwing.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return null;
        }
        // Maps the flat list position onto the three section lists to find the entry.
        return GroupedListAdapter.getItemAt(sections, info.position, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                /**
                 * If a call is already in progress, defer to the superclass;
                 * otherwise place the call from here
                 */
                boolean isCallActive = false;
                try {

                    // Looks up the telephony service; if it is absent or the call fails, the line
                    // counts as idle.
                    final ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
                    if (phone != null) {
                        isCallActive = phone.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                    }
                } catch (RemoteException e) {
                    // treated as idle
                }

                // With no active call the key is always consumed here, even if no row is selected
                // and there is no phone number to call.
                if (!isCallActive) {
                    final int selectedItemPosition = listView.getSelectedItemPosition();
                    if (selectedItemPosition != AdapterView.INVALID_POSITION) {

                        final DataEntry entry = GroupedListAdapter.getItemAt(sections, selectedItemPosition, false);
                        /**
                         * If the selection is a normal phone number-phone
                         * action, fire off a phone call
                         */

                        if (entry != null && entry.intent != null
                                && Intent.ACTION_CALL.equals(entry.intent.getAction())) {
                            // Only a selected row whose action intent is ACTION_CALL, set for
                            // phone numbers in buildSections, places a call.
                            startActivity(entry.intent);

                        }
                    } else if (phoneActionCount != 0) {
                        /**
                         * If there is no selection but at least one phone
                         * number, call the contact
                         */

                        long contactId = getContactId();
                        if (contactId > 0) {
                            // With no selection, the call targets the contact URI and not a
                            // specific number.
                            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }
                    }

                    status = true;
                } else {
                    status = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                status = super.onKeyDown(keyCode, event);
                break;
        }

        return status;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Uses the row's click intent, not its call intent: a direct call for registered numbers,
        // the phone-action intent for other numbers, or the invite email.
        DataEntry entry = GroupedListAdapter.getItemAt(sections, position, false);
        if (entry != null) {
            Intent intent = entry.clickIntent;
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing handler is only logged; the click is otherwise ignored.
                    Log.e(TAG, "No activity found for intent: " + intent);
                }

            }
        }
    }

    /**
     * Build up the entries to be displayed.
     */
    private void buildSections() {
        // The lists, raw ids and counters are reset on each build, because refreshIfLoaded runs
        // after every completed query.
        for (int i = 0, size = sections.size(); i < size; i++) {
            sections.get(i).clear();
        }
        rawContactIds.clear();
        registeredCount = 0;
        unregisteredCount = 0;
        unregisteredRawIds.clear();
        final Sources sources = Sources.getInstance(this);
        // With a null contactUri the sections stay empty.
        if (contactUri != null) {
            for (ContentEntity entity : entities) {
                final ContentValues entityValues = entity.getEntityValues();
                final String accountType = entityValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final long rawContactId = entityValues.getAsLong(RawContacts._ID);
                // An id is recorded once even if the same raw contact appears in several entities.
                if (!rawContactIds.contains(rawContactId)) {
                    rawContactIds.add(rawContactId);
                }
                // Entities from a read-only source count as registered; all others, including
                // those with no known source, are counted and their raw ids kept as unregistered.
                ContactsSource accountSource = sources.getSource(accountType, 1);
                if (accountSource != null && accountSource.readOnly) {
                    registeredCount++;
                } else {
                    unregisteredCount++;
                    unregisteredRawIds.add(rawContactId);
                }
                for (ContentEntity.Operation data : entity.getBatch()) {
                    final ContentValues values = data.values;
                    // The raw contact id is written into each data row's values before the entry
                    // is built.
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    final long dataId = values.getAsLong(Data._ID);
                    final String mimeType = values.getAsString(Data.MIMETYPE);
                    // Rows with no mimetype or no known kind for this account type are skipped
                    // entirely, so they never appear in any section.
                    if (mimeType == null) {
                        // Not a valid data type
                        continue;
                    }
                    final ContactsSource.DataKind kind = sources.getKind(accountType, mimeType, this, 2);
                    if (kind == null) {
                        // Not a valid data type
                        continue;
                    }
                    final DataEntry entry = DataEntry.create(this, mimeType, kind, rawContactId, dataId, values);
                    // Only rows with non-empty summary data become phone or invite rows; getData
                    // returns null when the kind has no summary inflater.
                    boolean hasData = !TextUtils.isEmpty(entry.data);
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                        phoneActionCount++;
                        final String formattedNumber = entry.data;
                        // The call intent dials the number as its summary data gives it; the
                        // normalized form is used only for the registry check and the extra.
                        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", formattedNumber, null));
                        entry.intent = intent;
                        final String normalizedNumber = PhoneNormalizer.normalizeNumber(formattedNumber);
                        boolean isRegisteredPhoneNumber = registry.isRegisteredNumber(normalizedNumber);
                        if (!isRegisteredPhoneNumber) {
                            // A number not in the registry gets a click intent back into this
                            // activity carrying its normalized form; when that intent reaches
                            // onNewIntent it opens the phone-action dialog.
                            Intent disambigIntent = new Intent(this, ViewContactActivity.class).putExtra(PHONE_NUMBER_EXTRA,
                                    normalizedNumber);
                            entry.clickIntent = disambigIntent;
                        } else {
                            entry.clickIntent = intent;
                        }
                        phoneEntries.add(entry);
                        // Use the kind's title for mobile numbers, or for all once the activity is ready
                        if (entry.type == Phone.TYPE_MOBILE || isReady) {
                            if (kind.titleRes > 0) {
                                entry.sortOrder = kind.titleRes;
                            }
                        }
                    } else if (!isRaltenexUser && Email.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", entry.data, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_email_body));
                        entry.clickIntent = emailIntent;
                        inviteEntries.add(entry);
                    }
                }
            }
        }
    }

    /**
     * Build a summary label for the given {@link ContactsSource.DataKind} and the current
     * values. If there isn't an associated label, return null.
     */
    static String getLabel(ContactsSource.DataKind kind, ContentValues values, boolean lowerCase, Context context) {
        String label = null;
        if (kind.viewInflater == null) {
            return label;
        }
        final CharSequence inflated = kind.viewInflater.inflateFromValues(context, values);
        // With lowerCase set, the label is lower-cased. A missing viewInflater or a null
        // inflation gives a null label.
        label = (inflated == null) ? null : (lowerCase) ? inflated.toString().toLowerCase() : inflated.toString();
        return label;
    }

    /**
     * Builds the row's displayed value from the kind's summary inflater; a missing inflater or a
     * null inflation gives null.
     */
    static String getData(ContactsSource.DataKind kind, ContentValues values, Context context) {
        String data = null;
        if (kind.summaryInflater == null) {
            return data;
        }
        final CharSequence inflated = kind.summaryInflater.inflateFromValues(context, values);
        data = (inflated == null) ? null : inflated.toString();
        return data;
    }

    /**
     * One displayable data row. Collapser merges two entries when shouldCollapseWith holds, by
     * calling collapseWith, which keeps the better-ranked label and records the merged row's id.
     * Both methods cast their argument, so they accept only DataEntry instances.
     */
    static final class DataEntry extends GroupedListAdapter.Item implements Collapser.Collapsible {

        private Context context = null;
        private String iconPackage = null;
        public int iconRes = -1;
        public boolean isPrimary = false;
        public int sortOrder = -1;
        public Intent intent;
        public Intent clickIntent = null;
        public int labelMaxLines = 1;
        private ArrayList<Long> collapsedIds = new ArrayList<Long>();
        private int collapsedCount = 0;
        /**
         * collapsedIds and collapsedCount grow by one for each entry merged into this one.
         */
        private int presence = -1;
        public CharSequence footerText = null;

        @Override
        public final boolean collapseWith(Object entry) {
            return mergeFrom((DataEntry) entry);
        }

        @Override
        public final boolean shouldCollapseWith(Object entry) {
            return matchesEntry((DataEntry) entry);
        }

        private DataEntry() {
        }

        /** The row as text: its label and its value. */
        @Override
        public final String toString() {
            return label + ": " + data;
        }

        public static DataEntry create(Context context, String mimeType, ContactsSource.DataKind kind, long rawContactId, long dataId, ContentValues values) {
            DataEntry entry = new DataEntry();
            entry.context = context;
            // The raw contact id serves as the sort key and the data row id as the entry id, from
            // which the row's Data content URI is built.
            entry.sortKey = rawContactId;
            entry.id = dataId;
            entry.uri = ContentUris.withAppendedId(Data.CONTENT_URI, entry.id);
            entry.mimeType = mimeType;
            entry.label = getLabel(kind, values, false, context);
            entry.data = getData(kind, values, context);
            // kind.summary is used as a column name: when the values hold it, that column's
            // integer becomes the entry type, for example Phone.TYPE_MOBILE for a mobile number.
            if (kind.summary != null && values.containsKey(kind.summary)) {
                entry.type = values.getAsInteger(kind.summary);
            }
            // An icon is set only when kind.iconRes is positive, together with kind.iconPackage as
            // the package. Otherwise iconRes stays at -1.
            if (kind.iconRes > 0) {
                entry.iconPackage = kind.iconPackage;
                entry.iconRes = kind.iconRes;
            }
            return entry;
        }

        private boolean mergeFrom(DataEntry other) {
            boolean merged = false;
            // Nothing changes unless the two entries match by data, mimetype, intent actions and
            // icon.
            if (matchesEntry(other)) {
                final int res = ContactDataIndex.indexOf(mimeType, type);
                final int otherRes = ContactDataIndex.indexOf(other.mimeType, other.type);
                // Prefer the label of the lower-ranked type
                if (res > otherRes) {
                    type = other.type;
                    label = other.label;
                }
                maxLines = Math.max(maxLines, other.maxLines);
                labelMaxLines = Math.max(labelMaxLines, other.labelMaxLines);
                // The merged entry is primary if either source was, and shows as many lines as the
                // larger of the two.
                isPrimary = other.isPrimary || isPrimary;
                // Add id of collapsed entry
                collapsedIds.add(other.id);
                collapsedCount++;
                merged = true;
            }
            return merged;
        }

        private boolean matchesEntry(DataEntry entry) {
            boolean match = false;
            if (entry != null) {
                final String otherData = entry.data;
                // Both phone numbers must be equal ignoring
                // formatting
                if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && Phone.CONTENT_ITEM_TYPE.equals(entry.mimeType)) {
                    if (!PhoneNumberUtils.compare(data, otherData)) {
                        return false;
                    }
                } else if (!equals(data, otherData)) {
                    return false;
                }
                final boolean mimeMatch = equals(mimeType, entry.mimeType);
                // Intents are compared only by action, so two call intents match whatever numbers
                // they carry; the numbers were already compared above.
                final boolean intentMatch = intentsMatch(intent, entry.intent);
                final boolean clickIntentMatch = intentsMatch(clickIntent, entry.clickIntent);
                final boolean iconMatch = iconRes == entry.iconRes;
                match = mimeMatch && intentMatch && clickIntentMatch && iconMatch;

            }
            return match;

        }

        private static boolean equals(Object left, Object right) {
            // Null-safe equality: two nulls are equal, one null is not.
            return (left == right) || (left != null && left.equals(right));
        }

        private boolean intentsMatch(Intent left, Intent right) {
            return (left == right) || (left != null && right != null && equals(left.getAction(), right.getAction()));
        }
    }
    private final class ContactDataAdapter extends GroupedListAdapter implements View.OnClickListener {
        ContactDataAdapter(final Context context, final ArrayList<ArrayList<DataEntry>> sections) {
            super(context, sections, false);
        }

        @Override
        protected final void bindView(final View view, final GroupedListAdapter.Item item) {
            final DataEntry entry = (DataEntry) item;
            bindEntry(view, entry);
        }

        @Override
        public final void onClick(View view) {
            // The secondary action button's tag holds the entry's call intent, set in bindEntry.
            Intent intent = (Intent) view.getTag();
            ViewContactActivity.this.startActivity(intent);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // The entry is resolved through the activity's sections list; a recycled row reuses
            // the ViewHolder kept in its tag, while a new row is inflated, has its views cached
            // and its secondary button wired to this adapter.
            final DataEntry entry = (DataEntry) getItemAt(sections, position, false);
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.list_item_text_icons, parent, false);
                holder = new ViewHolder();
                holder.labelView = (TextView) view.findViewById(android.R.id.text1);
                holder.dataView = (TextView) view.findViewById(android.R.id.text2);
                holder.footerView = (TextView) view.findViewById(R.id.footer);
                holder.presenceIcon = (ImageView) view.findViewById(R.id.presence_icon);
                holder.primaryIcon = (ImageView) view.findViewById(R.id.primary_icon);
                holder.secondaryActionButton = (ImageView) view.findViewById(R.id.secondary_action_button);
                holder.secondaryActionButton.setOnClickListener(this);
                holder.divider = view.findViewById(R.id.divider);
                view.setTag(holder);
            }
            holder.entry = entry;
            bindEntry(view, entry);
            return view;
        }

        @Override
        protected final View newView(int position, ViewGroup parent) {
            // Rows are created in getView, so this path throws if it is reached.
            throw new UnsupportedOperationException();
        }

        private void bindEntry(final View view, final DataEntry entry) {
            mContext.getResources();
            final ViewHolder holder = (ViewHolder) view.getTag();
            final TextView dataView = holder.dataView;
            if (dataView != null) {
                // Phone and sms-address rows show the formatted number, and their label is
                // replaced at bind time: the registry decides between the call-over label with the
                // small registered icon and the tell-about label with the invite icon.
                if (entry.mimeType.equals(Phone.CONTENT_ITEM_TYPE)
                        || entry.mimeType.equals("vnd.android.cursor.item/sms-address")) {
                    final CharSequence phoneEntry = PhoneNumberUtils.formatNumber(entry.data);
                    dataView.setText(phoneEntry);

                    final String normalizedNumber = PhoneNormalizer.normalizeNumber(entry.data);
                    ImageView presenceIcon = holder.presenceIcon;
                    if (registry.isRegisteredNumber(normalizedNumber)) {
                        presenceIcon.setImageResource(R.drawable.ic_voxtrotter_small);
                        entry.label = getString(R.string.call_over_raltenex);
                    } else {
                        presenceIcon.setImageResource(R.drawable.ic_invite_friend);
                        entry.label = getString(R.string.viewcontact_tell_about);
                    }

                    // The secondary button starts the entry's call intent through onClick, and
                    // shows the entry's icon resource.
                    holder.secondaryActionButton.setTag(entry.intent);
                    holder.secondaryActionButton.setImageResource(entry.iconRes);
                    holder.secondaryActionButton.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                } else if (entry.mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    // Email rows show the entry's icon in the presence slot, hide the secondary
                    // button and always use the tell-about label.
                    holder.presenceIcon.setImageResource(entry.iconRes);
                    holder.secondaryActionButton.setVisibility(View.GONE);
                    entry.label = getString(R.string.viewcontact_tell_about);
                    holder.divider.setVisibility(View.INVISIBLE);
                    final CharSequence emailEntry = entry.data;
                    dataView.setText(emailEntry);
                } else {
                    dataView.setText(entry.data);
                }
                setLineLimit(dataView, entry.maxLines);
            }
            if (!TextUtils.isEmpty(entry.footerText)) {
                holder.footerView.setText(entry.footerText);
                holder.footerView.setVisibility(View.VISIBLE);
            } else {
                holder.footerView.setVisibility(View.GONE);
            }
            // The label is set last, so the text chosen in the branches above is the one
            // displayed.
            holder.primaryIcon.setVisibility(entry.isPrimary ? View.VISIBLE : View.GONE);
            final TextView labelView = holder.labelView;
            setLineLimit(labelView, entry.labelMaxLines);
            labelView.setText(entry.label);
        }

        private void setLineLimit(final TextView view, final int maxLines) {
            // One line means a single ellipsized line; any other value, e.g. 3 from a merged
            // entry, allows wrapping up to that many lines without an ellipsis.
            if (maxLines == 1) {
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                view.setSingleLine(false);
                view.setMaxLines(maxLines);
                view.setEllipsize(null);
            }
        }
    }
    /**
     * Cached child views of one row, stored as the row's tag; entry records the DataEntry last
     * bound to that row.
     */
    static final class ViewHolder {
        DataEntry entry;
        public TextView labelView;
        public TextView dataView;
        public ImageView presenceIcon;
        public TextView footerView;
        public ImageView secondaryActionButton;
        public ImageView primaryIcon;
        public View divider;
    }
}
