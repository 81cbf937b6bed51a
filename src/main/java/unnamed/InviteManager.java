/*
 * Picks the invite to register with. A code stored in shared preferences comes first; without one,
 * the SMS inbox is read newest first and the first body that ParsedLink parses is used.
 * discardInvite removes the stored code and records the discarded one, and the inbox scan then
 * skips a message holding that code, so the next newest invite is offered.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.raltenex.registration.RegistrationManager;

/**
 * Finds the invite to register with: the stored one, else the newest SMS in the inbox that holds
 * an invite link. A discarded invite is not offered again.
 */
public final class InviteManager {
    private static final String PREFS_NAME = "invite";
    private static final String KEY_INVITE = "invite";
    private static final String KEY_DISCARDED = "discarded";

    private final Context context;
    private final SharedPreferences prefs;

    public InviteManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public final ParsedLink loadInvite() {
        // When nothing stored parses, the inbox is searched instead.
        ParsedLink stored = ParsedLink.parse(prefs.getString(KEY_INVITE, null));
        return stored != null ? stored : findInboxInvite();
    }

    public final ParsedLink getInvite() {
        return loadInvite();
    }

    public final void storeInvite(String code) {
        prefs.edit().putString(KEY_INVITE, code).commit();
    }

    public final void discardInvite() {
        ParsedLink invite = loadInvite();
        // The recorded code is whatever loadInvite returns, so discarding can also mark an inbox
        // invite when none was stored. Only one code is kept, and a later discard replaces it.
        prefs.edit().remove(KEY_INVITE)
                .putString(KEY_DISCARDED, invite == null ? null : invite.getCode()).commit();
    }

    private ParsedLink findInboxInvite() {
        Cursor cursor = context.getContentResolver().query(RegistrationManager.SMS_INBOX_URI,
                new String[]{"body"}, null, null, "date DESC");
        // The query can return null, and then there is no invite.
        if (cursor == null) {
            return null;
        }
        try {
            String discarded = prefs.getString(KEY_DISCARDED, null);
            while (cursor.moveToNext()) {
                ParsedLink invite = ParsedLink.parse(cursor.getString(0));
                if (invite != null && !invite.getCode().equals(discarded)) {
                    return invite;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
