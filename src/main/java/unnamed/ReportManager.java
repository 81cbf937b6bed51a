package unnamed;

import android.content.Context;

import com.raltenex.platform.ILogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends reports (feedback, automatic failure reports) to the report host named by the
 * "logging.host" setting, as text: the header's fields, a blank line, then the message.
 */
public final class ReportManager {
    /**
     * This is fetched when the class loads, so the platform factory must be installed before
     * ReportManager is first used.
     */
    private static final ILogger LOG = PlatformFactory.getLogger("ReportManager");
    private static final int TIMEOUT_MS = 20000;
    /**
     * This stays null until create is called.
     */
    private static ReportManager instance;

    private final Context context;

    private ReportManager(final Context context) {
        this.context = context;
    }

    static void create(final Context context) {
        instance = new ReportManager(context);
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * A report already filled with the phone's details.
     */
    public final MessageHeader createHeader() {
        // Each call builds a fresh header from the context.
        return new ReportBuilder(context).createDefaultReport();
    }

    /**
     * Sends the report; runs on the caller's thread. Returns whether the host took it.
     */
    public final boolean send(final MessageHeader header) {
        // A new client is made per send and shut down in finally, so no connection outlives the
        // call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // 20000 ms applies both to opening the connection and to each wait for data.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        try {
            // The host is read on every send, so a changed setting applies to the next report.
            HttpPost post = new HttpPost("http://" + AppSettings.getInstance().getString("logging.host") + "/report/");
            // The fields are joined by "\n", with a blank line before the message. A null field is
            // sent as the text "null".
            post.setEntity(new StringEntity("To: " + header.getTo() + "\nFrom: " + header.getFrom()
                    + "\nCc: " + header.getCc() + "\nBcc: " + header.getBcc() + "\nReply-To: " + header.getReplyTo()
                    + "\nSubject: " + header.getSubject() + "\n\n" + header.getMessage(), "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            // Only 200 counts as taken. Any other status, even another 2xx, returns false.
            return response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            LOG.logWarning("Cannot send the report", e);
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
