/*
 * Keeps presence subscriptions in step with the device contacts each time the contacts change.
 * Each sync reads every contact phone number and subscribes the numbers it has not seen before. It
 * then reports offline and unsubscribes the known numbers that are gone, and updates knownPhones
 * to match. It does nothing while presence is disabled in settings.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.raltenex.IPhone;
import com.raltenex.contacts.ContactsListenerManager;
import com.raltenex.platform.ILogger;

import java.util.HashSet;
import java.util.Vector;

public final class ContactManager extends BaseCallListener implements ContactsListenerManager.Listener {
	private static final ILogger LOG = PlatformFactory.getLogger("ContactManager");

	private final IPhone phone;

	private final CallNotifier            notifier;
	private final ContentResolver      resolver;
	/**
	 * Holds the numbers currently subscribed and is kept across syncs. The three collections below
	 * are scratch space that each sync clears and refills.
	 */
	private final HashSet<String> knownPhones = new HashSet<String>();
	private       Vector<String>    newPhones = new Vector<String>();
	private       Vector<String>    removedPhones = new Vector<String>();
	private       HashSet<String> currentPhones = new HashSet<String>();
	private AppSettings settings;

	public ContactManager(Context ctx, IPhone phone, CallNotifier notifier) {
		this.phone = phone;
		this.notifier = notifier;
		resolver = ctx.getContentResolver();
		settings = AppSettings.getInstance();
	}

	private void syncContacts() {
		if( !settings.getBoolean("misc.presence_enabled") ){return;}

		newPhones.clear();
		removedPhones.clear();
		currentPhones.clear();

		Cursor cursor = ContactQuery.ContactQueries.queryAllContacts(resolver);

		try {
			// no contacts: nothing is subscribed or unsubscribed
			if (cursor.getCount() == 0) {
				return;
			}
			while (cursor.moveToNext()) {
				
				String phoneNumber = cursor.getString(2);

				// A number is new only if it is neither subscribed nor already queued, so
				// duplicate contact rows subscribe it once. A repeated known number lands in the
				// currentPhones set once.
				if (!knownPhones.contains(phoneNumber) &&
						!newPhones.contains(phoneNumber)) {
					newPhones.add(phoneNumber);
				} else {
					currentPhones.add(phoneNumber);
				}
			}
		} finally {
			cursor.close();
		}
		
		phone.subscribePresence(newPhones);
		
		// Example: known {A, B} and contacts A and C give newPhones [C] and currentPhones {A}, so
		// B is reported offline and unsubscribed, and knownPhones ends as {A, C}.
		for(String subscriber : knownPhones){
			if (!currentPhones.contains(subscriber)) {
				removedPhones.add(subscriber);
				notifier.notifyOffline(subscriber);
			}
		}

		phone.unsubscribePresence(removedPhones);
		knownPhones.removeAll(removedPhones);
		knownPhones.addAll(newPhones);
	}

	@Override
	public void eventConnected() {
	}

	@Override
	public void eventDisconnected(String reason) {
	}

	@Override
	public void onContactsChanged() {
		syncContacts();
	}
}
