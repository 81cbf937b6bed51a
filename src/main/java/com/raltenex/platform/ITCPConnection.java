/*
 * TCP stream connection: connect and open return a connection whose input and output streams carry
 * data until close.
 */
package com.raltenex.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITCPConnection {

	ITCPConnection connect(String host, int port) throws IOException;

	ITCPConnection open() throws IOException;

	void close() throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
}
