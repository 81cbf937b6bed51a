/*
 * Exercises the app's update check against a local UpdateHost serving a small file as the offered
 * version, both from the main screen's list entry and as a background service started when the app
 * connects. Screens keeps the stacked activities, settles the starts the app makes, and collects
 * intents aimed outside the app; the install request is read from there. host(version) must run
 * before a check that needs a host. tearDown closes the screens, then stops whichever of host and
 * call server started. The last two tests check UpdateResult and version comparison directly.
 */
package com.raltenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.raltenex.ui.IndexActivity;
import com.raltenex.update.UpdateCheckActivity;
import com.raltenex.update.UpdateCheckService;
import com.raltenex.update.UpdateResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import stubs.CallServer;
import stubs.UpdateHost;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.UpdateManager;

/** The update check against the update host stand-in: from the main screen's entry, and in the background. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The bytes the host serves; the downloaded file must match them exactly.
     */
    private static final byte[] PACKAGE = {'P', 'K', 3, 4, 42};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh Screens per test, as JUnit builds a new test instance for each method.
     */
    private final Screens screens = new Screens();
    private UpdateHost host;
    private CallServer server;

    @BeforeClass
    public static void clearTheHub() {
        Screens.clearHub();
    }

    @After
    public void tearDown() throws Exception {
        // close destroys every open screen before leave disconnects and runs these stoppers.
        screens.close(() -> {
            if (host != null) host.stop();
        }, () -> {
            if (server != null) server.stop();
        });
    }

    /** Starts the host offering the version; points update.host at it. */
    private void host(int version) throws Exception {
        // A temp file holding PACKAGE is what the host offers as the new version's package.
        Path file = Files.createTempFile("update", ".apk");
        Files.write(file, PACKAGE);
        host = new UpdateHost(0, version, file);
        host.start();
        AppSettings.getInstance().setString("update.host", "127.0.0.1:" + host.port());
    }

    /** Opens the main screen of a registered phone and taps its check-update entry. */
    private void checkFromMainScreen() throws Exception {
        // A debug uid lets the main screen stay open instead of redirecting to registration.
        AppSettings.getInstance().setString("auth.type", "debug");
        AppSettings.getInstance().setString("auth.uid", "+447700900123");
        ListView entries = screens.open(IndexActivity.class, null).findViewById(R.id.item_list);
        // Position 6 is taken as the check-update entry. settle opens the UpdateCheckActivity the
        // click started, and the wait ends once that screen has finished and been removed.
        entries.performItemClick(null, 6, 6);
        screens.settle();
        screens.await("check ended", () -> screens.screen(UpdateCheckActivity.class) == null);
    }

    @Test
    public void noUpdateShowsNoUpdatesAvailable() throws Exception {
        host(1);
        checkFromMainScreen();
        // Offering version 1 yields no update; the single request sends version=1 in its query.
        assertEquals(app.getString(R.string.no_updates_available), ShadowToast.getTextOfLatestToast());
        assertEquals("GET /update?version=1", host.requests().get(0));
    }

    @Test
    public void updateDownloadsAndMainScreenOffersToInstall() throws Exception {
        host(2);
        checkFromMainScreen();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog shows over the main screen once the check screen has closed, and the
        // result's message holds the downloaded file's path.
        assertTrue(screens.top() instanceof IndexActivity && offer.isShowing());
        String downloaded = AppComponents.getInstance().getUpdateManager().getResult().getMessage();
        assertArrayEquals(PACKAGE, Files.readAllBytes(Path.of(downloaded)));

        offer.findViewById(R.id.confirm_update_ok_button).performClick();
        screens.settle();
        // The install intent has no component, so settle put it in outside rather than opening a
        // screen for it.
        Intent install = screens.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Both sides are compared as URI paths, so the file path and the intent data use the same
        // form.
        assertEquals(new File(downloaded).toURI().getPath(), install.getData().getPath());
    }

    @Test
    public void hostAwayFailsQuietly() throws Exception {
        // freePort's socket is already closed when it returns, so nothing listens on that port and
        // the check cannot connect.
        AppSettings.getInstance().setString("update.host", "127.0.0.1:" + Screens.freePort());
        checkFromMainScreen();
        // No toast and no showing dialog: only the result status records the failure.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UpdateResult.Status.UpdateFailed, AppComponents.getInstance().getUpdateManager().getResult().getStatus());
    }

    @Test
    public void connectingChecksInBackgroundAndNotifies() throws Exception {
        host(2);
        // A call server on a free port lets connect reach the connected state, which is what
        // starts the background check.
        int port = Screens.freePort();
        server = new CallServer(port, null, Collections.emptyMap(), Collections.emptyMap(), 0, Collections.emptyList());
        server.start();
        screens.connect(port);
        // The first started service after connecting must be UpdateCheckService; it is run by hand
        // with startCommand, since Screens.await drives no services.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateCheckService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpdateCheckService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 200 carries the update notice.
        screens.await("update notified", () -> Shadows.shadowOf(nm).getNotification(200) != null);
        Notification n = Shadows.shadowOf(nm).getNotification(200);
        assertEquals(app.getString(R.string.update_notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The tap opens the main screen, which offers the update in place of the notification.
        screens.open(IndexActivity.class, Shadows.shadowOf(n.contentIntent).getSavedIntent());
        // Opening with the notification's saved content intent shows the offer dialog and removes
        // notification 200.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(nm).getNotification(200));
    }

    @Test
    public void resultStates() {
        // failed, noUpdate and present map to the three statuses; only present carries a message,
        // the given path.
        assertEquals(UpdateResult.Status.UpdateFailed, UpdateResult.failed().getStatus());
        assertEquals(UpdateResult.Status.NoUpdate, UpdateResult.noUpdate().getStatus());
        UpdateResult present = UpdateResult.present("/data/update.apk");
        assertEquals(UpdateResult.Status.UpdatePresent, present.getStatus());
        assertEquals("/data/update.apk", present.getMessage());
        assertNull(UpdateResult.noUpdate().getMessage());
    }

    @Test
    public void onlyANewerVersionIsAnUpdate() {
        // isNewer is true only when the first version is greater than the second: 2 over 1 yes,
        // equal or lower no.
        assertTrue(UpdateManager.isNewer(2, 1));
        assertFalse(UpdateManager.isNewer(1, 1));
        assertFalse(UpdateManager.isNewer(0, 1));
    }
}
