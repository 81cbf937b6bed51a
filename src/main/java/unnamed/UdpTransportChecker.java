/*
 * Runs a one-shot check of a UDP connection: sends probeCount 10-byte packets stamped with the
 * current clock time, reads the same number of replies, and reports the average of now minus the
 * time read from each reply to the callback, or -1 when sending or receiving fails. The connection
 * is disconnected at the end in every case, so an instance serves one run.
 */
package unnamed;

import com.raltenex.platform.ILogger;

import java.io.DataInputStream;
import java.io.IOException;

public final class UdpTransportChecker implements Runnable {
	
	private static final ILogger LOG = PlatformFactory.getLogger("UDPTransportChecker");
	private static final int PROBE_COUNT = 2;

	private Clock clock;
	private UdpConnector connection;
	private ProbeCallback callback;
	private int probeCount;

	public UdpTransportChecker(UdpConnector connection, ProbeCallback callback, int probeCount) {
		this.connection = connection;
		this.callback = callback;
		this.probeCount = probeCount;
	}

	@Override
	public final void run() {
		try {
			// clock must be set first, since sendProbes and readTimestamps both read it.
			clock = Clock.getInstance();
			sendProbes();
			long[] timestamps = readTimestamps();
			// Reports the average clock difference, or -1 on any IOException; the connection is
			// closed in both cases.
			callback.onResult(this, ByteUtils2.average(timestamps));
		} catch (IOException ex) {
			callback.onResult(this, -1L);
		} finally {
			try {
				// A disconnect failure is swallowed, so cleanup never throws out of run after the
				// result has been reported.
				connection.disconnect();
			} catch (IOException ex) {
			}
		}
	}

	private long[] readTimestamps() throws IOException {
		long[] timestamps = new long[probeCount];
		for (int i = 0; i < probeCount; i++) {
			Packet reply = connection.receivePacket();
			if (reply == null) {
				throw new IOException("Probe reply failed the session or checksum check");
			}
			DataInputStream in = (DataInputStream) reply.getData();
			// The type and size bytes are read only to reach the 8-byte time; e.g. a reply stamped
			// 1000 read at 1040 stores 40.
			byte mtype = in.readByte();
			byte msize = in.readByte();

			byte[] tbytes = new byte[8];
			in.readFully(tbytes, 0, tbytes.length);
			long sent = ByteUtils2.readLong(tbytes, 0);

			timestamps[i] = clock.currentTimeMillis() - sent; // diff
		}
		return timestamps;
	}

	private void sendProbes() throws IOException {
		for (int i = 0; i < probeCount; i++) {
			byte[] info = new byte[10];
			// Layout: byte 0 type, byte 1 the count of bytes after it (9), bytes 2 to 9 the
			// current time as a long.
			info[0] = -83; // type
			info[1] = (byte) (info.length - 1); // size (exclusive)
			ByteUtils2.writeLong(info, 2, clock.currentTimeMillis());
			connection.sendPacket(info, info.length);
		}
	}
}
