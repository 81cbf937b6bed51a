package com.raltenex.platform.security;

public interface IDigester {

	IDigester reset();

	/**
	 * update and reset return an IDigester so calls can be chained before digest.
	 */
	IDigester update(byte[] data) throws Exception;

	byte[] digest() throws Exception;

	byte[] digest(byte[] data) throws Exception;

	IDigester update(byte[] data, int offset, int length) throws Exception;

	byte[] digest(byte[] data, int offset, int length) throws Exception;
}
