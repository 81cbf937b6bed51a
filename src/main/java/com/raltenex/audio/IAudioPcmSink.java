package com.raltenex.audio;

/**
 * Takes recorded PCM samples: they are written to getPcmBuffer() at getOffset(), then advance
 * hands them on.
 */
public interface IAudioPcmSink {

	short[] getPcmBuffer();

	int getOffset();

	/**
	 * length is the number of samples just written at getOffset().
	 */
	void advance(int length) throws Exception;
}
