/*
 * Wraps one DatagramSocket bound to an ephemeral local port when constructed. connect fixes the
 * peer, so send can build packets without an address, and receive fills the caller's buffer.
 */
package unnamed;

import com.raltenex.platform.IUDPConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A Java datagram socket implementation of the IUDPConnection.
 */
public final class UdpConnection implements IUDPConnection {
	private final DatagramSocket socket;

	public UdpConnection() throws IOException {
		socket = new DatagramSocket();
	}

	@Override
	public final IUDPConnection connect(String host, int port) throws IOException {
		// getByName may need a DNS lookup. Once connected, the socket only exchanges datagrams
		// with this host and port.
		socket.connect(InetAddress.getByName(host), port);
		return this;
	}

	@Override
	public final int send(byte[] data) throws IOException {
		// The packet has no address, so the socket must already be connected, or send throws
		// IllegalArgumentException.
		socket.send(new DatagramPacket(data, data.length));
		return data.length;
	}

	/**
	 * Blocks until a datagram arrives or the connection is closed.
	 */
	@Override
	public final int receive(byte[] data) throws IOException {
		DatagramPacket packet = new DatagramPacket(data, data.length);
		socket.receive(packet);
		// Returns the datagram's actual length. A datagram longer than the buffer is truncated to
		// fit.
		return packet.getLength();
	}

	@Override
	public final void close() {
		// Closing makes a receive blocked on another thread end with a SocketException.
		socket.close();
	}
}
