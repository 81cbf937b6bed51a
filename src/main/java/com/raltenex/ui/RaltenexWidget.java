/*
 * Draws the home-screen on/off widget. Both the system's periodic onUpdate and a "STATE_CHANGE"
 * broadcast lead to updateWidgets, which builds one RemoteViews and pushes it to the widget. The
 * views show an icon chosen by the "intercept" setting, and a tap on them sends a "STATE_TOGGLE"
 * broadcast limited to this package.
 */
package com.raltenex.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.raltenex.R;

import unnamed.AppSettings;

public class RaltenexWidget extends AppWidgetProvider {
    
    /** {@inheritDoc} */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        updateWidgets(context);
    }
    
    private void updateWidgets(final Context context) {
        final RemoteViews remoteViews = buildRemoteViews(context);
        
        // Updating by ComponentName rather than by the given appWidgetIds applies the same views
        // to every placed instance of this provider.
        final ComponentName thisWidget = new ComponentName(context, RaltenexWidget.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, remoteViews);
    }
    
    private static RemoteViews buildRemoteViews(final Context context) {

        // Retrieve the widget layout.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.onoff_widget_layout);
        
        // Set the on/off icon
        final boolean intercept = AppSettings.getInstance().getBoolean("intercept");
        // The setting is read only while building, so the icon changes only when a later broadcast
        // or update triggers a rebuild.
        final int iconId = (intercept) ? R.drawable.widget_raltenex_on : R.drawable.widget_raltenex_off;
        views.setImageViewResource(R.id.icon, iconId);

        // Set the broadcast intent to trigger a state toggle
        final Intent toggleIntent = new Intent("com.raltenex.client.STATE_TOGGLE").setPackage(context.getPackageName());
        // With request code 0, an equal intent reuses the same PendingIntent on each rebuild.
        views.setOnClickPendingIntent(R.id.onoff_widget,
                PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.raltenex.client.STATE_CHANGE".equals(action)) {
            updateWidgets(context);
        } else {
            // Other actions, including the system's widget update broadcasts, go to
            // AppWidgetProvider, which dispatches them to onUpdate and its other callbacks.
            super.onReceive(context, intent);
        }
    }
}
