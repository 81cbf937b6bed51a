package unnamed;

import android.app.Application;

/**
 * Loads the settings, installs the platform factory and creates the registry, in that order, before
 * any activity or service of the app runs.
 */
public final class RaltenexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AppSettings.getInstance().load(this);
        } catch (Exception e) {
            // A settings failure stops the app's start instead of letting it run without its
            // settings.
            throw new IllegalStateException("Cannot load the settings", e);
        }
        // This is installed after the settings are loaded and before the registry, as the class
        // comment states.
        PlatformFactory.setInstance(new AndroidPlatformFactory(this));
        AppComponents.create(this);
    }
}
