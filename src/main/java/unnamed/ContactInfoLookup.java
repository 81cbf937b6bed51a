/*
 * Resolves a phone number to contact details by querying the platform PhoneLookup filter URI and
 * copying the first matching row into a Contact. lookupContactInfo builds and runs the query, then
 * readContactInfo reads only the columns the cursor actually has, closes the cursor and sets found
 * when a row existed. getCallerId reduces the result to a display name or the raw number.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

public final class ContactInfoLookup {
    private static final String TAG = "ContactInfo";
    private static String UNKNOWN_NUMBER = "-1";
    private static String PRIVATE_NUMBER = "-2";
    private static String PAYPHONE_NUMBER = "-3";

    private ContactInfoLookup() {}

    /**
     * Reads only the first row; with a null or empty cursor, found is not set and contactId keeps
     * the value a new Contact holds.
     */
    private static Contact readContactInfo(Context context,
                                           Uri contactRef,
                                           Cursor cursor) {
        Contact contact = new Contact();

        // Initialize the ContactInfo object with some sane values.
        contact.photoResource = 0;
        contact.phoneLabel = null;
        contact.numberType = 0;
        contact.numberLabel = null;
        contact.cachedPhoto = null;

        contact.isCachedPhotoCurrent = false;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                int numberColumn = cursor.getColumnIndex(PhoneLookup.NUMBER);
                int labelColumn = cursor.getColumnIndex(PhoneLookup.LABEL);
                int typeColumn = cursor.getColumnIndex(PhoneLookup.TYPE);
                int idColumn = cursor.getColumnIndex(PhoneLookup._ID);
                int ringtoneColumn = cursor.getColumnIndex(Contacts.CUSTOM_RINGTONE);
                int sendToVoicemailColumn = cursor.getColumnIndex(Contacts.SEND_TO_VOICEMAIL);

                if (nameColumn != -1) {
                    contact.name = cursor.getString(nameColumn);
                }

                if (numberColumn != -1) {
                    contact.phoneNumber = cursor.getString(numberColumn);
                }

                // Type and label are copied together, and only when both columns exist, so a label
                // is never paired with a default type.
                if (labelColumn != -1 && typeColumn != -1) {
                    contact.numberType = cursor.getInt(typeColumn);
                    contact.numberLabel = cursor.getString(labelColumn);
                }

                if (idColumn != -1) {
                    contact.contactId = cursor.getLong(idColumn);
                }

                if (ringtoneColumn != -1) {
                    String ringtoneString = cursor.getString(ringtoneColumn);

                    if (ringtoneString != null) {
                        contact.contactRingtoneUri = Uri.parse(ringtoneString);
                    } else {
                        contact.contactRingtoneUri = null;
                    }
                } else {
                    contact.contactRingtoneUri = null;
                }

                // The short-circuit keeps getInt from running with index -1; only a stored value
                // of exactly 1 counts as true.
                contact.shouldSendToVoicemail = sendToVoicemailColumn != -1
                        && (cursor.getInt(sendToVoicemailColumn) == 1);

                contact.found = true;
            }

            // Closed whether or not a row was found, so the caller must not reuse the cursor.
            cursor.close();
        }

        contact.needUpdate = false;
        // Built even when nothing matched, from whatever contactId holds.
        contact.contactRefUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.contactId);

        return contact;
    }

    /**
     * Returns null for a null or empty number; otherwise always returns a Contact, found or not. A
     * null cursor from the query is handled by readContactInfo.
     */
    public static Contact lookupContactInfo(Context context, String number) {

        Contact contact = null;

        if (!TextUtils.isEmpty(number)) {

            // Lookup contacts with this number
            Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor phonesCursor =
                    context.getContentResolver().query(phoneUri, null, null, null, null);

            contact = readContactInfo(context, phoneUri, phonesCursor);
            contact.lookupNumber = number;

            // Falls back to the queried number, so phoneNumber is never empty after a lookup.
            if (TextUtils.isEmpty(contact.phoneNumber)) {
                contact.phoneNumber = number;
            }
        }

        return contact;
    }

    /**
     * Returns null only for an empty number; for example, "5551234" with no named match yields
     * "5551234", and with a named match yields that name.
     */
    private static String getCallerId(Context context, String number) {
        String callerIdString = null;

        Contact c = ContactInfoLookup.lookupContactInfo(context, number);
        if (c != null) {
            if (!TextUtils.isEmpty(c.name)) {
                callerIdString = c.name;
            } else {
                callerIdString = number;
            }
        }

        return callerIdString;
    }
}
