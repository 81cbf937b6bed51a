/*
 * Supplies this client's certificate, private key and root certificate as bytes, and reports
 * whether it is initialized.
 */
package com.raltenex.platform.security;

public interface ICertificateStore {

	boolean isInitialized() throws Exception;

	byte[] getCertificate() throws Exception;

	byte[] getPrivateKey() throws Exception;

	byte[] getRootCertificate() throws Exception;
}
