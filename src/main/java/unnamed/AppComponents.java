package unnamed;

import android.content.Context;

/**
 * The app's registry of shared parts, created once by the Application before any component runs.
 * getInstance and getInstance2 return the same instance.
 */
public final class AppComponents {
    private static AppComponents instance;

    private final Context context;

    private AppComponents(Context context) {
        this.context = context;
    }

    static void create(Context context) {
        instance = new AppComponents(context.getApplicationContext());
    }

    public static AppComponents getInstance() {
        return instance;
    }

    public static AppComponents getInstance2() {
        return instance;
    }
}
