/*
 * Static helpers for contact screens. They fetch the contact source's entity iterator for a
 * cursor, place calls, and copy single cursor columns into ContentValues. dialNumberAndSave places
 * a call and then marks the matching contact as starred.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.raltenex.contacts.registered.model.EntityIterator;

/**
 * Cursor helpers of the contact sources: the entity iterator over a cursor, dialling a number, and
 * copying a cursor's column into values.
 */
public final class CursorValues {

    private CursorValues() {
    }

    public static EntityIterator getEntityIterator(Context context, Cursor cursor) {
        return ContactSource.getInstance().iterateEntities(context, cursor);
    }

    public static void dialNumber(Context context, String number) {
        // ACTION_CALL places the call without a confirmation step. FLAG_ACTIVITY_NEW_TASK lets a
        // context that is not an activity start it.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Dials the number, then stars the contact it belongs to (adds it to the favourites).
     */
    public static void dialNumberAndSave(Context context, String number) {
        // The call is placed first, so it goes ahead even if no contact matches the number.
        dialNumber(context, number);
        ContentValues starred = new ContentValues(1);
        starred.put(Contacts.STARRED, 1);
        // The number is URI-encoded for the phone-lookup filter, and only the contact id column is
        // read.
        Cursor contact = context.getContentResolver().query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {PhoneLookup._ID}, null, null, null);
        if (contact != null) {
            try {
                // Only the first matching contact is starred; with no match, nothing is updated.
                if (contact.moveToFirst()) {
                    context.getContentResolver().update(Contacts.CONTENT_URI, starred,
                            Contacts._ID + "=?", new String[] {String.valueOf(contact.getLong(0))});
                }
            } finally {
                contact.close();
            }
        }
    }

    public static void copyString(Cursor cursor, ContentValues values, String column) {
        // The IfPresent helpers copy a column only if the cursor has it, leaving values unchanged
        // otherwise.
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, column);
    }

    public static void copyLong(Cursor cursor, ContentValues values, String column) {
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, column);
    }
}
