/*
 * Implements the ContactQuery operations over the Android Contacts provider. Phone rows come from
 * the phones table, while the contact list and change notifications come from the people table,
 * and lookups by string id go to ContactLookup. A new contact takes two inserts: a person row,
 * then a mobile phone row under it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.io.InputStream;

public final class AndroidContacts extends ContactQuery
{
    /**
     * Shared by queryAll and queryById so both cursors expose the same three columns in the same
     * order.
     */
    private static final String PHONE_PROJECTION[] = {
        "_id", "person", "number"
    };

    @Override
    public final void markAsContacted(ContentResolver resolver, long id)
    {
        Contacts.People.markAsContacted(resolver, id);
    }

    @Override
    public final void registerObserver(ContentResolver resolver, ContentObserver observer)
    {
        // Passing true also notifies the observer of changes under descendant URIs of the people
        // table.
        resolver.registerContentObserver(Contacts.People.CONTENT_URI, true, observer);
    }

    @Override
    public final Cursor queryAll(ContentResolver resolver)
    {
        return resolver.query(Contacts.Phones.CONTENT_URI, PHONE_PROJECTION, null, null, null);
    }

    @Override
    protected final Cursor queryRegistered(ContentResolver resolver)
    {
        // Returns only people that have a primary phone, sorted by display name.
        return resolver.query(Contacts.People.CONTENT_URI, new String[] {
            "_id", "display_name"
        }, "primary_phone is not NULL", null, "display_name");
    }

    @Override
    protected final Cursor queryById(ContentResolver resolver, long id)
    {
        // The id is bound as a selection argument, so the cursor holds every phone row whose
        // person column equals it, possibly none.
        return resolver.query(Contacts.Phones.CONTENT_URI, PHONE_PROJECTION, "(person = ?)", new String[] {
            Long.toString(id)
        }, null);
    }

    @Override
    public final Uri createContact(ContentResolver resolver, String name, String phoneNumber)
    {
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri newContactUri = Contacts.People.createPersonInMyContactsGroup(resolver, values);
        ContentValues numValues = new ContentValues();
        // The phone row is inserted under the new person's phones path so it belongs to that
        // person, and it is stored with the mobile type.
        Uri numUri = Uri.withAppendedPath(newContactUri, "phones");
        numValues.put("number", phoneNumber);
        numValues.put("type", Integer.valueOf(Contacts.Phones.TYPE_MOBILE));
        resolver.insert(numUri, numValues);
        return newContactUri;
    }

    @Override
    public final Contact findContact(Context context, String id)
    {
        return ContactLookup.findContact(context, id);
    }

    @Override
    public final InputStream openContactPhotoInputStream(ContentResolver resolver, Uri uri)
    {
        return Contacts.People.openContactPhotoInputStream(resolver, uri);
    }
}
