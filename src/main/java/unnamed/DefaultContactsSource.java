package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.raltenex.contacts.registered.model.ContactsSource;

/**
 * The one contacts source: phone numbers and email addresses, each shown as its value (data1)
 * with its type (data2, or the custom label in data3) as the label, and the kind's action icon.
 */
public final class DefaultContactsSource extends ContactsSource {

    @Override
    protected final void load(Context context, int level) {
        // Every kind is there from the first load, so a later load for a higher level only
        // raises the level.
        if (getKindByMime(Phone.CONTENT_ITEM_TYPE) == null) {
            // Order 10 sorts phones before emails at 15. true selects the phone type labels.
            addKind(Phone.CONTENT_ITEM_TYPE, android.R.drawable.sym_action_call, 10, true);
            addKind(Email.CONTENT_ITEM_TYPE, android.R.drawable.sym_action_email, 15, false);
        }
        setLevel(level);
    }

    private void addKind(String mimeType, int iconRes, int order, boolean phone) {
        DataKind kind = addKind(new DataKind(mimeType, 0, iconRes, order, true));
        kind.viewInflater = new TypeLabelInflater(phone);
        kind.summaryInflater = new ValueInflater();
        // The summary column is the type, data2.
        kind.summary = Data.DATA2;
    }

    private abstract static class ValuesInflater implements StringInflater {
        @Override
        public final CharSequence inflateFromCursor(Context context, Cursor cursor) {
            ContentValues values = new ContentValues();
            // The whole row is copied, so cursor and values callers share one path.
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return inflateFromValues(context, values);
        }
    }

    private static final class ValueInflater extends ValuesInflater {
        @Override
        public final CharSequence inflateFromValues(Context context, ContentValues values) {
            // data1 is the number or the address.
            return values.getAsString(Data.DATA1);
        }
    }

    private static final class TypeLabelInflater extends ValuesInflater {
        private final boolean phone;

        TypeLabelInflater(boolean phone) {
            this.phone = phone;
        }

        @Override
        public final CharSequence inflateFromValues(Context context, ContentValues values) {
            Integer type = values.getAsInteger(Data.DATA2);
            // A row without a type gets no label.
            if (type == null) {
                return null;
            }
            // getTypeLabel uses this custom label only for TYPE_CUSTOM.
            String label = values.getAsString(Data.DATA3);
            return phone ? Phone.getTypeLabel(context.getResources(), type, label)
                    : Email.getTypeLabel(context.getResources(), type, label);
        }
    }
}
