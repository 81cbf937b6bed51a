/*
 * Chooses the first screen: the welcome screen on the first call, recording that it was shown, and
 * registration on every later call. resetWelcomeShown clears the record so the next call shows the
 * welcome screen again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raltenex.registration.RegistrationActivity;
import com.raltenex.ui.welcome.WelcomeActivity;

public final class WelcomeNavigator {
    private static final String KEY_ALREADY_SHOWN = "already_shown";
    private static final String PREFS_NAME = "welcome_prefs";

    public static void launchNextScreen(Context context) {
        Class screenClass;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs.getBoolean(KEY_ALREADY_SHOWN, false)) {
            screenClass = RegistrationActivity.class;
        } else {
            // The flag is saved before the activity starts, so the welcome screen is not chosen
            // again on the next call.
            setAlreadyShown(prefs, true);
            screenClass = WelcomeActivity.class;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a
        // non-activity context.
        context.startActivity(new Intent(context, screenClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void setAlreadyShown(SharedPreferences prefs, boolean showed) {
        // commit writes synchronously and returns whether it succeeded, which is ignored here.
        prefs.edit().putBoolean(KEY_ALREADY_SHOWN, showed).commit();
    }

    public static void resetWelcomeShown(Context context) {
        setAlreadyShown(context.getSharedPreferences(PREFS_NAME, 0), false);
    }
}
