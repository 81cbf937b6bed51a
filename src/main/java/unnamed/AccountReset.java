package unnamed;

import android.content.Context;

/**
 * Forgets the account a registration made: the uid goes back to its unregistered default.
 */
public final class AccountReset {

    public static void reset(Context context) {
        // Only the uid setting changes; the context goes unused.
        AppSettings.getInstance().setString("auth.uid", "1");
    }
}
