package com.raltenex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppSettings;

/**
 * The widget's tap (com.raltenex.client.STATE_TOGGLE): flips the "intercept" setting and tells the
 * app's views with com.raltenex.client.STATE_CHANGE.
 */
public class StateToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final AppSettings settings = AppSettings.getInstance();
        // Each broadcast flips the setting once.
        settings.setBoolean("intercept", !settings.getBoolean("intercept"));
        // setPackage keeps the change broadcast inside this app's own package.
        context.sendBroadcast(new Intent("com.raltenex.client.STATE_CHANGE").setPackage(context.getPackageName()));
    }
}
