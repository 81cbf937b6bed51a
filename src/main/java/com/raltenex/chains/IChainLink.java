package com.raltenex.chains;

import unnamed.Packet;

/**
 * One link of a chain: takes a packet (null asks the link to produce one) and hands on the result
 * (null when the link consumed it).
 */
public interface IChainLink {

	/**
	 * Tells whether this link handles the packet, null included.
	 */
	boolean accepts(Packet packet);

	Packet process(Packet packet) throws Exception;
}
