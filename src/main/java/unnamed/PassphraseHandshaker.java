/*
 * Runs a passphrase handshake whose steps must come in order. configure obtains the security
 * services and options from the factory. start sends a random 32-byte client nonce and returns 6.
 * processAuthResponse checks the server reply and sends back an encrypted response. The reply is
 * used only if its certificate chain verifies against the stored root and its signature over both
 * nonces verifies with the first certificate; otherwise an ErrorCommand is posted and nothing is
 * sent.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.IHandshaker;
import com.raltenex.platform.ILogger;
import com.raltenex.platform.IOptions;
import com.raltenex.platform.security.ICertValidator;
import com.raltenex.platform.security.ICertificateStore;
import com.raltenex.platform.security.ICipherManager;
import com.raltenex.platform.security.IDigesterFactory;
import com.raltenex.platform.security.ISignManager;

public final class PassphraseHandshaker implements IHandshaker {
    private static final ILogger LOGGER = PlatformFactory.getLogger("PassphraseAuthenticator");

    private IOptions options;
    private ICertificateStore certificateStore;
    private ICertValidator certValidator;
    private ICipherManager cipherManager;
    private ISignManager signManager;
    private IDigesterFactory digesterFactory;
    /**
     * Set by start and read by processAuthResponse, so start must run first.
     */
    private byte[] clientNonce;

    public final void configure(PlatformFactory factory) {
        this.certificateStore = factory.createCertificateStore();
        this.certValidator = factory.createCertValidator();
        this.cipherManager = factory.createCipherManager();
        this.signManager = factory.createSignManager();
        this.digesterFactory = factory.createDigesterFactory();
        this.options = factory.getOptions();
    }

    @Override
    public final int start(ICommandTransport transport) throws Exception {
        byte[] nonce = new byte[32];
        ByteUtils2.fillRandom(nonce);
        this.clientNonce = nonce;
        transport.sendHandshakePassphrase(this.clientNonce);
        return 6;
    }

    public final void processAuthResponse(SignedMessage message, ICommandTransport transport) throws Exception {
        try {
            if (!certValidator.verifyCertificate(certificateStore.getRootCertificate(), message.getBlocks())) {
                ErrorReporter.getInstance().post(new ErrorCommand("Invalid certificate chain"));
                return;
            }

            byte[] signature = message.getSignature();
            byte[] serverCertificate = message.getBlocks()[0];
            byte[] serverNonce = message.getNonce();

            if (!signManager.verify(serverCertificate,
                                            signature,
                                            serverNonce,
                                            this.clientNonce)) {
                ErrorReporter.getInstance().post(new ErrorCommand("Invalid DH response"));
                return;
            }

            // Both values come from the options read in configure.
            String login = options.getString("auth.login");
            String passphrase = options.getString("auth.passphrase");

            // Client nonce first, then server nonce; this is the plaintext that gets encrypted.
            byte[] secret = ByteUtils2.concat(this.clientNonce, serverNonce);

            // An MD5 digest of the signature becomes the cipher IV before the key is derived and
            // the secret encrypted.
            byte[] md = digesterFactory.createMd5Digester().digest(message.getSignature());
            cipherManager.setIv(md);

            // The key comes from the configured passphrase and the login's UTF-8 bytes.
            byte[] passwordKey = cipherManager.deriveKey(passphrase.toCharArray(), login.getBytes("UTF-8"), 256);
            byte[] trailer = cipherManager.encrypt(passwordKey, secret);

            transport.sendPassphraseResponse(trailer);
        } catch (Exception e) {
            LOGGER.error("Unable to process passphrase authentication.", e);
            ErrorReporter.getInstance().post(new ErrorCommand("Unable to process certificate passphrase."));
        }
    }
}
