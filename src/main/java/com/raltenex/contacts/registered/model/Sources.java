/*
 * Hands out a process-wide Sources object that resolves contact sources and data kinds, answering
 * every request from one DefaultContactsSource. The instance is held through a SoftReference, so
 * it can be collected and rebuilt by getInstance. Each construction registers for package add,
 * remove and change broadcasts and for account updates, whose callbacks take no action.
 */
package com.raltenex.contacts.registered.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.SoftReference;

import unnamed.DefaultContactsSource;

public class Sources extends BroadcastReceiver implements OnAccountsUpdateListener {

    private static final String TAG = "Sources";
    private static SoftReference<Sources> instance = null;

    private Context appContext;
    private AccountManager accountManager;

    private ContactsSource defaultSource = null;

    private Sources(Context context) {
        // Holds the application context so the long-lived instance does not keep a caller's
        // activity alive.
        appContext = context.getApplicationContext();
        accountManager = AccountManager.get(appContext);

        defaultSource = new DefaultContactsSource();

        // Watch for package changes
        final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        this.appContext.registerReceiver(this, packageFilter);

        // Watch for account changes
        accountManager.addOnAccountsUpdatedListener(this, null, false);
    }

    /**
     * synchronized so concurrent calls build at most one live instance.
     */
    public static synchronized Sources getInstance(Context context) {
        Sources sources = instance == null ? null : instance.get();
        if (sources == null) {
            sources = new Sources(context);
            instance = new SoftReference<>(sources);
        }
        return sources;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * accountType is not consulted; the default source is loaded up to level if needed and
     * returned.
     */
    public final ContactsSource getSource(String accountType, int level) {
        ContactsSource source = defaultSource;
        if (!source.hasLevel(level)) { source.ensureLoaded(appContext, level); }
        return source;
    }

    public final ContactsSource.DataKind getKind(String accountType, String mimeType,
                                                              Context context, int level) {
        ContactsSource.DataKind kind;
        ContactsSource source = defaultSource;
        source.ensureLoaded(context, level);
        kind = source.getKindByMime(mimeType);
        if (kind == null) {
            // Unknown MIME types are logged and returned as null, so callers must handle a missing
            // kind.
            Log.w(TAG, "Unknown type=" + accountType + ", mime=" + mimeType); }
        return kind;

    }

}
