/*
 * Checks a certificate against a chain of certificates, each given as bytes.
 */
package com.raltenex.platform.security;

public interface ICertValidator {

	boolean verifyCertificate(byte[] cert, byte[][] chain) throws Exception;
}
