/*
 * Performs one Diffie-Hellman exchange over fixed group parameters through the provider registered
 * as SC. generatePublicKey creates a key pair and the agreement state. It must therefore be called
 * before computeSharedSecret, which combines the peer's public value with that state.
 */
package unnamed;

import com.raltenex.platform.security.IDiffieHellman;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/** Implements Diffie Hellman key exchange */
public final class DiffieHellman implements IDiffieHellman {

	private DHParameterSpec   params;
	private KeyAgreement      agreement;

	public DiffieHellman() {
		// MODULUS is read as an unsigned big-endian number, and the 128 sets the private exponent
		// size in bits.
		params = new DHParameterSpec(new BigInteger(1, MODULUS),
				BigInteger.valueOf(GENERATOR), 128);
	}

	@Override
	public byte[] generatePublicKey() throws Exception {
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH", "SC");

		keyGen.initialize(params);

		// Generate public and private pair.
		KeyPair pair = keyGen.generateKeyPair();

		// Initialize agreement state.
		agreement = KeyAgreement.getInstance("DH", "SC");

		agreement.init(pair.getPrivate(), params);

		// toByteArray uses two's complement and may add a leading zero sign byte.
		// computeSharedSecret reads its input as unsigned, so such a byte does no harm there.
		return ((DHPublicKey)pair.getPublic()).getY().toByteArray();
	}

	@Override
	public byte[] computeSharedSecret(byte[] bytes) throws Exception {
		KeyFactory         keyFact = KeyFactory.getInstance("DH", "SC");
		DHPublicKeySpec        pubKeySpec = new DHPublicKeySpec(new BigInteger(1, bytes),
				params.getP(), params.getG());

		agreement.doPhase(keyFact.generatePublic(pubKeySpec), true);

		return agreement.generateSecret();
	}

	static {
		// Runs when the class loads, before any instance asks for the SC provider.
		Security.addProvider(new BouncyCastleProvider());
	}
}
