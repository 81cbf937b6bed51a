package com.raltenex.audio;

/**
 * Sends encoded audio frames out of the phone: a frame is written to getFrame() at getOffset(),
 * then advance hands on its bytes.
 */
public interface IAudioSender {

	/**
	 * Frames sent in one packet.
	 */
	void init(int framesPerPacket);

	byte[] getFrame();

	int getOffset();

	/**
	 * bytes is the size of the frame just written at getOffset().
	 */
	void advance(int bytes) throws Exception;
}
