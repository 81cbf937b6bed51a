/*
 * Wraps a java.net.Socket as a TCP connection that can be reconnected. connect always discards the
 * current socket and opens a new one, and open reconnects to the last connected address.
 */
package unnamed;

import com.raltenex.platform.ILogger;
import com.raltenex.platform.ITCPConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A Java socket implementation of the ITCPConnection.
 */
public final class SocketConnection implements ITCPConnection {

	private static    int trafficClass = 0x18;
	private static final ILogger LOG = PlatformFactory.getLogger("Socket");
	private Socket socket;

	public SocketConnection() {
		socket = new Socket();
	}

	@Override
	public final void close() throws IOException {
		// Shutdown throws on a socket that was never connected or is already shut, so those errors
		// are ignored and close still runs.
		try{
			socket.shutdownInput();
		}catch(Exception e){}
		
		try{
			socket.shutdownOutput();
		}catch(Exception e){}
		
		socket.close();
	}

	@Override
	public final ITCPConnection connect(String host, int port)
			throws IOException {
		close();
		
		// A closed Socket cannot be reused, so a new one is made. Its options are set before
		// connecting, and the connect timeout is 30000 ms.
		socket = new Socket();

		socket.setTcpNoDelay(true);
		socket.setTrafficClass(trafficClass);
		// Attempt to connect to the host
		socket.connect(new InetSocketAddress(host, port), 30000);

		return this;
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public final ITCPConnection open() throws IOException {
		// Needs a prior connect: on a socket that was never connected, getInetAddress returns null
		// and this line throws.
		connect(socket.getInetAddress().getHostAddress(), socket.getPort());

		return this;
	}
}
