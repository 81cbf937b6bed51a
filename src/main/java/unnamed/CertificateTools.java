package unnamed;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Reads a certificate and checks it against the private key it was requested for.
 */
public final class CertificateTools {
    /**
     * Any bytes would do: only sign-then-verify with the same bytes matters, so the default
     * charset is irrelevant.
     */
    private static final byte[] PROBE = "certificate key probe".getBytes();

    private CertificateTools() {
    }

    /**
     * Returns null when the bytes are not an X.509 certificate.
     */
    public static Certificate parse(final byte[] encoded) {
        try {
            // Any failure, including bad encoding, maps to null.
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when a signature made with the private key verifies with the certificate's key.
     */
    public static boolean matchesKey(final Certificate certificate, final PrivateKey key) {
        try {
            // A key of another pair or algorithm, or any exception, gives false.
            return DsaSignManager.verify(certificate, DsaSignManager.sign(key, PROBE), PROBE);
        } catch (Exception e) {
            return false;
        }
    }
}
