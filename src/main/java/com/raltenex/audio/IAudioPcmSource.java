package com.raltenex.audio;

/**
 * Gives the PCM samples to play, getLength() of them from the start of the array.
 */
public interface IAudioPcmSource {

	short[] getPcmSamples();

	/**
	 * Samples valid in getPcmSamples(), from index 0; the array may be longer.
	 */
	int getLength();
}
