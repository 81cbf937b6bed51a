package com.raltenex.contacts.registered.ui;

import android.app.Activity;

/**
 * The contacts list; the first activation screen's invite button opens it.
 */
public class ContactsListActivity extends Activity {
}
