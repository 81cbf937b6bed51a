package unnamed;

import com.raltenex.platform.security.ICertValidator;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Checks a server's certificate chain: each certificate is signed by the next one, and the last by
 * the root certificate.
 */
public final class CertValidator implements ICertValidator {

	/**
	 * Returns false for a chain that does not lead to the root; a certificate that cannot be
	 * parsed throws.
	 */
	@Override
	public final boolean verifyCertificate(byte[] root, byte[][] chain) throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		Certificate signer = factory.generateCertificate(new ByteArrayInputStream(root));
		// Every certificate is parsed before any check, so a malformed one throws rather than
		// returning false.
		Certificate[] certs = new Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			certs[i] = factory.generateCertificate(new ByteArrayInputStream(chain[i]));
		}
		try {
			// chain[0] is the leaf. The root verifies the last entry, and each entry then verifies
			// the one before it.
			for (int i = certs.length - 1; i >= 0; i--) {
				certs[i].verify(signer.getPublicKey());
				signer = certs[i];
			}
		} catch (GeneralSecurityException e) {
			return false;
		}
		// An empty chain yields false, though the loop checked nothing.
		return chain.length > 0;
	}
}
