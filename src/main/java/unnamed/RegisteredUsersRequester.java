package unnamed;

import com.raltenex.platform.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class RegisteredUsersRequester {

	/**
	 * Used for both the connect and read timeouts: 20000 ms is 20 s.
	 */
	private static final int TIMEOUT_MS = 20000;

	private static final ILogger LOG = PlatformFactory.getInstance().getLogger(
			"RegisteredUsersRequester");

	/**
	 * Check particular phones against system in order to check for registered
	 * users. if the retrieved value is a subset of the phones set, this then
	 * means theses phones are registered on our system.
	 * 
	 * @param phones
	 *            the set of phones number to check
	 * @param knownPhones
	 *            filled by the retrieved registered phones
	 * @return whenever the operation has been successful or not.
	 * @throws IOException
	 */
	public static boolean checkRegisteredUsers(Collection<String> phones,
			Set<String> knownPhones) throws IOException {

		// Numbers are joined with ";" and gzipped. A non-empty reply is read in the same format.
		byte[] data = StringUtils.gzip(StringUtils.join(";", phones));

		HttpResponse response = postRequest(data);

		// The body is read only when the status is 200.
		InputStream in = response.getEntity().getContent();
		if (response.getStatusLine().getStatusCode() == 200) {

			byte[] buffer = IoUtils.readAll(in);

			// An empty 200 reply means no number is registered and still counts as success.
			if (buffer.length != 0) {

				String contents = StringUtils.gunzip(buffer);

				// Adds to knownPhones without clearing it first.
				knownPhones.addAll(Arrays.asList(contents.split(";")));
			}
			return true;
		}

		// Any other status returns false and leaves knownPhones unchanged.
		return false;
	}

	private static HttpResponse postRequest(byte[] data) throws IOException {

		// A new client is created for every request.
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT,
				"Apache-HttpClient/Softphone");
		httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
				"UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);

		// Plain HTTP to the configured host, with the key carried in the query string.
		String url = "http://"
				+ AppSettings.getInstance().getString("misc.registered_users_server")
				+ "/subscribers?key=" + ApiKeys.getKey();

		HttpPost postMethod = new HttpPost(url);
		postMethod.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		FormField field = new FormField("contents", new ByteArrayPartSource(
				"contacts", data));

		postMethod.setEntity(new RequestEntity(field));

		return client.execute(postMethod);
	}

}
