package com.raltenex.audio;

/**
 * Takes the encoded audio frames that arrive from the network for playback.
 */
public interface IAudioReceiver {

	/**
	 * Returns false when the frame was not taken.
	 */
	boolean receive(byte[] data);
}
