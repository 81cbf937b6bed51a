/*
 * Key agreement: generatePublicKey yields this side's public value, and computeSharedSecret turns
 * a peer's public key into the shared secret. GENERATOR and MODULUS are fixed constants visible to
 * every implementation, the modulus given as a signed byte array.
 */
package com.raltenex.platform.security;

public interface IDiffieHellman {

	byte[] computeSharedSecret(byte[] peerKey) throws Exception;

	byte[] generatePublicKey() throws Exception;

	static final long GENERATOR = 5;

	static final byte[] MODULUS = { -51, 81, 71, -6, 23, 59, -84, 32, 67, 125, 57, -4, 110, -102, -89, 78, 96, 113, 82,
			92, 2, -47, -58, -122, -112, -90, 27, 95, 45, 79, 116, 45, 5, -60, -66, 37, -72, -5, -113, -51, -56,
			-105, 121, -110, 16, -26, -95, -10, -125, -42, 94, -16, -8, -104, 123, -124, -80, 103, -46, -30, 36, 118,
			-54, 45, 48, -23, -40, 44, -55, 18, -113, -44, 60, -11, -32, 50, 62, 124, -48, 84, -29, -86, 76, -118, 43,
			51, 81, -118, -98, -108, -31, 49, 124, -125, 12, -59, -89, -27, 49, 34, 39, 7, 32, 87, -98, -116, -126,
			-89, -8, -97, -44, -88, -100, 108, 98, -6, 1, -20, 99, 108, 29, 112, 62, -26, -92, 89, 85, 127 };
}
