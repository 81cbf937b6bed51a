package com.raltenex.statistics;

import java.util.Vector;

/**
 * Counts what the jitter buffer does: running empty, running over, its level.
 */
public interface IJitterStats {

	void onUnderrun();

	void onOverrun();

	void onJitterReset();

	/**
	 * This level is counted in packets; the server's delay below is in milliseconds.
	 */
	void onDelayChanged(int packets);

	void onServerDelayChanged(int ms);

	int getDelayTotal();

	Vector<Integer> getBufferLevels();

	Vector<Long> getBufferLevelTimes();
}
