/*
 * Runs an update check through the shared UpdateManager on the IntentService worker thread for
 * each start intent, ignoring the intent's contents; nothing here reads the check's result.
 */
package com.raltenex.update;

import android.app.IntentService;
import android.content.Intent;

import unnamed.AppComponents;
import unnamed.UpdateManager;

public class UpdateCheckService extends IntentService {
    /** Constructs a new <code>UpdateCheckService</code> object. */
    public UpdateCheckService() {
        super("UpdateCheckService");
    }

    /** {@inheritDoc} */
    @Override
    protected void onHandleIntent(final Intent intent) {
        final UpdateManager manager = AppComponents.getInstance().getUpdateManager();
        manager.checkForUpdate();
    }

}
