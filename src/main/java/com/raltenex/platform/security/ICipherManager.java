/*
 * Symmetric cipher helper: derives a key from a password and salt, encrypts and decrypts under a
 * set IV, and wipes buffers.
 */
package com.raltenex.platform.security;

public interface ICipherManager {

	void wipe(byte[] data);

	void setIv(byte[] iv);

	byte[] deriveKey(char[] password, byte[] salt, int length);

	byte[] decrypt(byte[] key, byte[] ciphertext) throws Exception;

	byte[] encrypt(byte[] key, byte[] cleartext) throws Exception;
}
