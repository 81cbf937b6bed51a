/*
 * Chooses one contacts backend when the class loads, based on the device version: AndroidContacts
 * below 5, and ContactsAccessor otherwise. Callers reach it through getInstance. The nested query
 * helpers forward to its protected cursor methods, so they share the same choice. Subclasses
 * supply querying, creation, lookup by number, observer registration, marking as contacted and
 * photo streams. ContactComparator orders contacts by name, or by phone number where the name is
 * missing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.io.InputStream;
import java.util.Comparator;

public abstract class ContactQuery {
	public static final ContactComparator COMPARATOR = new ContactComparator();
	private static ContactQuery instance;
	
	static {
		// The choice is made once; getInstance returns this same object for the life of the
		// process.
		if (DeviceInfo.getVersion() < 5) {
      instance = new AndroidContacts();
    } else {
      instance = new ContactsAccessor();
    }
 }
	
	protected ContactQuery() {
	}

  public static ContactQuery getInstance() {
    return instance;
  }

  protected abstract Cursor queryAll( ContentResolver cr );
  
  protected abstract Cursor queryById( ContentResolver cr, long id );

	public abstract Uri createContact(final ContentResolver cr,
			final String name, final String phone) throws Exception;

	public abstract Contact findContact(final Context context, final String phoneNumber);

	public abstract void registerObserver(final ContentResolver cr,
			final ContentObserver o);

	protected abstract Cursor queryRegistered(ContentResolver cr);

	public abstract void markAsContacted(final ContentResolver cr,
			final long contactId);

	public abstract InputStream openContactPhotoInputStream(
			final ContentResolver cr, final Uri uri);

	public static final class ContactQueries {
	  private static int PROJECTION_VERSION;
		private static int DEFAULT_FLAGS = 1;
		private static int PLACEHOLDER_COUNT = 2;

		public static Cursor queryAllContacts(ContentResolver cr) {
			// Forwards to whichever backend the static block selected.
			return instance.queryAll( cr );
		}

		private static Cursor queryContactById(ContentResolver cr, long id) {
		  return instance.queryById(cr, id);
		}

	}

	public static final class ContactComparator implements Comparator {
		@Override
		public final int compare(Object o1, Object o2) {
			// The comparator is raw, so passing anything other than a Contact throws
			// ClassCastException.
			Contact first = (Contact) o1;
			Contact second = (Contact) o2;
			return compareNames(first, second);
		}

		/**
		 * A number that matched no contact has no name and sorts by the number.
		 */
		private static int compareNames(Contact first, Contact second) {
			// String.compareTo is case-sensitive, so "Bob" sorts before "alice". A contact with
			// neither a name nor a number throws NullPointerException here.
			return sortName(first).compareTo(sortName(second));
		}

		private static String sortName(Contact contact) {
			return contact.name != null ? contact.name : contact.phoneNumber;
		}
	}

	public static final class LegacyContactQueries {
		private static int DEFAULT_SORT_ORDER = 1;
		private static int PLACEHOLDER_COUNT;

		private static Cursor queryLegacy( ContentResolver cr ) {
			// Forwards to the selected backend's query for registered contacts.
			return instance.queryRegistered( cr );
		}
		
	}

}
