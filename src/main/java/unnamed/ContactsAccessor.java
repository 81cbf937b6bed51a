/*
 * Implements contact operations on the ContactsContract provider. Queries return cursors over
 * phone rows or over contacts that have a phone number, while lookups, photo streams, observer
 * registration and contacted marks delegate to provider or helper calls. createContact inserts a
 * raw contact, then a name row and a mobile phone row, both linked to it by raw_contact_id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.raltenex.platform.ILogger;

import java.io.InputStream;

public final class ContactsAccessor extends ContactQuery
{
  private static final ILogger logger = PlatformFactory.getLogger("ContactAccessor");
  /**
   * Columns for queryById; for phone rows data1 holds the number.
   */
  private static final String[] dataProjection = { "_id", "contact_id", "data1" };

  @Override
  public final void markAsContacted(ContentResolver resolver, long contactId) {
    ContactsContract.Contacts.markAsContacted(resolver, contactId);
  }

  @Override
  public final void registerObserver(ContentResolver resolver, ContentObserver observer) {
    resolver.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, observer);
  }

  @Override
  public final Contact findContact(Context context, String phoneNumber)
  {
    return ContactInfoLookup.lookupContactInfo(context, phoneNumber);
  }

  @Override
  public final InputStream openContactPhotoInputStream(ContentResolver resolver, Uri contactUri) {
    return ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
  }

  @Override
  public final Cursor queryAll(ContentResolver resolver)
  {
    // One row per phone number, sorted by contact_id, so a contact with two numbers appears as two
    // consecutive rows.
    return resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "_id", "contact_id", "data1" }, "mimetype='vnd.android.cursor.item/phone_v2'", null, "contact_id");
  }

  @Override
  protected final Cursor queryRegistered(ContentResolver resolver)
  {
    // Only contacts with at least one phone number, sorted by display name.
    return resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name" }, "has_phone_number = 1", null, "display_name");
  }

  @Override
  protected final Cursor queryById(ContentResolver resolver, long contactId)
  {
    // contactId is passed as a bound argument rather than concatenated into the selection.
    return resolver.query(ContactsContract.Data.CONTENT_URI, dataProjection, "contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2'", new String[] { String.valueOf(contactId) }, null);
  }

  @Override
  public final Uri createContact(ContentResolver resolver, String displayName, String phoneNumber)
    throws Exception
  {
    ContentValues values = new ContentValues();

    values.put("account_name", "sampleaccount");
    values.put("account_type", "com.raltenex.testing");
    Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);

    // The id from this insert links both data rows below, so the raw contact must be inserted
    // first.
    long rawContactId = ContentUris.parseId(rawContactUri);

    // Clears the account columns so they are not written into the data rows.
    values.clear();
    values.put("raw_contact_id", Long.valueOf(rawContactId));
    values.put("mimetype", "vnd.android.cursor.item/name");

    values.put("data1", displayName);

    resolver.insert(ContactsContract.Data.CONTENT_URI, values);

    values.clear();
    values.put("raw_contact_id", Long.valueOf(rawContactId));
    values.put("mimetype", "vnd.android.cursor.item/phone_v2");
    values.put("data1", phoneNumber);
    // data2 = 2: mobile phone type
    values.put("data2", Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
    resolver.insert(ContactsContract.Data.CONTENT_URI, values);

    // Returns the raw contact URI, not an aggregated contact URI.
    return rawContactUri;
  }
}
