package unnamed;

import android.content.Context;

/**
 * Caller lookup for the legacy contacts path.
 */
public final class ContactLookup {

    private ContactLookup() {
    }

    public static Contact findContact(final Context context, final String number) {
        // Returns whatever ContactInfoLookup finds for the number.
        return ContactInfoLookup.lookupContactInfo(context, number);
    }
}
