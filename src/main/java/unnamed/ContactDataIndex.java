package unnamed;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The rank of a data row's type within its kind, used when duplicate rows merge: the row whose
 * type ranks lower (comes first) gives the merged row its type and label.
 */
public final class ContactDataIndex {
    /**
     * The order here is the merge priority. Reordering changes which type and label a merged row
     * keeps.
     */
    private static final int[] PHONE_TYPES = {
            Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME,
            Phone.TYPE_PAGER, Phone.TYPE_OTHER, Phone.TYPE_CUSTOM, Phone.TYPE_CALLBACK, Phone.TYPE_CAR,
            Phone.TYPE_COMPANY_MAIN, Phone.TYPE_ISDN, Phone.TYPE_MAIN, Phone.TYPE_OTHER_FAX, Phone.TYPE_RADIO,
            Phone.TYPE_TELEX, Phone.TYPE_TTY_TDD, Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK_PAGER,
            Phone.TYPE_ASSISTANT, Phone.TYPE_MMS,
    };
    private static final int[] EMAIL_TYPES = {
            Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER, Email.TYPE_MOBILE, Email.TYPE_CUSTOM,
    };
    /** The rank of a type this table doesn't know: after every known one. */
    private static final int UNKNOWN = Integer.MAX_VALUE;

    private ContactDataIndex() {
    }

    public static int indexOf(String mimeType, int type) {
        // An unknown mime type gets an empty table, so all its types rank UNKNOWN and tie.
        int[] order = Phone.CONTENT_ITEM_TYPE.equals(mimeType) ? PHONE_TYPES
                : Email.CONTENT_ITEM_TYPE.equals(mimeType) ? EMAIL_TYPES : new int[0];
        for (int i = 0; i < order.length; i++) {
            if (order[i] == type) {
                // Phone.TYPE_MOBILE ranks 1, ahead of TYPE_WORK at 2.
                return i;
            }
        }
        return UNKNOWN;
    }
}
