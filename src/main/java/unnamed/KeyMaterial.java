/*
 * Holds one process-wide set of session key material. The getters are private, so other classes
 * can only set each array or clear them all with reset.
 */
package unnamed;

/**
 * Simple holder of reusable stuff.
 */
public final class KeyMaterial {
	private static final KeyMaterial km = new KeyMaterial();
	
	private byte[] nonce;
	private byte[] sessionKey;
	private byte[] iv;
	private byte[] salt;
	private byte[] mac;
	
	public static KeyMaterial getInstance() {
		return km;
	}
	
	private KeyMaterial() {
	}

	private byte[] getNonce() {
		return nonce;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show here.
	 */
	public final void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	private byte[] getSessionKey() {
		return sessionKey;
	}

	public final void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	private byte[] getIv() {
		return iv;
	}

	public final void setIv(byte[] iv) {
		this.iv = iv;
	}

	private byte[] getSalt() {
		return salt;
	}

	public final void setSalt(byte[] salt) {
		this.salt = salt;
	}

	private byte[] getMac() {
		return mac;
	}

	public final void setMac(byte[] mac) {
		this.mac = mac;
	}
	
	/**
	 * Sets all five references back to null.
	 */
	public final void reset() {
		nonce = null;
		iv = null;
		sessionKey = null;
		salt = null;
		mac = null;
	}
}
