/*
 * Picks once, in a static initializer, which contacts backend the app uses and exposes it as a
 * shared instance; the abstract methods cover queries, URI building, photo loading and entity
 * iteration. Both branches of the initializer assign a subclass, so getInstance returns non-null
 * once the class is loaded.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.raltenex.contacts.registered.model.EntityIterator;

public abstract class ContactSource
{
  private static ContactSource instance;

  protected ContactSource()
  {
  }

  public static ContactSource getInstance()
  {
    return instance;
  }

  public abstract boolean readContact(Context context, Cursor cursor, boolean dialAndAddToFavorites);

  public abstract Uri getContentUri();

  public abstract String getSelection();

  public abstract String getSortOrder();

  public abstract String[] getProjection();

  public abstract Uri buildUri(long id, String lookupKey);

  public abstract Uri buildUriFor(String filter);

  public abstract Uri getUriFromCursor(Cursor cursor);

  public abstract Uri getUriForId(long contactId);

  public abstract Bitmap loadThumbnail(Context context, long photoId, BitmapFactory.Options options);

  public abstract void loadInto(ImageView badge, long contactId, String lookupKey);

  public abstract EntityIterator iterateEntities(Context context, Cursor cursor);

  static
  {
    // API levels below 5 have no ContactsContract, so the legacy provider is used there
    if (Integer.parseInt(Build.VERSION.SDK) < 5)
      instance = new PeopleContactProvider();
    else
      instance = new ContactsContractSource();
  }
}
