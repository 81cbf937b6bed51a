/*
 * Exposes the registered_users SQLite table through a content provider under authority
 * com.raltenex.registered_users, with a directory URI for the whole table and a numeric item URI
 * for one row. Queries and MIME types follow the URI match, while insert writes to the table for
 * any URI. delete and update take a row id from the URI fragment or path and bind it as _id=?
 * ahead of the caller's own selection. They notify observers of RegisteredUsersTable.CONTENT_URI
 * only when rows changed.
 */
package com.raltenex.contacts.registered.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.RegisteredUsersDb;
import unnamed.RegisteredUsersTable;

public class RegisteredUsersProvider extends ContentProvider {

    private static String TABLE_NAME = "registered_users";

    private static final int MATCH_DIR = 0;
    private static final int MATCH_ITEM = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.raltenex.registered_users", null, MATCH_DIR);
        // # matches only a numeric segment, so item URIs carry a row id; any other path falls to
        // NO_MATCH.
        URI_MATCHER.addURI("com.raltenex.registered_users", "#", MATCH_ITEM);
    }

    private RegisteredUsersDb dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = RegisteredUsersDb.getInstance(getContext());
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] select, final String where, final String[] whereParams, final String order) {

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                builder.setTables(TABLE_NAME);
                break;
            case MATCH_ITEM:
                builder.setTables(TABLE_NAME);
                // The segment matched #, so only digits reach this clause, which the builder ANDs
                // with the caller's where.
                builder.appendWhere("_id=" +
                        uri.getPathSegments().get(0));
                break;
            default:
                // Unmatched URIs yield a null cursor rather than an exception.
                return null;
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = builder.query(db, select, where, whereParams, null, null, order);
        // Ties the cursor to the requested URI so it is told of changes notified for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        final String type;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                // Gives vnd.android.cursor.dir/com.raltenex.registered_users; the item case uses
                // vnd.android.cursor.item with the same subtype.
                type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "com.raltenex.registered_users";
                break;
            case MATCH_ITEM:
                type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "com.raltenex.registered_users";
                break;
            default:
                type = null;
                break;
        }

        return type;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The URI is not matched here, so any URI inserts into the same table.
        final long rowId = db.insert(TABLE_NAME, null, values);
        final Uri result;
        // SQLiteDatabase.insert returns -1 on failure, which maps to a null URI with no
        // notification.
        if (rowId <= 0) {
            result = null;
        } else {
            notifyContactsChanged();
            result = Uri.parse(RegisteredUsersTable.CONTENT_URI + "/" + rowId);
        }
        return result;
    }

    private void notifyContactsChanged() {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(RegisteredUsersTable.CONTENT_URI, null);
    }

    @Override
    public int delete(final Uri uri, final String where, final String[] whereParams) {
        final int count;
        final String rowSelect;
        switch (URI_MATCHER.match(uri)) {
            // Any delete operation with a valid path to a row is considered
            // an operation for the indicated row only.
            case MATCH_DIR:
            case MATCH_ITEM:
                // The row id comes from the URI fragment, as RegisteredUsersTable.deleteAll builds it,
                // or from an item URI's path; without either the caller's selection alone applies.
                final String rowId = uri.getFragment() != null ? uri.getFragment() : uri.getLastPathSegment();
                // A directory URI with no fragment has no last path segment, so rowId is null and
                // the delete covers whatever where selects, or every row if where is null too.
                rowSelect = rowId != null ? "_id=?" : null;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Example: fragment 12, where contact_id=? and args [5] give _id=? AND
                // contact_id=? with [12, 5]; the row id binds to the first placeholder.
                count = db.delete(TABLE_NAME, andSelection(rowSelect, where), rowId != null ? prependArg(rowId, whereParams) : whereParams);

                if (count > 0) {
                    notifyContactsChanged();
                }

                break;
            default:
                count = 0;
        }

        return count;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String where, final String[] whereParams) {
        final int count;
        final String rowSelect;
        switch (URI_MATCHER.match(uri)) {
            // Any update operation with a valid path to a row is considered
            // an operation for the indicated row only.
            case MATCH_DIR:
            case MATCH_ITEM:
                // The row id comes from the URI fragment or an item URI's path, as for delete.
                final String rowId = uri.getFragment() != null ? uri.getFragment() : uri.getLastPathSegment();
                rowSelect = rowId != null ? "_id=?" : null;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // As in delete, the row id is prepended so it fills _id=?.
                count = db.update(TABLE_NAME, values, andSelection(rowSelect, where), rowId != null ? prependArg(rowId, whereParams) : whereParams);

                if (count > 0) {
                    notifyContactsChanged();
                }

                break;
            default:
                count = 0;
        }

        return count;
    }

    /**
     * Returns a new array with arg first; null or empty args give just {arg}.
     */
    private static String[] prependArg(final String arg, final String[] args) {
        if (args == null || args.length == 0) {
            return new String[] { arg };
        }
        final String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * Joins two selections with AND, dropping a side that is null or empty; when both are empty it
     * returns right, which may be null.
     */
    private static String andSelection(String left, String right) {
        if (TextUtils.isEmpty(left)) {
            return right;
        } else if (TextUtils.isEmpty(right)) {
            return left;
        } else {
            return left + " AND " + right;
        }
    }
}
