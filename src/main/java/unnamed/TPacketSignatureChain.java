/*
 * Chain link that reads a one-byte signature from the start of a packet's data and sets the
 * packet's two field sizes from it. 0xAA leaves the sizes as they were, and any other unknown byte
 * throws TransportException.
 */
package unnamed;

import com.raltenex.chains.IChainLink;
import com.raltenex.platform.ILogger;

import java.io.DataInput;
import java.io.IOException;

public final class TPacketSignatureChain implements IChainLink {
	private static byte SIG_TYPE_A = (byte) 0xAC;
	private static byte SIG_TYPE_B = (byte) 0xAD;
	private static byte SIG_TYPE_C = (byte) 0xAF;
	private static byte SIG_TYPE_D = (byte) 0xAA;

	private static int MODE_SINGLE = 1;
	private static int MODE_DOUBLE = 2;
	private static final ILogger LOGGER = PlatformFactory.getLogger("Network");

	@Override
	public final boolean accepts(Packet packet) {
		// Accepts every non-null packet, so process runs for all of them.
		return packet != null;
	}

	@Override
	public final Packet process(Packet packet) throws IOException, TransportException {
		// readByte consumes the signature, so later readers start after it, and it throws
		// EOFException if the data is empty.
		DataInput stream = (DataInput) packet.getData();
		byte signature = stream.readByte();
		switch (signature) {
		// The (byte) casts are needed because the byte read is signed, e.g. 0xAF compares as -81.
		case (byte) 0xAF:
			packet.setFieldSizes(2, 2);
			break;
		case (byte) 0xAD:
			packet.setFieldSizes(1, 1);
			break;
		case (byte) 0xAC:
			packet.setFieldSizes(2, 1);
			break;
		case (byte) 0xAA:
			break;
		default:
			LOGGER.error("Wrong TPacket");
			// The signature prints as a signed decimal, e.g. 0xFF appears as -1.
			throw new TransportException("Wrong TPacket signature "
					+ signature);
		}

		return packet;
	}
}
