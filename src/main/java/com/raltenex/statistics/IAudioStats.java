package com.raltenex.statistics;

import java.util.Vector;

/**
 * Counts a call's audio frames: played, recorded, filled in for missing ones, dropped.
 */
public interface IAudioStats {

	void onPlayedFrame();

	void onRecordedFrame();

	void onStatsReset();

	/**
	 * Called for a frame filled in because the real one was missing.
	 */
	void onSilenceFrame();

	void onDroppedPacket();

	int getReceivedCount();

	int getLostCount();

	int getLateCount();

	Vector<Long> getReceivedTimes();

	Vector<Long> getLostTimes();

	Vector<Long> getLateTimes();
}
