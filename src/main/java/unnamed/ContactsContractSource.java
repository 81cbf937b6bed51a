/*
 * Implements ContactSource over the platform Contacts provider. It supplies the URIs, projection,
 * visible-group selection and locale sort order for a contacts list query, and it interprets rows
 * from that query. readContact picks a phone number for a contact row and passes it to a dialing
 * helper. loadThumbnail decodes a photo blob. iterateEntities wraps a contacts cursor so that each
 * contact yields one ContentEntity with its data rows attached. The fixed column positions read by
 * getUriFromCursor and readContact hold only for cursors queried with PROJECTION.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.raltenex.contacts.registered.model.EntityIterator;

public final class ContactsContractSource extends ContactSource {
    /**
     * Limits the list to contacts that belong to visible groups.
     */
    private static final String VISIBLE_GROUP_SELECTION = "in_visible_group=1";
    /**
     * Cursor column indexes used elsewhere depend on this order: 0 is _ID, 6 is LOOKUP_KEY, 7 is
     * HAS_PHONE_NUMBER.
     */
    private static String PROJECTION[] = {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.STARRED,
            Contacts.TIMES_CONTACTED,
            Contacts.CONTACT_PRESENCE,
            Contacts.PHOTO_ID,
            Contacts.LOOKUP_KEY,
            Contacts.HAS_PHONE_NUMBER
    };

    @Override
    public final Uri buildUriFor(String filter) {
        // A non-empty filter goes through the provider's filter URI, encoded so characters such as
        // '/' stay inside one path segment; a null or empty filter returns the whole contact
        // table.
        return !TextUtils.isEmpty(filter) ? Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(filter)) : Contacts.CONTENT_URI;
    }

    @Override
    public final Uri getContentUri() {
        return Contacts.CONTENT_URI;
    }

    @Override
    public final Uri getUriFromCursor(Cursor cursor) {
        // Positions 0 and 6 are _ID and LOOKUP_KEY in PROJECTION.
        return Contacts.getLookupUri(cursor.getLong(0), cursor.getString(6));
    }

    @Override
    public final Uri buildUri(long id, String lookup) {
        return Contacts.getLookupUri(id, lookup);
    }

    /**
     * Casts the view, so the badge must be a QuickContactBadge or a ClassCastException follows.
     */
    @Override
    public final void loadInto(ImageView badge, long contactId, String lookupKey) {
        ((QuickContactBadge) badge).assignContactUri(buildUri(contactId, lookupKey));
    }

    @Override
    public final Uri getUriForId(long contactId) {
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
    }

    /**
     * Returns true when the contact has at least one phone row, even if no single number was
     * chosen and nothing was dialed. Returns false for a null cursor, for a row whose
     * HAS_PHONE_NUMBER (position 7) is 0, or when the phone query yields nothing.
     */
    @Override
    public final boolean readContact(Context context, Cursor cursor, boolean dialAndAddToFavorites) {
        String phoneNumber = null;
        long contactId;
        boolean hasPhone = false;
        boolean processed = false;
        if ((cursor != null) && ((hasPhone = cursor.getInt(7) != 0))) {
            contactId = cursor.getLong(0);
            // Reset here so that it becomes true only when the phone rows really exist, not merely
            // because the flag column said so.
            hasPhone = false;
            Cursor phonesCursor = queryPhoneRows(context, contactId);
            if (phonesCursor != null) {
                if (phonesCursor.getCount() != 0) {
                    phoneNumber = null;
                    // With one row the cursor is already on it, because queryPhoneRows moved to
                    // the first row.
                    if (phonesCursor.getCount() == 1) {
                        // "data1" is the provider column behind Phone.NUMBER.
                        int index = phonesCursor.getColumnIndex("data1");
                        phoneNumber = phonesCursor.getString(index);
                    } else {
                        // With several rows only a super-primary number is used; for example, two
                        // numbers with neither marked leave phoneNumber null, so nothing is
                        // dialed, yet true is still returned.
                        phonesCursor.moveToPosition(-1);
                        while (phonesCursor.moveToNext()) {
                            int index = phonesCursor.getColumnIndex("is_super_primary");
                            if (phonesCursor.getInt(index) != 0) {
                                index = phonesCursor.getColumnIndex("data1");
                                phoneNumber = phonesCursor.getString(index);
                                break;
                            }
                        }
                    }
                    if (phoneNumber != null) {
                        if (dialAndAddToFavorites) {
                            CursorValues.dialNumberAndSave(context, phoneNumber);
                        } else {
                            CursorValues.dialNumber(context, phoneNumber);
                        }
                    }
                    hasPhone = true;
                }
                phonesCursor.close();
            }
            processed = hasPhone;
        }
        return processed;
    }

    @Override
    public final String[] getProjection() {
        return PROJECTION;
    }

    @Override
    public final String getSortOrder() {
        // COLLATE LOCALIZED orders names by the device locale's rules.
        return Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    }

    @Override
    public final String getSelection() {
        return VISIBLE_GROUP_SELECTION;
    }

    /**
     * Returns null when the row has no photo blob or when BitmapFactory cannot decode it. The
     * finally block closes the cursor even if decoding throws, and options reaches decodeByteArray
     * unchanged.
     */
    @Override
    public final Bitmap loadThumbnail(Context context, long photoId, BitmapFactory.Options options) {
        Cursor photoCursor = null;
        Bitmap photoBm = null;

        try {
            Uri photoUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);

            photoCursor = context.getContentResolver().query(photoUri,
                                                             new String[] { Photo.PHOTO },
                                                             null,
                                                             null,
                                                             null);
            if (photoCursor.moveToFirst() && (!photoCursor.isNull(0))) {
                byte[] photoData = photoCursor.getBlob(0);

                photoBm = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
            }
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }

        return photoBm;
    }

    /**
     * Queries only the phone-number data rows of one contact (id, number, super-primary flag) and
     * returns the cursor positioned on its first row, or null.
     */
    private static Cursor queryPhoneRows(Context context, long contactId) {
        Uri phonesUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                                             Contacts.Data.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(phonesUri,
                                                          new String[]{
                                                                  Data._ID,
                                                                  Phone.NUMBER,
                                                                  Data.IS_SUPER_PRIMARY,
                                                          },
                                                          Data.MIMETYPE + "=?",
                                                          new String[] {Phone.CONTENT_ITEM_TYPE},
                                                          null);
        // An empty cursor is closed, and null returned in its place.
        if ((cursor != null) && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    @Override
    public final EntityIterator iterateEntities(Context context, Cursor cursor) {
        return new ContactEntityIterator(context, cursor);
    }

    /**
     * Groups consecutive rows of the outer cursor by _ID: buildEntity consumes every adjacent row
     * with the same id, so each contact yields one entity only if its rows are contiguous.
     */
    private static final class ContactEntityIterator extends CursorEntityIterator {
        /**
         * Used both to query data rows and to choose which columns addDataRows copies, so a column
         * added here appears in every child row.
         */
        private static final String[] DATA_PROJECTION = {
                Data._ID,
                Data.CONTACT_ID,
                Data.DATA1,
                Data.DATA2,
                Data.DATA3,
                Data.MIMETYPE,
        };
        private Context context;

        public ContactEntityIterator(Context context, Cursor cursor) {
            super(cursor);
            this.context = context;
        }

        private static Cursor queryContactData(ContentResolver resolver, long contactId) {
            return resolver.query(Data.CONTENT_URI,
                                  DATA_PROJECTION,
                                  Data.CONTACT_ID + "=?",
                                  new String[]{String.valueOf(contactId)}, null
            );
        }

        @Override
        public final ContentEntity buildEntity(Cursor cursor) {
            ContentEntity entity;
            // Throws IllegalArgumentException if the outer cursor has no _ID column.
            int idColumn = cursor.getColumnIndexOrThrow(Contacts._ID);
            long id = cursor.getLong(idColumn);
            ContentValues values = new ContentValues();

            CursorValues.copyString(cursor, values, "account_name");
            CursorValues.copyString(cursor, values, "account_type");
            CursorValues.copyLong(cursor, values, Contacts._ID);
            CursorValues.copyLong(cursor, values, Data.CONTACT_ID);
            CursorValues.copyLong(cursor, values, Contacts.STARRED);

            entity = new ContentEntity(values);

            long contactId = values.getAsLong(Data.CONTACT_ID);

            Cursor dataCursor = queryContactData(context.getContentResolver(), contactId);

            addDataRows(entity, dataCursor);

            // Moves past the remaining rows of the same contact and stops on the first row with a
            // different id, or past the end; for example, with ids 5, 5, 7 it enters on the first
            // 5 and stops on 7.
            while ((id == cursor.getLong(idColumn)) && cursor.moveToNext()) {
                // Advance cursor to next entry
            }

            return entity;
        }

        /**
         * Turns each data row into one child operation on Data.CONTENT_URI; the finally block
         * closes the cursor even if a column lookup throws.
         */
        private static void addDataRows(ContentEntity entity, Cursor dataCursor) {
            try {
                while (dataCursor.moveToNext()) {
                    ContentValues childValues = new ContentValues();

                    for (String column : DATA_PROJECTION) {
                        int columnIndex = dataCursor.getColumnIndexOrThrow(column);

                        // Null columns are left out rather than stored as null.
                        if (!dataCursor.isNull(columnIndex)) {
                            try {
                                // When reading a column as a string raises SQLiteException, the
                                // raw blob is stored instead.
                                childValues.put(column, dataCursor.getString(columnIndex));
                            } catch (SQLiteException e) {
                                childValues.put(column, dataCursor.getBlob(columnIndex));
                            }
                        }
                    }

                    // Every copied row is marked not super-primary, whatever the source row held.
                    childValues.put(Data.IS_SUPER_PRIMARY, 0);

                    entity.addOperation(Data.CONTENT_URI, childValues);
                }
            } finally {
                dataCursor.close();
            }
        }
    }
}
