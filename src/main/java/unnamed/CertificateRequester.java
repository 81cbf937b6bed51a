/*
 * Obtains a client certificate by generating a DSA key pair and a PKCS#10 request, posting the
 * request over HTTP, and saving the returned certificate with its private key into a
 * CertificateStore. The three public methods must run in order. createCertificateRequest fills
 * keyPair and certificateRequest, sendRegistrationRequest reads certificateRequest and fills
 * certificateBytes, and installCertificate reads both keyPair and certificateBytes. Calling them
 * out of order dereferences fields that are still null.
 */
package unnamed;

import com.raltenex.platform.ILogger;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.spongycastle.jce.PKCS10CertificationRequest;
import org.spongycastle.jce.X509Principal;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class CertificateRequester {
    /**
     * Used for both the connect timeout and the socket read timeout, so each phase can wait up to
     * 60 seconds.
     */
    private static final int CONNECT_TIMEOUT_MS = 60000;
    private CertificateStore store;
    private KeyPair keyPair;
    private String uid;
    private String baseUrl;
    private String query;
    /**
     * Raw response body from the registration server; sendRegistrationRequest sets it and
     * installCertificate consumes it.
     */
    private byte[] certificateBytes;
    private PKCS10CertificationRequest certificateRequest;

    static {
        // Registers the Bouncy Castle based provider once per class load; the "SC" provider lookup
        // in createCertificateRequest depends on it.
        Security.addProvider(new BouncyCastleProvider());
    }

    private static final ILogger log = PlatformFactory.getLogger("CertificateRequester");

    public CertificateRequester(CertificateStore store, String uid, String baseUrl,
            String query) {
        this.store = store;
        this.uid = uid;
        this.baseUrl = baseUrl;
        this.query = query;
    }

    public final void createCertificateRequest() throws Exception {
        // Generates a 1024-bit DSA key pair and a SHA1withDSA PKCS#10 request with subject
        // O=Dialnet,CN=<uid>; the uid's "+" is escaped, since it separates names otherwise.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("DSA", "SC");
        keyPairGenerator.initialize(1024); // bit length
        keyPair = keyPairGenerator.generateKeyPair();

        X509Principal namePrincipal = new X509Principal("O=Dialnet,CN=" + uid.replace("+", "\\+"));

        certificateRequest = new PKCS10CertificationRequest("SHA1withDSA",
                namePrincipal, keyPair.getPublic(), null, keyPair.getPrivate());
    }

    public final void sendRegistrationRequest() throws IOException,
            ConnectionException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setParameter("http.useragent", "Apache-HttpClient/Dialpoint");
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, CONNECT_TIMEOUT_MS);
        try {
            // The query is appended after "/?", so baseUrl "base" and query "q=1" give
            // "base/?q=1"; neither part is escaped here.
            String requestURL = baseUrl + "/?" + query;
            HttpPost httppost = new HttpPost(requestURL);
            // The POST body is the DER encoding of the PKCS#10 request, sent as raw bytes.
            ByteArrayEntity request = new ByteArrayEntity(certificateRequest
                    .getEncoded());
            httppost.setEntity(request);
            HttpByteArrayResponseHandler responseHandler = new HttpByteArrayResponseHandler();
            certificateBytes = httpClient.execute(httppost,
                    responseHandler);
            // certificateBytes is already assigned at this point, so a non-200 reply leaves it
            // holding the handler's result while the method throws.
            int statusCode = responseHandler.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new ConnectionException("Server connection error");
            }
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.getConnectionManager().shutdown();
        }
    }

    public final void installCertificate() throws Exception {
        // Verification runs before the store is reset, so a malformed certificate, or one not
        // matching the private key, throws and leaves the previous store contents untouched.
        verifyCertificate(certificateBytes, keyPair.getPrivate());
        store.reset();
        store.setCertificate(certificateBytes);
        // The private key is stored in its encoded form; it is the same key whose public half went
        // into the request.
        store.setPrivateKey(keyPair.getPrivate().getEncoded());
    }

    private static void verifyCertificate(byte[] certBytes, PrivateKey priv)
            throws Exception {
        // A null from parse is treated as undecodable bytes. A parsed certificate must then match
        // the private key generated for this request, otherwise a ConnectionException reports the
        // mismatch.
        Certificate cert = CertificateTools.parse(certBytes);
        if (cert == null) {
            throw new ConnectionException("Invalid certificate encoding");
        }
        if (!CertificateTools.matchesKey(cert, priv)) {
            throw new ConnectionException("Wrong certificate");
        }
    }
}
