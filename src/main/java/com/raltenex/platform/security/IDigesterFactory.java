/*
 * Creates MD5 and SHA-256 digesters, the two hash kinds offered here.
 */
package com.raltenex.platform.security;

public interface IDigesterFactory {

	IDigester createMd5Digester() throws Exception;

	IDigester createSha256Digester() throws Exception;
}
