package com.raltenex.platform.security;

public interface ISignManager {

	/**
	 * verify takes the same data, signer and key as sign, plus the signature to check.
	 */
	boolean verify(byte[] data, byte[] signer, byte[] signature, byte[] key) throws Exception;

	byte[] sign(byte[] data, byte[] signer, byte[] key) throws Exception;
}
