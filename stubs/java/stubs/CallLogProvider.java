// Stand-in for the phone's call log, for local runs and tests under Robolectric: not Android's
// provider. It serves content://call_log/calls from an in-memory SQLite table with the columns the
// app writes, so rows can be inserted, deleted by a where clause and read back.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

public final class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Gives the phone its call log; call once the app is up. */
    public static void install() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER,"
                + " duration INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insert("calls", null, values));
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return db.delete("calls", where, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        return db.query("calls", projection, where, args, null, null, order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return db.update("calls", values, where, args);
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every uri, unlike Android's call log, which answers with the MIME
        // type of its calls.
        return null;
    }
}
