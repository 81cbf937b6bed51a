package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.raltenex.contacts.registered.model.EntityIterator;

/**
 * Chooses one provider-backed implementation when the class loads. Every caller shares that
 * instance for queries, URIs and thumbnails.
 */
public abstract class ContactSource
{
  private static ContactSource instance;

  protected ContactSource()
  {
  }

  /**
   * The static block assigns instance on both branches, so this returns a provider once class
   * initialisation has finished.
   */
  public static ContactSource getInstance()
  {
    return instance;
  }

  public abstract boolean readContact(Context paramContext, Cursor paramCursor, boolean paramBoolean);

  public abstract Uri getContentUri();

  public abstract String getSelection();

  public abstract String getSortOrder();

  public abstract String[] getProjection();

  public abstract Uri buildUri(long paramLong, String paramString);

  public abstract Uri buildUriFor(String paramString);

  public abstract Uri getUriFromCursor(Cursor paramCursor);

  public abstract Uri getUriForId(long paramLong);

  public abstract Bitmap loadThumbnail(Context paramContext, long paramLong, BitmapFactory.Options paramOptions);

  public abstract void loadInto(ImageView paramImageView, long paramLong, String paramString);

  public abstract EntityIterator iterateEntities(Context paramContext, Cursor paramCursor);

  static
  {
    // API levels below 5 have no ContactsContract, so the legacy provider is used there
    if (Integer.parseInt(Build.VERSION.SDK) < 5)
      instance = new PeopleContactProvider();
    else
      instance = new ContactsContractSource();
  }
}
