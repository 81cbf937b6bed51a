// Stand-in for the phone's contacts provider (authority com.android.contacts), for local runs and
// tests under Robolectric, which has none: not Android's ContactsProvider2. An in-memory SQLite
// database holds contacts, raw contacts (one contact each, no aggregation) and data rows, and serves
// the ContactsContract URIs the app reads: contacts (by id, lookup key, name filter, and a
// contact's data), raw_contacts, data (data/phones for phone rows) and phone_lookup, which matches
// numbers as PhoneNumberUtils.compare does. It takes inserts of raw contacts and data rows (alone
// or in a batch, as a contacts app saves a contact) and updates of data and contacts rows, and
// tells observers of each changed contact, raw contact and data row. A contact's display_name is
// its name row's, has_phone_number whether it has a phone row, and its lookup key "0r" + its raw
// contact's id. The nested shadow lists the provider on the phone, so Robolectric starts a fresh,
// empty one for each test's app (and the runner's) on first use. addContact() saves a contact.
package stubs;

import android.app.ApplicationPackageManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PhoneContacts extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_DATA = 3, LOOKUP = 4, LOOKUP_ID = 5, FILTER = 6,
            RAW_CONTACTS = 7, RAW_CONTACT = 8, RAW_CONTACT_DATA = 9, DATA = 10, DATA_ROW = 11, PHONES = 12,
            PHONE_LOOKUP = 13;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        URIS.addURI(a, "contacts", CONTACTS);
        URIS.addURI(a, "contacts/#", CONTACT);
        URIS.addURI(a, "contacts/#/data", CONTACT_DATA);
        URIS.addURI(a, "contacts/lookup/*", LOOKUP);
        URIS.addURI(a, "contacts/lookup/*/#", LOOKUP_ID);
        URIS.addURI(a, "contacts/filter/*", FILTER);
        URIS.addURI(a, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(a, "raw_contacts/#", RAW_CONTACT);
        URIS.addURI(a, "raw_contacts/#/data", RAW_CONTACT_DATA);
        URIS.addURI(a, "data", DATA);
        URIS.addURI(a, "data/phones", PHONES);
        URIS.addURI(a, "data/#", DATA_ROW);
        URIS.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    /** The latest provider's database, kept open until the next one starts (a test's app ends unclosed). */
    private static SQLiteDatabase latest;
    private SQLiteDatabase db;
    /** The URIs changed by a batch still running, told once it ends; null outside a batch. */
    private Set<Uri> changed;

    /**
     * Saves a contact with the name and phone numbers (mobile) in one batch, as the phone's
     * contacts app does: one raw contact, its name row and a phone row per number.
     * Returns the contact's id.
     */
    public static long addContact(String name, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        ContentProviderResult[] results = RuntimeEnvironment.getApplication().getContentResolver()
                .applyBatch(ContactsContract.AUTHORITY, batch);
        try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver()
                .query(results[0].uri, new String[]{RawContacts.CONTACT_ID}, null, null, null)) {
            raw.moveToFirst();
            return raw.getLong(0);
        }
    }

    @Override
    public boolean onCreate() {
        if (latest != null) {
            latest.close();
        }
        db = latest = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER, photo_id INTEGER,"
                + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
                + " contact_presence INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT,"
                + " data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)");
        String ofContact = " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = ";
        // A contact's display_name here comes only from its first name row, so it is null without
        // one, while Android's contacts provider falls back to other rows such as an email address
        // or phone number.
        db.execSQL("CREATE VIEW view_contacts AS SELECT c.*,"
                + " (SELECT d.data1" + ofContact + "'" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1) AS display_name,"
                + " EXISTS (SELECT 1" + ofContact + "'" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts c");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, c.display_name, c.starred"
                + " FROM raw_contacts r JOIN view_contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_name, r.account_type, c.display_name,"
                + " c.lookup, c.photo_id, c.starred, c.times_contacted, c.custom_ringtone, c.send_to_voicemail,"
                + " c.in_visible_group, c.has_phone_number, c.contact_presence"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, lookup, photo_id, starred,"
                + " times_contacted, custom_ringtone, send_to_voicemail, in_visible_group, has_phone_number,"
                + " data1 AS number, data2 AS type, data3 AS label, _id AS data_id"
                + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> segments = uri.getPathSegments();
        switch (URIS.match(uri)) {
        case CONTACTS:
            return select("view_contacts", null, projection, selection, args, order, Contacts.CONTENT_URI);
        case CONTACT:
            return select("view_contacts", "_id = ?", projection, selection, args, order, Contacts.CONTENT_URI, segments.get(1));
        case LOOKUP:
        case LOOKUP_ID:
            return select("view_contacts", "lookup = ?", projection, selection, args, order, Contacts.CONTENT_URI, segments.get(2));
        case FILTER:
            return select("view_contacts", "display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%'",
                    projection, selection, args, order, Contacts.CONTENT_URI, segments.get(2), segments.get(2));
        case CONTACT_DATA:
            return select("view_data", "contact_id = ?", projection, selection, args, order, Data.CONTENT_URI, segments.get(1));
        case RAW_CONTACTS:
            return select("view_raw_contacts", null, projection, selection, args, order, RawContacts.CONTENT_URI);
        case RAW_CONTACT:
            return select("view_raw_contacts", "_id = ?", projection, selection, args, order, RawContacts.CONTENT_URI, segments.get(1));
        case RAW_CONTACT_DATA:
            return select("view_data", "raw_contact_id = ?", projection, selection, args, order, Data.CONTENT_URI, segments.get(1));
        case DATA:
            return select("view_data", null, projection, selection, args, order, Data.CONTENT_URI);
        case DATA_ROW:
            return select("view_data", "_id = ?", projection, selection, args, order, Data.CONTENT_URI, segments.get(1));
        case PHONES:
            return select("view_data", "mimetype = ?", projection, selection, args, order, Data.CONTENT_URI, Phone.CONTENT_ITEM_TYPE);
        case PHONE_LOOKUP:
            return lookUpNumber(segments.get(1), projection, selection, args, order);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The phone rows whose number is the same as the given one by PhoneNumberUtils.compare, with their contact. */
    private Cursor lookUpNumber(String number, String[] projection, String selection, String[] args, String order) {
        List<String> ids = new ArrayList<>();
        try (Cursor phones = db.query("view_phone_lookup", new String[]{"data_id", "number"}, null, null, null, null, null)) {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                    ids.add(phones.getString(0));
                }
            }
        }
        String in = "data_id IN (" + String.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")";
        return select("view_phone_lookup", in, projection, selection, args, order, Data.CONTENT_URI, ids.toArray(new String[0]));
    }

    /** Rows of the view matching both the URI's condition (with its values) and the caller's selection. */
    private Cursor select(String view, String where, String[] projection, String selection, String[] args, String order,
                          Uri notify, String... whereArgs) {
        List<String> all = new ArrayList<>(Arrays.asList(whereArgs));
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        String condition = where == null ? selection
                : selection == null || selection.isEmpty() ? where : "(" + where + ") AND (" + selection + ")";
        Cursor cursor = db.query(view, projection, condition, all.toArray(new String[0]), null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), notify);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
        case RAW_CONTACTS: {
            long contactId = db.insertOrThrow("contacts", Contacts.LOOKUP_KEY, new ContentValues());
            ContentValues row = new ContentValues(values);
            row.put(RawContacts.CONTACT_ID, contactId);
            long rawId = db.insertOrThrow("raw_contacts", null, row);
            ContentValues key = new ContentValues();
            key.put(Contacts.LOOKUP_KEY, "0r" + rawId);
            db.update("contacts", key, "_id = ?", new String[]{String.valueOf(contactId)});
            changed(contactId, rawId, null);
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
        }
        case DATA:
        case PHONES: {
            ContentValues row = new ContentValues(values);
            if (URIS.match(uri) == PHONES) {
                row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            }
            long dataId = db.insertOrThrow("data", null, row);
            Uri inserted = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
            changedRow(inserted);
            return inserted;
        }
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Nothing that a job runs updates the phone's contacts. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates always throw here, while Android's contacts provider updates rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    /** Applies the batch as one change: in one transaction, telling observers once at its end. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        changed = new LinkedHashSet<>();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            Set<Uri> uris = changed;
            changed = null;
            for (Uri uri : uris) {
                notifyChange(uri);
            }
        }
    }

    /** Tells of a change to the data row, its raw contact and its contact. */
    private void changedRow(Uri dataUri) {
        try (Cursor row = db.query("view_data", new String[]{"contact_id", "raw_contact_id"}, "_id = ?",
                new String[]{dataUri.getLastPathSegment()}, null, null, null)) {
            if (row.moveToFirst()) {
                changed(row.getLong(0), row.getLong(1), dataUri);
            } else {
                changed(null, null, dataUri);
            }
        }
    }

    private void changed(Long contactId, Long rawContactId, Uri dataUri) {
        if (contactId != null) {
            notifyChange(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
        }
        if (rawContactId != null) {
            notifyChange(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
        }
        if (dataUri != null) {
            notifyChange(dataUri);
        }
    }

    private void notifyChange(Uri uri) {
        if (changed != null) {
            changed.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes always throw here, while Android's contacts provider deletes rows or marks raw
        // contacts deleted.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI here, while Android's contacts provider returns a type
        // for each URI it serves.
        return null;
    }

    /** The phone's package manager lists this provider for com.android.contacts. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class OnThePhone extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected ProviderInfo resolveContentProvider(String name, int flags) {
            ProviderInfo info = super.resolveContentProvider(name, flags);
            if (info == null && ContactsContract.AUTHORITY.equals(name)) {
                info = new ProviderInfo();
                info.authority = name;
                info.name = PhoneContacts.class.getName();
                info.packageName = "com.android.providers.contacts";
                info.exported = true;
            }
            return info;
        }
    }
}
