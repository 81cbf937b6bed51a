package com.raltenex.audio;

/**
 * Gives the encoded frames to decode: null when there is none, and getLength() bytes of the last
 * one.
 */
public interface IAudioEncodedSource {

	byte[] getEncodedData();

	/**
	 * Counts the bytes of the array getEncodedData() last returned.
	 */
	int getLength();
}
