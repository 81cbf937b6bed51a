// Host fix for local runs and tests under Robolectric, not app code: on Android,
// AppWidgetManager.updateAppWidget(ComponentName, RemoteViews) shows the views in every widget of
// that provider on the home screen, while Robolectric's shadow keeps only the updates by widget id
// and drops this one. This shadow updates each of the provider's widgets by its id.
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class AppWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
