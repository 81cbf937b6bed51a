package com.raltenex.platform.security;

public interface ISignManager {

	/**
	 * verify takes the same data as sign, a certificate for its key, plus the signature to check.
	 */
	boolean verify(byte[] certificate, byte[] signature, byte[] data1, byte[] data2) throws Exception;

	byte[] sign(byte[] privateKey, byte[] data1, byte[] data2) throws Exception;
}
