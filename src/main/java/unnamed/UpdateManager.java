package unnamed;

import android.content.Context;
import android.content.Intent;

import com.raltenex.platform.ILogger;
import com.raltenex.update.UpdateCheckService;
import com.raltenex.update.UpdateResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Asks the update host (the setting update.host) whether a version newer than the app's exists and
 * downloads it. GET http://HOST/update?version=N, N being the app's versionCode, answers 204 when
 * there is none, or 200 and two lines: the newer versionCode and the package's path on the host,
 * which is then downloaded into the app's files. A downloaded update is announced by
 * {@link UpdateNotifier}; the main screen offers to install it. Each connection to the call server
 * starts a check in the background ({@link UpdateCheckService}) until an update is downloaded.
 * The UI thread may cancel a check that runs on another thread.
 */
public final class UpdateManager extends BaseCallListener {
    private static final ILogger LOG = PlatformFactory.getLogger("UpdateManager");
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final String PACKAGE_FILE = "update.apk";

    private final Context context;
    /** One check at a time: a second one waits for the first. */
    private final Object checkLock = new Object();
    private volatile boolean cancelled;
    private volatile HttpGet request;
    private volatile UpdateResult result;

    public UpdateManager(Context context) {
        this.context = context;
    }

    @Override
    public void eventConnected() {
        // Only checks until an update is downloaded; after that, reconnecting starts nothing.
        if (!isUpdatePresent()) {
            context.startService(new Intent(context, UpdateCheckService.class));
        }
    }

    /** Checks for an update and downloads it, blocking; the outcome is then {@link #getResult()}. */
    public void checkForUpdate() {
        synchronized (checkLock) {
            // A cancel made before this check took the lock is forgotten here.
            cancelled = false;
            UpdateResult checked;
            try {
                checked = check();
            } catch (Exception e) {
                LOG.logWarning("Update check failed: " + e, e);
                // Any exception, including the one a cancel causes, ends the check as failed
                // rather than escaping.
                checked = UpdateResult.failed();
            } finally {
                // Cleared so that a later cancel cannot abort a request that belongs to a finished
                // check.
                request = null;
            }
            // Set only after the request is cleared; the volatile write makes the outcome visible
            // to getResult on other threads.
            result = checked;
            if (checked.getStatus() == UpdateResult.Status.UpdatePresent) {
                new UpdateNotifier(context).showUpdateNotification();
            }
        }
    }

    /** The outcome of the last check, or null before the first one ends. */
    public UpdateResult getResult() {
        return result;
    }

    /** Stops a running check, from any thread: it ends as failed. */
    public void cancel() {
        // The flag is set before the request is read, and execute publishes the request before
        // reading the flag, so a running check sees at least one of them.
        cancelled = true;
        HttpGet running = request;
        if (running != null) {
            running.abort();
        }
    }

    /** Whether the last check downloaded an update. */
    public boolean isUpdatePresent() {
        UpdateResult last = result;
        return last != null && last.getStatus() == UpdateResult.Status.UpdatePresent;
    }

    /** An update is offered only for a version newer than the app's. */
    public static boolean isNewer(int offeredVersion, int appVersion) {
        // For example, 12 over 11 is newer; 11 over 11 is not, so an equal version is no update.
        return offeredVersion > appVersion;
    }

    private UpdateResult check() throws Exception {
        String host = AppSettings.getInstance().getString("update.host");
        int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT_MS);

        HttpResponse answer = execute(httpClient, "http://" + host + "/update?version=" + appVersion);
        int status = answer.getStatusLine().getStatusCode();
        if (status == 204) {
            return UpdateResult.noUpdate();
        }
        if (status != 200) {
            throw new IOException("update host answered " + status);
        }
        // The body holds two lines: the offered versionCode, then the package path.
        BufferedReader lines = new BufferedReader(new InputStreamReader(answer.getEntity().getContent(), "UTF-8"));
        int offeredVersion;
        String packagePath;
        try {
            // A missing line gives a null and a non-number fails parseInt; either ends the check
            // as failed.
            offeredVersion = Integer.parseInt(lines.readLine().trim());
            packagePath = lines.readLine().trim();
        } finally {
            IoUtils.closeAll(lines);
        }
        if (!isNewer(offeredVersion, appVersion)) {
            return UpdateResult.noUpdate();
        }

        // The path is appended right after the host, so it must begin with "/".
        HttpResponse download = execute(httpClient, "http://" + host + packagePath);
        if (download.getStatusLine().getStatusCode() != 200) {
            throw new IOException("package download answered " + download.getStatusLine().getStatusCode());
        }
        // Always the same file in the app's files, overwritten by each download.
        File file = new File(context.getFilesDir(), PACKAGE_FILE);
        InputStream in = download.getEntity().getContent();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeAll(in, out);
        }
        // Catches a cancel that came after the last read: the file stays written, but the result
        // is failed.
        if (cancelled) {
            throw new IOException("cancelled");
        }
        LOG.logDebug("Update to version " + offeredVersion + " downloaded: " + file);
        return UpdateResult.present(file.getPath());
    }

    /** Runs the request where cancel can abort it. */
    private HttpResponse execute(DefaultHttpClient httpClient, String uri) throws IOException {
        HttpGet get = new HttpGet(uri);
        // Published before the flag check, so a cancel arriving now can still abort this request.
        request = get;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        return httpClient.execute(get);
    }
}
