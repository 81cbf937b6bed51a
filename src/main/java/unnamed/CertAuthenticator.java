/*
 * init must run first and creates every platform service from the factory. start creates the
 * client Diffie-Hellman public value, sends it, and keeps it in clientPublicKey. processChallenge
 * then checks the server's reply against that value. Every failure in processChallenge is posted
 * to ErrorReporter and ends the method without sending a response.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.IHandshaker;
import com.raltenex.platform.ILogger;
import com.raltenex.platform.security.ICertValidator;
import com.raltenex.platform.security.ICertificateStore;
import com.raltenex.platform.security.ICipherManager;
import com.raltenex.platform.security.IDiffieHellman;
import com.raltenex.platform.security.IDigester;
import com.raltenex.platform.security.IDigesterFactory;
import com.raltenex.platform.security.ISignManager;

/**
 * Performs a Diffie-Hellman key exchange, using digital signatures and certificates to
 * validate the server.
 * <p/>
 * The client sends its public value, validates the server's certificate chain and signed
 * response, and answers with its own certificate and an encrypted signature.  Keys are derived
 * from 32 byte segments of the shared secret using SHA-256 and MD5.
 */
public final class CertAuthenticator implements IHandshaker
{
    private static final ILogger LOG = PlatformFactory.getLogger("CertAuthenticator");

    /**
     * The shared secret is read as 32-byte segments at offsets 0, 32, 64 and 96, so it must be at
     * least 128 bytes long.
     */
    private static final int SEGMENT_LENGTH = 32;

    private static final int SEGMENT_0_OFFSET = 0;
    private static final int SEGMENT_1_OFFSET = SEGMENT_LENGTH;
    private static final int SEGMENT_2_OFFSET = SEGMENT_LENGTH << 1;
    private static final int SEGMENT_3_OFFSET = SEGMENT_LENGTH * 3;

    private ICertificateStore certStore;

    private IDiffieHellman dhKeyAgreement;

    private ICertValidator certValidator;


    private ICipherManager cipherManager;

    private ISignManager signManager;

    private IDigesterFactory digesterFactory;

    // Saved locally in initAuthentication and later used in
    // processChallenge to store the current public key.
    private byte[] clientPublicKey;

    /**
     * Must be called before start or processChallenge, since every collaborator comes from the
     * given factory.
     */
    public final void init(PlatformFactory factory)
    {
        this.certStore = factory.createCertificateStore();
        this.dhKeyAgreement = factory.createDiffieHellman();
        this.certValidator = factory.createCertValidator();
        this.cipherManager = factory.createCipherManager();
        this.signManager = factory.createSignManager();
        this.digesterFactory = factory.createDigesterFactory();
    }

    @Override
    public final int start(ICommandTransport transport) throws Exception
    {
        // Kept so processChallenge can include it in both signature steps; start must therefore
        // run before processChallenge.
        this.clientPublicKey = this.dhKeyAgreement.generatePublicKey();

        // Send the public key
        transport.sendHandshakeCertificate(this.clientPublicKey);

        return 5;
    }

