/*
 * Sends and receives framed UDP datagrams, each with a 12-byte header holding a session id, a
 * sequence number and a CRC32 computed over a shared key followed by the payload. process is the
 * entry point: a null outgoing packet means receive one, and otherwise the packet's bytes are
 * sent. connect must run before any receive, because it resets both sequence counters and creates
 * the error and statistics objects that receivePacket uses.
 */
package unnamed;

import com.raltenex.net.IConnector;
import com.raltenex.platform.ILogger;
import com.raltenex.platform.IUDPConnection;
import com.raltenex.statistics.INetworkStats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public final class UdpConnector implements IConnector
{
    /**
     * Size of the receive buffer, which holds the header and payload of one incoming datagram.
     */
    private static final int MAX_PACKET_SIZE = 270;
    private static final int HEADER_SIZE = 4 + 4 + 4;

    private static final ILogger log = PlatformFactory.getLogger("UDP");

    private int sessionId;

    private ChannelStats errorCounter;
    private INetworkStats stats;

    /**
     * The key is mixed into the CRC before the payload on both send and receive, so both ends must
     * hold the same bytes for packets to pass the check.
     */
    private byte[] key = new byte[4];

    private long outSequence = 0;
    private long inSequence = 0;

    private final CRC32 inCrc = new CRC32();
    private final CRC32 outCrc = new CRC32();

    private boolean sequenceCheckEnabled;

    private IUDPConnection connection;

    public UdpConnector() throws IOException
    {
        connection = PlatformFactory.getUdpConnection();
    }

    /**
     * Sequence checking stays off for both constructors, since the field defaults to false and
     * nothing sets it true.
     */
    private UdpConnector(IUDPConnection connection)
    {
        this.connection = connection;

        this.sequenceCheckEnabled = false;
    }

    public final void setSessionId(final int sessionId)
    {
        this.sessionId = sessionId;
    }

    private void setKey(final byte[] key)
    {
        this.key = key;
    }

    @Override
    public final void connect(final String host, final int port) throws IOException
    {
        connection.connect(host, port);
        outSequence = 0;
        inSequence = 0;
        errorCounter = PlatformFactory.getInstance().createChannelStats();
        stats = PlatformFactory.getInstance().createNetworkStats();

        stats.onDatagramSent();
    }

    @Override
    public final void disconnect() throws IOException
    {
        connection.close();
    }

    @Override
    public final boolean accepts(final Packet packet)
    {
        return true;
    }

    @Override
    public final Packet process(final Packet outMessage) throws Exception
    {
        Packet inMessage = null;

        if (outMessage == null)
        {
            inMessage = receivePacket();
        }
        else
        {
            // Only packets with a nonzero count for index 1 are sent, and process returns null
            // after sending.
            if (outMessage.getCount(1) > 0)
            {
                sendPacket((byte[]) outMessage.getData(), outMessage.getSize());
            }
        }

        return inMessage;
    }

    public final void disableSequenceCheck()
    {
        sequenceCheckEnabled = false;
    }

    public final Packet receivePacket() throws IOException
    {
        final byte[] message = new byte[MAX_PACKET_SIZE];

        // messageSize is the received length, and the checksum below covers only the bytes from
        // the end of the header up to it.
        int messageSize = connection.receive(message);

        // The stream wraps the whole buffer, so the header is read in the big-endian order
        // sendPacket writes, and Packet parsing starts right after it.
        final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(message));

        // Header: session id, sequence number, checksum over key and payload
        final int sid = inputStream.readInt();
        final int seq = inputStream.readInt();
        final int crc = inputStream.readInt();

        if (sessionId != sid)
        {
            log.error("Sid failed");
            errorCounter.addLostDatagrams(1);
            stats.onBytesSent(1);
            return null;
        }

        inCrc.reset();
        inCrc.update(key);
        inCrc.update(message, HEADER_SIZE, messageSize - HEADER_SIZE);

        // getValue holds the unsigned 32-bit checksum in a long, and casting it to int makes it
        // comparable with the signed int read from the header.
        if (crc != (int) inCrc.getValue())
        {
            log.error("CRC failed" + inCrc.getValue() + "!=" + crc);
            errorCounter.addLostDatagrams(1);
            stats.onBytesSent(1);
            return null;
        }

        if (sequenceCheckEnabled)
        {
            // Duplicate and older packets are dropped. For a gap, seq 7 arriving after 4 gives a
            // diff of 2, counted as two lost datagrams.
            if (seq <= inSequence)
            {
                log.error("Seq failed. seq > currentSeqIn: " + inSequence + " > " + seq);
                errorCounter.addLostDatagrams(1);
                stats.onBytesSent(1);
                return null;
            }
            int diff = (int) (seq - inSequence - 1);
            inSequence = seq;
            if (diff > 0)
            {
                errorCounter.addLostDatagrams(diff);
                stats.onBytesSent(diff);
            }
        }

        stats.onDatagramDropped();
        return Packet.getFactory().parse(inputStream);
    }

    public final void sendPacket(final byte[] data, final int data_size) throws IOException
    {
        final ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(MAX_PACKET_SIZE);

        final DataOutputStream headerStream = new DataOutputStream(bufferStream);

        headerStream.writeInt(this.sessionId);
        // The counter is a long, but only its low 32 bits go on the wire; it advances only after
        // the packet has been built.
        headerStream.writeInt((int) outSequence);

        outCrc.reset();
        outCrc.update(key);
        outCrc.update(data, 0, data_size);

        headerStream.writeInt((int) outCrc.getValue());

        bufferStream.write(data, 0, data_size);

        outSequence++;

        stats.onNetworkReset();
        connection.send(bufferStream.toByteArray());
    }
}
