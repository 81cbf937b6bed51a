/*
 * Asks the registration server, whose host comes from the ps.host setting, to self-register a
 * phone number over HTTP GET, and returns the first line of the response body. Any failure along
 * the way is logged as a warning and yields null instead of an exception.
 */
package unnamed;

import com.raltenex.platform.ILogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SelfRegistrar {
    private static final ILogger LOG = PlatformFactory.getLogger("SelfRegistration");
    private static final int CONNECT_TIMEOUT_MS = 20000;

    public static String register(String phoneNumber) {
        InputStream in = null;
        String invite = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter("http.useragent", "Apache-HttpClient/Ringfield");
            // 20 s for connecting and for each socket read.
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, CONNECT_TIMEOUT_MS);
            // The number is URL-encoded; String.valueOf turns a null number into the text null
            // rather than failing.
            HttpGet request = new HttpGet(new URI("http://" + AppSettings.getInstance().getString(
                    "ps.host") + "/selfregister/?number=" + URLEncoder.encode(String.valueOf(phoneNumber), "UTF-8")
                    + "&key=" + Integer.toString(ApiKeys.getKey())));

            HttpResponse response = httpClient.execute(request);

            in = response.getEntity().getContent();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in), 8192);
            // Only the first line is read; an empty body yields null.
            invite = buffer.readLine();
        } catch (Exception e) {
            invite = null;
            LOG.logWarning(e.getMessage(), e);
        } finally {
            IoUtils.closeAll(in);
        }
        return invite;
    }
}
