/*
 * Parses a reply frame from a DataInput in this order: a fixed 0xff signature byte, an accept or
 * reject flag byte, a 4-byte address, a 2-byte port and a 4-byte timeout, all big-endian as
 * DataInput reads them. An accepted reply and a rejected reply report different command types.
 */
package unnamed;

import com.raltenex.platform.ILogger;
import com.raltenex.sm.cmd.ICommand;

import java.io.DataInput;
import java.io.IOException;

public final class OllehCommand implements ICommand {
    private static final int FLAG_ACCEPTED = 0xfa;
    private static final int FLAG_REJECTED = 0xfc;

    private ILogger LOGGER = PlatformFactory.getLogger("TOlleh");
    private int ipAddress;
    private int port;
    private int timeout;
    private int length;
    private boolean accepted = false;

    public OllehCommand(DataInput reader, int packetLength) throws IOException, TransportException {
        length = packetLength;

        int signature;

        // Any signature other than 0xff stops parsing with TransportException before the other
        // fields are read.
        if ((signature = reader.readUnsignedByte()) != 0xff) {
            throw new TransportException("Wrong signature: " + Integer.toString(signature));
        }

        signature = reader.readUnsignedByte();

        if (signature == FLAG_ACCEPTED) {
            accepted = true;
        } else if (signature == FLAG_REJECTED) {
            accepted = false;
        } else {
            // A flag byte other than 0xfa or 0xfc also aborts parsing.
            throw new TransportException("Not accept flag");
        }

        ipAddress = reader.readInt();
        // Read unsigned, so the port covers 0 to 65535.
        port = reader.readUnsignedShort();
        timeout = reader.readInt();
    }

    private boolean isAccepted() {
        return accepted;
    }

    public final String getIpAddress() {
        return ByteUtils2.intToIpString(ipAddress);
    }

    public final int getPort() {
        return port;
    }

    public final int getTimeout() {
        return timeout;
    }

    @Override
    public final int getLength() {
        return length;
    }

    @Override
    public final int getType() {
        // Returns 101 when the reply was accepted and 111 when it was rejected.
        return isAccepted() ? 101 : 111;
    }
}
