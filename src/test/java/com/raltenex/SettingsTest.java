/*
 * Checks the typed option store behind AppSettings.getInstance(): its defaults as loaded at start,
 * writes that reach the system_options shared preferences and the change listeners, reloading with
 * load(app), and what happens to stored strings outside an option's type or choices. Options are
 * read by key through typed getters, while the same values are read raw through prefs to see what
 * was actually stored.
 */
package com.raltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltenex.audio.PreferredCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;

/** The settings as the Application loads them at the start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();
    private final SharedPreferences prefs = app.getSharedPreferences("system_options", 0);

    @Test
    public void typedOptionsKeepTheirDefaultsAndStoreThem() {
        assertEquals(7555, settings.getInt("connect.port"));
        assertEquals("certificate", settings.getString("auth.type"));
        assertTrue(settings.getBoolean("connect.ping"));
        assertEquals(PreferredCodec.ANY, settings.get("audio.preferred_codec"));
        assertEquals("test_root_ca.der", settings.getString("auth.root_cert"));
        // The ping timeout default is stored as the string "360", so integer options are written
        // to the preferences as text.
        assertEquals("360", prefs.getString("connect.pingtout", null));
    }

    @Test
    public void aChangeIsStoredSurvivesARestartAndReachesTheListeners() throws Exception {
        final List<String> changed = new ArrayList<String>();
        settings.addChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences p, String key) {
                changed.add(key);
            }
        });
        settings.setInt("connect.pingtout", 120);
        settings.setString("auth.type", "passphrase");
        settings.setBoolean("connect.ping", false);
        // Listeners hear once per set, in call order, with the key alone.
        assertEquals("[connect.pingtout, auth.type, connect.ping]", changed.toString());

        // load re-reads the stored preferences as a restart would, so the changed values come back
        // instead of the defaults.
        settings.load(app);

        assertEquals(120, settings.getInt("connect.pingtout"));
        assertEquals("passphrase", settings.getString("auth.type"));
        assertEquals(false, settings.getBoolean("connect.ping"));
    }

    @Test
    public void storedValuesOutsideTheirTypeFallBack() throws Exception {
        // Written straight into the preferences, past the typed setters: after load, "42" for the
        // ping interval and "abc" for the user hash read back as 5 and -1.
        prefs.edit().putString("connect.ping_interval", "42").putString("connect.user_hash", "abc").commit();

        settings.load(app);

        assertEquals(5, settings.get("connect.ping_interval"));
        assertEquals(-1, settings.get("connect.user_hash"));
        try {
            // A value outside auth.type's choices throws IllegalArgumentException and leaves the
            // stored certificate value in place.
            settings.setString("auth.type", "none");
            fail("a value outside the choices was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("certificate", settings.getString("auth.type"));
        }
    }
}
