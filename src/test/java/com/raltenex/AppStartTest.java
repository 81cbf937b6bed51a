/*
 * Robolectric tests that start the app from its launcher intent and follow the first two entries
 * of the main screen's list. The first entry opens the about screen, whose text is checked; the
 * second sends a view intent, whose action and address are checked.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.ui.AboutActivity;
import com.raltenex.ui.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.AppSettings;

/** The start: the launcher's intent opens the main screen, and its entries open About and Help. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The two auth settings are written before the activity is built, so they are in place when it
     * starts; the assert checks that the launcher intent resolves to IndexActivity.
     */
    private IndexActivity start() {
        AppSettings.getInstance().setString("auth.type", "debug");
        AppSettings.getInstance().setString("auth.uid", "1001");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltenex");
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through its start-up lifecycle up to resumed and visible.
        return Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
    }

    @Test
    public void aboutShowsNameAndVersion() {
        IndexActivity index = start();
        ListView list = (ListView) index.findViewById(R.id.item_list);
        assertEquals("About", list.getAdapter().getItem(0));
        // A click with a null view still reaches the list's item-click listener; the started
        // intent is only recorded by the shadow, so the next activity is built from it by hand.
        list.performItemClick(null, 0, 0);

        Intent next = Shadows.shadowOf(index).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Raltenex 1.0", ((TextView) about.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void helpOpensTheHelpAddress() {
        IndexActivity index = start();
        ListView list = (ListView) index.findViewById(R.id.item_list);
        assertEquals("Help", list.getAdapter().getItem(1));
        // Nothing is built for this entry; the test only reads the recorded intent.
        list.performItemClick(null, 1, 1);

        Intent next = Shadows.shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://help.example/", next.getDataString());
    }
}
