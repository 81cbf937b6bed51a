/*
 * Clears the missed-call state and opens the call log, then stops itself, so each start command is
 * a one-shot action.
 */
package com.raltenex.missedcalls;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.MissedCallNotifier;

public class MissedCallsLauncherService extends Service {
    @Override
    public void onStart(Intent intent, int startId) {
        Context context = getApplicationContext();

        MissedCallNotifier.getInstance().clearMissedCalls(context);
        context.startActivity(MissedCallNotifier.createCallLogIntent());

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it offers no binding.
        return null;
    }
}
