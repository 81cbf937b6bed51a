/*
 * Reads the whole body of an HTTP response into a byte array and keeps its status code, which
 * callers read afterwards through getStatusCode.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public final class HttpByteArrayResponseHandler implements ResponseHandler<byte[]> {
    /**
     * Overwritten by each handled response, so it holds the status of the last one.
     */
    private int statusCode;

    public final byte[] handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
        return this.readResponse(httpResponse);
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    private byte[] readResponse(HttpResponse httpResponse) throws IOException {
        // The status is stored before the body is read, so it is set even if reading the body
        // throws.
        this.statusCode = httpResponse.getStatusLine().getStatusCode();
        return IoUtils.readAll(httpResponse.getEntity().getContent());
    }
}
