package com.raltenex.audio;

/**
 * Holds the frames that arrive from the network until they are played, evening out their
 * arrival times.
 */
public interface IJitterBuffer {

	/**
	 * Frames per packet.
	 */
	void init(int framesPerPacket);

	/**
	 * Empties the buffer for a new stream.
	 */
	void start();

	/**
	 * The next frame, or null when none is due.
	 */
	byte[] tryPoll();

	/**
	 * Waits for the next frame.
	 */
	byte[] poll() throws InterruptedException;

	/**
	 * A packet of framesPerPacket frames; returns false when it was not taken.
	 */
	boolean offer(byte[] packet);
}
