/*
 * Contact source for the legacy Contacts.People provider. It supplies the projection and the
 * content, filter and per-id URIs used to query people. Reading a contact returns false, and
 * thumbnail loading returns null. Entity iteration yields an iterator that is empty from the
 * start.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;
import android.widget.ImageView;

import com.raltenex.contacts.registered.model.EntityIterator;

public final class PeopleContactProvider extends ContactSource {
  
  /**
   * _ID must stay the first column, because getUriFromCursor reads the id from column 0.
   */
  private static String[] DEFAULT_PROJECTION = new String[] {
    Contacts.People._ID,
    Contacts.PeopleColumns.DISPLAY_NAME,
    Contacts.People.STARRED,
    Contacts.People.TIMES_CONTACTED,
    Contacts.People.PRESENCE_STATUS
  };

  @Override
  public final String[] getProjection() {
    return DEFAULT_PROJECTION;
  }  

  @Override
  public final String getSortOrder() {
    return "";
  }

  @Override
  public final String getSelection() {
    return Contacts.PeopleColumns.DISPLAY_NAME;
  }

  @Override
  public final Uri buildUri(long id, String lookupKey) {
    // The lookup key is ignored.
    return getUriForId(id);
  }

  @Override
  public final Uri buildUriFor(String filter) {
    Uri uri;
    // TextUtils.isEmpty treats null like "", so both return the unfiltered URI. Otherwise the
    // filter is encoded, so "Ann Lee" is appended as "Ann%20Lee".
    if (!TextUtils.isEmpty(filter)) {
      uri = Uri.withAppendedPath( Contacts.People.CONTENT_FILTER_URI, Uri.encode( filter ));
    } else {
      uri = getContentUri();
    }
    return uri;
  }

  @Override
  public final Uri getContentUri() {
    return Contacts.People.CONTENT_URI;
  }
  
  @Override
  public final Uri getUriForId(long id) {
    // Id 42 yields the people content URI with "/42" appended.
    return ContentUris.withAppendedId( Contacts.People.CONTENT_URI, id );
  }

  @Override
  public final Uri getUriFromCursor(Cursor cur) {
    // The cursor must be on a row built with this class's projection, so that column 0 holds _ID.
    return getUriForId( cur.getLong(0) );
  }

  @Override
  public final boolean readContact(Context ctx, Cursor cur, boolean calling) {
    return false;
  }
  
  @Override
  public final Bitmap loadThumbnail(Context ctx, long contactId, BitmapFactory.Options opt) {
    return null;
  }

  @Override
  public final void loadInto(ImageView v, long contactId, String lookupKey) {
  }


  @Override
  public final EntityIterator iterateEntities(final Context ctx, Cursor cur) {
    // the legacy People provider offers no entity data
    return new EntityIterator() {

      @Override
      public boolean hasNext() {
        // Because this is always false, callers never reach getEntity.
        return false;
      }

      @Override
      public ContentEntity getEntity() {
        return null;
      }

      @Override
      public void reset() {
        
      }

      @Override
      public void close() {
        
      }
      
    };
  }
}