    public final void processChallenge(final HandshakeChallenge response, final ICommandTransport transport) throws Exception
    {
        // Without a loaded client certificate no response could be signed, so an error is posted
        // and nothing is sent.
        if (!this.certStore.isInitialized())
        {
            final ErrorCommand error = new ErrorCommand("Client certificate is not loaded.");
            ErrorReporter.getInstance().post(error);
            return;
        }

        // The server's chain is checked against the local root certificate before any server value
        // is used. Any exception in the steps below is logged and reported the same way as a
        // failed check.
        try
        {
            // Report an invalid cert chain
            if (!this.certValidator.verifyCertificate(this.certStore.getRootCertificate(), response.getCertChain()))
            {
                final ErrorCommand error = new ErrorCommand("Invalid certificate chain");
                ErrorReporter.getInstance().post(error);
                return;
            }

            byte[] serverPublicKey = response.getPublicValue();
            byte[] dhSharedSecret = this.dhKeyAgreement.computeSharedSecret(serverPublicKey);

            // Key and IV both come from the shared secret, so each side computes them
            // independently without sending them.
            byte[] encryptKey = deriveEncryptionKey(dhSharedSecret, this.digesterFactory);
            byte[] iv = deriveIv(dhSharedSecret, this.digesterFactory);
            this.cipherManager.setIv(iv);
            // The cipher IV must be set before this call. The challenge's iv field is then
            // decrypted with the derived key, and the result is checked below as the server's
            // signature.
            byte[] plainText = this.cipherManager.decrypt(encryptKey, response.getIv());

            // The first chain entry is taken as the server's own certificate and verifies the
            // signature over both public values.
            byte[] serverCertEncoded = response.getCertChain()[0];

            if (!this.signManager.verify(serverCertEncoded,
                    plainText,
                    this.clientPublicKey,
                    serverPublicKey))
            {
                final ErrorCommand error = new ErrorCommand("Invalid DH response");
                ErrorReporter.getInstance().post(error);
                return;
            }

            // Construct the response
            byte[] signature = signManager.sign(this.certStore.getPrivateKey(),
                    serverPublicKey,
                    this.clientPublicKey);
            // The signature covers the server's value first and the client's value second, and it
            // is encrypted with the same derived key.
            byte[] encryptedSignature = this.cipherManager.encrypt(encryptKey, signature);

            transport.sendCertificateResponse(this.certStore.getCertificate(), encryptedSignature);
        }
        catch (Exception e)
        {
            LOG.error("Unable to process certificate authentication.", e);
            ErrorReporter.getInstance().post(new ErrorCommand("Unable to process certificate authentication."));
        }
    }

    private static byte[] deriveEncryptionKey(byte[] dh, IDigesterFactory factory) throws Exception
    {
        IDigester digester = factory.createSha256Digester();
        // Key is SHA-256 over bytes 0..31 of the shared secret.
        return digester.digest(dh, SEGMENT_0_OFFSET, SEGMENT_LENGTH);
    }

    private static byte[] deriveIv(byte[] dh, IDigesterFactory factory) throws Exception
    {
        IDigester digester = factory.createMd5Digester();
        // IV is MD5 over bytes 0..31 followed by bytes 96..127 of the shared secret.
        return (digester
                .update(dh, SEGMENT_0_OFFSET, SEGMENT_LENGTH)
                .digest(dh, SEGMENT_3_OFFSET, SEGMENT_LENGTH));
    }

    private static void deriveSessionKeys(byte[] dh, KeyMaterial material, IDigesterFactory f) throws Exception
    {
        IDigester shaDigester = f.createSha256Digester();
        IDigester md5Digester = f.createMd5Digester();

        byte[] iv = shaDigester.digest(dh, SEGMENT_1_OFFSET, SEGMENT_LENGTH);
        material.setIv(iv);

        byte[] sessionKey = md5Digester
                .update(dh, SEGMENT_1_OFFSET, SEGMENT_LENGTH)
                .digest(dh, SEGMENT_3_OFFSET, SEGMENT_LENGTH);

        material.setSessionKey(sessionKey);

        shaDigester.reset();
        md5Digester.reset();

        byte[] salt = shaDigester.digest(dh, SEGMENT_2_OFFSET, SEGMENT_LENGTH);
        material.setSalt(salt);

        byte[] mac = md5Digester
                .update(dh, SEGMENT_2_OFFSET, SEGMENT_LENGTH)
                .digest(dh, SEGMENT_3_OFFSET, SEGMENT_LENGTH);

        material.setMac(mac);
        material.setNonce(ByteUtils2.copyBytes(dh, SEGMENT_3_OFFSET, SEGMENT_LENGTH));
    }
}
