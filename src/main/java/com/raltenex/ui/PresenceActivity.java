package com.raltenex.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltenex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import unnamed.AppComponents;
import unnamed.BaseCallListener;
import unnamed.ContactQuery;
import unnamed.Contact;
import unnamed.PhoneImpl;

/**
 * A screen that lists available contacts.
 */
public class PresenceActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Assigned on the UI thread only, always as a whole new list, never changed in place.
     */
    private PresenceListener presenceListener;
    private PhoneImpl phone;
    private List<Contact> contacts;
    /**
     * Keyed by encoded phone and never cleared, so each number is looked up at most once per
     * activity while its lookup returns non-null. A null result is stored too, but reads back as a
     * miss and is queried again.
     */
    private Map<String, Contact> contactCache;
    private ContactAdapter contactAdapter;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize a cache of contacts
        contactCache = new HashMap<String, Contact>();

        phone = AppComponents.getInstance().getStateMachine();
        
        contactAdapter = new ContactAdapter(this);
        // Created once here. It is attached only between onResume and onPause.
        presenceListener = new PresenceListener();

        // Must run before setListAdapter. onCreate is on the UI thread, so runOnUiThread runs the
        // update at once and contacts is set before the adapter first calls getCount. An empty
        // delta builds the list from the stored presences alone.
        refreshContacts(Collections.<String, Boolean> emptyMap());

        // Set the list adapter
        setListAdapter(contactAdapter);

        // Set click handler
        getListView().setOnItemClickListener(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // Presence events refresh the list only while the screen is in the foreground; onPause
        // detaches the listener again.
        phone.addListener(presenceListener);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        phone.removeListener(presenceListener);
        super.onPause();
    }

    /**
     * Updates the list of presence items.
     * <p>
     * This method may be called on a non-GUI thread.
     * 
     * @param contacts The contacts.
     */
    private void updateContacts(final List<Contact> contacts) {
        // The list swap and the change notice run together on the UI thread, so the adapter never
        // reads a list it has not been told about.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PresenceActivity.this.contacts = contacts;
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshContacts(final Map<String, Boolean> deltaPresence) {
        final List<Contact> availableContacts = new ArrayList<Contact>();
        
        final Hashtable presence = AppComponents.getInstance().getPresenceManager().getPresences();
        // The stored table is copied so that merging the delta never changes the presence
        // manager's own table. Its keys must be Strings and its values Booleans, or the loop below
        // throws ClassCastException.
        final Map<String, Boolean> presences = new HashMap<String, Boolean>(presence);
        // A delta entry overrides the stored state for the same phone: stored true plus delta
        // false drops that contact from the list.
        presences.putAll(deltaPresence);
        for (final Map.Entry<String, Boolean> entry : presences.entrySet()) {
            final String encodedPhone = entry.getKey();
            final boolean available = entry.getValue();
            // Only available contacts are listed; unavailable entries are skipped.
            if (available) {
                final Contact contact = getContact(encodedPhone);
                availableContacts.add(contact);
            }
        }
        
        // Sort the contacts
        Collections.sort(availableContacts, ContactQuery.COMPARATOR);
        
        // "Post" these results to the UI
        updateContacts(availableContacts);
    }
    
    private Contact getContact(final String encodedPhone) {
        Contact contact = contactCache.get(encodedPhone);
        if (contact == null) {
            final ContactQuery contactQuery = ContactQuery.getInstance();
            contact = contactQuery.findContact(this, encodedPhone);
            contactCache.put(encodedPhone, contact);
        }
        return contact;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The id is the row position (see getItemId), so it indexes contacts directly.
        final Contact contact = contacts.get((int) id);
        // ACTION_CALL places the call straight away, with no dialer confirmation.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Listener that refreshes the contact list when presence events arrive.
     */
    final class PresenceListener extends BaseCallListener {
        private final PresenceActivity activity = PresenceActivity.this;
        
        @Override
        public void eventPresence(final Hashtable presences) {
            // The event's table is treated as a delta and merged over the stored presences.
            activity.refreshContacts(presences);
        }
    }

    /**
     * The list adapter.
     */
    final class ContactAdapter extends BaseAdapter {
        private final PresenceActivity activity = PresenceActivity.this;
    
        private LayoutInflater mInflater;
    
        public ContactAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }
    
        public int getCount() {
            // contacts is non-null here because onCreate fills it before the adapter is attached.
            return activity.contacts.size();
        }
    
        public Object getItem(final int position) {
            return activity.contacts.get(position);
        }
    
        public long getItemId(final int position) {
            return position;
        }
    
        /**
         * Positions are not stable ids: every refresh replaces the whole list, so a position can
         * point to a different contact afterwards.
         */
        public boolean hasStableIds() {
            return false;
        }
    
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            final ViewHolder holder;
    
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.presence_item_view, null);
    
                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.contact_name_text);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone_text);
    
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
    
            // Bind the data efficiently with the holder.
            final Contact contact = activity.contacts.get(position);
            holder.nameText.setText(contact.name);
            holder.phoneText.setText(contact.phoneNumber);
    
            return convertView;
        }
    
        /**
         * Holds the child views of a row.
         */
        final class ViewHolder {
            private ContactAdapter adapter = ContactAdapter.this;
    
            TextView nameText;
            TextView phoneText;
        }
    }
}
