/*
 * Static helpers over a content provider. They read all rows sorted by contact id, delete rows one
 * id at a time, and insert contact-id and phone-number pairs one row per call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provides access to the registered_users content.  Each row holds a user's contact id and
 * phone number.
 */
public final class RegisteredUsersTable
{
    public static final class Columns
    {
        private static String _ID = "_id";
        private static String CONTACT_ID = "contact_id";
        private static String PHONE_NUMBER = "phone_number";

        private Columns() { }
    }

    private static final String TAG = "RegisteredUsers";
    private static String AUTHORITY = "com.raltenex.registered_users";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static Cursor queryAll(ContentResolver resolver)
    {
        final String[] columns = new String[] { RegisteredUsersTable.Columns._ID, RegisteredUsersTable.Columns.CONTACT_ID, RegisteredUsersTable.Columns.PHONE_NUMBER };
        final String sort = RegisteredUsersTable.Columns.CONTACT_ID;

        // No selection is given, so every row is returned; the caller must close the cursor.
        return resolver.query(CONTENT_URI, columns, null, null, sort);
    }

    public static void deleteAll(ContentResolver resolver, Iterable<Long> itemIds)
    {
        for (Long itemId : itemIds)
        {
            // One delete call per id, addressed as the content URI followed by "#" and the id.
            final Uri uri = Uri.parse(CONTENT_URI + "#" + itemId);
            resolver.delete(uri, null, null);
        }
    }

    public static void insertAll(ContentResolver resolver, Iterable<Pair<Long,String>> values)
    {
        for (Pair<Long,String> item : values)
        {
            ContentValues cv = new ContentValues();
            // The pair's first value is the contact id and its second is the phone number.
            cv.put(Columns.CONTACT_ID, item.first);
            cv.put(Columns.PHONE_NUMBER, item.second);
            resolver.insert(CONTENT_URI, cv);
        }
    }
}
