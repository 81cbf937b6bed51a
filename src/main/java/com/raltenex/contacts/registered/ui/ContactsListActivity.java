package com.raltenex.contacts.registered.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.raltenex.R;
import com.raltenex.contacts.registered.RegisteredUsersSyncer;

import java.util.ArrayList;

import unnamed.AppComponents;
import unnamed.ContactSource;
import unnamed.SyncStore;

/**
 * The contacts list; the first activation screen's invite button opens it. It lists the phone's
 * contacts by name, marks those on Raltenex, checks them again with the server on Refresh, and a
 * tap opens the contact's card.
 */
public class ContactsListActivity extends Activity implements AdapterView.OnItemClickListener, RegisteredUsersSyncer.Listener {
    /**
     * Row i of the adapter and entry i of this list are the same contact, and onItemClick relies
     * on that.
     */
    private final ArrayList<Uri> contactUris = new ArrayList<Uri>();
    private ArrayAdapter<String> adapter;
    private SyncStore registry;
    private RegisteredUsersSyncer syncer;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list_content);
        registry = AppComponents.getInstance().getRegisteredUsers();
        syncer = AppComponents.getInstance().getRegisteredUsersSyncer();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.item_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so sync callbacks reach only a
        // resumed screen. A sync that ends while paused is covered by the reload just below.
        syncer.addListener(this);
        loadContacts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        syncer.removeListener(this);
    }

    /** One row per contact: its name, and the mark of Raltenex when it is registered. */
    private void loadContacts() {
        ContactSource source = ContactSource.getInstance();
        // Both lists are cleared together so their indexes stay aligned. A null cursor leaves the
        // list empty.
        adapter.clear();
        contactUris.clear();
        Cursor contacts = getContentResolver().query(source.getContentUri(), source.getProjection(),
                source.getSelection(), null, source.getSortOrder());
        if (contacts == null) {
            return;
        }
        try {
            while (contacts.moveToNext()) {
                // Column 1 is read as the name and column 0 as the contact id, so the source's
                // projection must keep that order.
                String name = contacts.getString(1);
                adapter.add(registry.isRegisteredContact(contacts.getLong(0))
                        ? name + " " + getString(R.string.contact_raltenex) : name);
                contactUris.add(source.getUriFromCursor(contacts));
            }
        } finally {
            contacts.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is an adapter row, which indexes contactUris the same way.
        startActivity(new Intent(Intent.ACTION_VIEW, contactUris.get(position), this, ViewContactActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh_registered_users) {
            syncer.sync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called on the syncer's worker thread. */
    @Override
    public void onStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog at a time: an onStarted while one shows adds none.
                if (progress == null) {
                    progress = ProgressDialog.show(ContactsListActivity.this, null,
                            getString(R.string.contact_list_registered_progress), true);
                }
            }
        });
    }

    /** Called on the syncer's worker thread; a failed check keeps the marks as they were. */
    @Override
    public void onFinished(final boolean succeeded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                    // Cleared so that the next onStarted shows a fresh dialog.
                    progress = null;
                }
                if (succeeded) {
                    loadContacts();
                } else {
                    Toast.makeText(ContactsListActivity.this, R.string.contact_list_registered_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
