package com.raltenex.platform.security;

public interface IDigesterFactory {

	/**
	 * Provides a primary digester and a separate fallback digester; both calls can throw.
	 */
	IDigester createDigester() throws Exception;

	IDigester createFallbackDigester() throws Exception;
}
