package com.raltenex.statistics;

import java.util.Vector;

/**
 * Counts the datagrams and bytes that the UDP transport sends, receives and drops.
 */
public interface INetworkStats {

	void onDatagramSent();

	void onDatagramReceived();

	void onDatagramDropped();

	void onNetworkReset();

	/**
	 * Only sent bytes are reported; there is no received-bytes counterpart here.
	 */
	void onBytesSent(int bytes);

	Vector<Long> getSendEvents();

	Vector<Long> getReceiveEvents();

	int getBytesCount();

	int getSendEventCount();

	int getReceiveEventCount();
}
