package com.raltenex.audio;

import unnamed.Settings2;

/**
 * A voice codec: 16-bit mono PCM frames in, encoded frames out, and back.
 */
public interface IAudioCodec {

	/**
	 * The name PreferredCodec gives, such as "AMR" or "SPEEX".
	 */
	String getName();

	int getSampleRate();

	/**
	 * Samples in one frame.
	 */
	int getFrameSize();

	/**
	 * Frames sent in one packet.
	 */
	int getQualityLevel();

	/**
	 * Makes new native coders, freeing any earlier ones; a codec's frame size may change here.
	 */
	void init(Settings2 settings);

	/**
	 * Encodes length samples, a whole number of frames, and returns the bytes written to out.
	 */
	int encode(short[] pcm, int length, byte[] out, int outOffset);

	/**
	 * Decodes the frames in length bytes and returns the samples written, at most outMax.
	 */
	int decode(byte[] in, int offset, int length, short[] out, int outOffset, int outMax);

	/**
	 * Fills in one frame for a frame that did not come and returns its samples.
	 */
	int generateSilence(short[] out, int offset, int max);

	void release();
}
