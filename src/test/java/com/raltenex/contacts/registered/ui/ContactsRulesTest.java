/*
 * Builds phone rows the way the contact card does and checks that Collapser merges rows whose
 * numbers differ only in formatting. The merged row keeps the first row's text and position but
 * takes the type that ContactDataIndex ranks higher, along with that type's label.
 */
package com.raltenex.contacts.registered.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.raltenex.contacts.registered.model.Sources;
import com.raltenex.contacts.registered.ui.ViewContactActivity.DataEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactDataIndex;

/** The contact card's rules: duplicate rows collapse, and the better-ranked type labels the merged row. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private DataEntry phone(long id, String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Data._ID, id);
        values.put(Data.DATA1, number);
        values.put(Data.DATA2, type);
        // The same id fills both Data._ID and the entry's id, and the phone kind comes from the
        // app's Sources for the phone MIME type.
        return DataEntry.create(app, Phone.CONTENT_ITEM_TYPE,
                Sources.getInstance(app).getKind(null, Phone.CONTENT_ITEM_TYPE, app, 2), 1, id, values);
    }

    @Test
    public void theSameNumberTwiceCollapsesIntoOneRowOfTheBetterRankedType() {
        ArrayList<DataEntry> rows = new ArrayList<>(List.of(phone(1, "+44 7700 900555", Phone.TYPE_WORK),
                phone(2, "+447700900666", Phone.TYPE_MOBILE), phone(3, "+447700900555", Phone.TYPE_HOME)));
        // Collapses the list in place: rows 1 and 3 merge, and row 2 stays.
        Collapser.collapseList(rows);

        assertEquals(2, rows.size());
        assertEquals("+44 7700 900555", rows.get(0).data);
        // HOME wins over WORK even though the WORK row came first and supplied the data text that
        // is kept.
        assertEquals(Phone.TYPE_HOME, rows.get(0).type);
        assertEquals("Home", rows.get(0).label);
        assertEquals("+447700900666", rows.get(1).data);
        // Compares ranks directly: MMS must get a lower index than type 99, which is not a phone
        // type.
        assertTrue("a type it doesn't know ranks last",
                ContactDataIndex.indexOf(Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MMS) < ContactDataIndex.indexOf(Phone.CONTENT_ITEM_TYPE, 99));
    }
}
