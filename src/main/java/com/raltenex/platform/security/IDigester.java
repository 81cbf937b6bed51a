package com.raltenex.platform.security;

public interface IDigester {

	IDigester reset();

	/**
	 * update, updateRange and reset return an IDigester so calls can be chained before digest.
	 */
	IDigester update(byte[] data) throws Exception;

	byte[] digest() throws Exception;

	byte[] digest(byte[] data) throws Exception;

	IDigester updateRange(byte[] data, int offset, int length) throws Exception;

	byte[] digestRange(byte[] data, int offset, int length) throws Exception;
}
