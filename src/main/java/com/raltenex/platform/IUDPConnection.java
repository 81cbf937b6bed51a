/*
 * Datagram connection: connect to a host and port, then send and receive byte arrays, getting back
 * counts.
 */
package com.raltenex.platform;

import java.io.IOException;

public interface IUDPConnection {

	int send(byte[] data) throws IOException;

	void close() throws IOException;

	IUDPConnection connect(String host, int port) throws IOException;

	int receive(byte[] data) throws IOException;

}
