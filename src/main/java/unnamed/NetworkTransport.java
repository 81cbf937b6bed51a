/*
 * Carries commands and call audio between the app and the call server. Outgoing packets pass
 * through the out chain: PacketFragmentationLink splits them, and the second link writes the
 * fragments to the TCP stream. connect builds the in chain, which parses packets from the socket
 * stream, checks signatures and then offers them to the CommandReceiver and to mediaLink.
 * openMedia builds a like chain over UDP for the call's audio. disconnect and closeMedia each stop
 * the old chain around closing its socket.
 */
package unnamed;

import com.raltenex.audio.IAudioReceiver;
import com.raltenex.chains.IChainLink;
import com.raltenex.net.IAudioPacketsSender;
import com.raltenex.net.ICommandTransport;
import com.raltenex.net.INetwork;
import com.raltenex.platform.ITCPConnection;
import com.raltenex.protocol.IMVProtocol;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The link to the call server over TCP. Commands go out through a chain that frames them and
 * writes the frames; what the server sends is read by a second chain on its own thread, which
 * posts each command it completes to the state machine. A call's media frames (signature 0xAA,
 * then the size less one) go over the call's UDP leg when BeginSession names one, else over TCP.
 */
public final class NetworkTransport implements INetwork, ICommandTransport, IAudioPacketsSender {
    /**
     * The first byte of every media frame. The next byte holds the payload length less one, so a
     * frame carries 1 to 256 payload bytes.
     */
    private static final byte MEDIA = (byte) 0xAA;

    private final ProtocolHandler protocol;
    private final CommandReceiver receiver;
    private final ChainRunner out = new ChainRunner();
    private ChainRunner in;
    private ITCPConnection connection;
    private OutputStream output;
    /**
     * Set from the caller's thread and read by whichever reader thread delivers a frame, so it is
     * volatile. While it is null, frames are dropped.
     */
    private volatile IAudioReceiver audioReceiver;
    /**
     * Read without the lock in sendAudioPacket to choose between UDP and TCP. It is non-null only
     * while the UDP leg's chain runs.
     */
    private volatile UdpConnector media;
    private ChainRunner mediaIn;

    /** Hands each media frame to the audio receiver; the packets that no other link took. */
    private final IChainLink mediaLink = new IChainLink() {
        @Override
        public boolean accepts(Packet packet) {
            // Takes packets with framing 0. This is the value Packet.Factory gives each packet
            // read from a stream.
            return packet != null && packet.getValue(2) == 0;
        }

        @Override
        public Packet process(Packet packet) throws Exception {
            DataInput input = (DataInput) packet.getData();
            // Reads the length byte and adds one, the reverse of sendAudioPacket: a length byte of
            // 159 gives a 160-byte frame.
            byte[] frame = new byte[input.readUnsignedByte() + 1];
            input.readFully(frame);
            // Copied to a local first, so a closeMedia that clears the field between the check and
            // the call cannot cause a null call.
            IAudioReceiver receiver = audioReceiver;
            if (receiver != null) {
                receiver.receive(frame);
            }
            return null;
        }
    };

    public NetworkTransport(final ProtocolHandler protocol) {
        this.protocol = protocol;
        // The state machine queue is read once here, so it must be set in ErrorReporter before
        // this transport is built.
        receiver = new CommandReceiver(ErrorReporter.getQueue());
        // The order matters: fragmentation runs first and makes the byte[][] that the writer link
        // below casts.
        out.addLink(new PacketFragmentationLink());
        out.addLink(new IChainLink() {
            @Override
            public boolean accepts(Packet packet) {
                return packet != null;
            }

            @Override
            public Packet process(Packet packet) throws Exception {
                write((byte[][]) packet.getData());
                return null;
            }
        });
    }

    @Override
    public final void initialize() throws IOException {
        // Clears the receiver's state and closes any UDP leg, which also drops the audio receiver.
        receiver.reset();
        closeMedia();
    }

    @Override
    public final synchronized void connect(final String server, final int port) throws Exception {
        // Closes any earlier link first, so at most one TCP reader chain runs.
        disconnect();
        connection = PlatformFactory.getTcpConnection().connect(server, port);
        output = connection.getOutputStream();
        final DataInputStream input = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
        in = new ChainRunner();
        in.addLink(new IChainLink() {
            @Override
            public boolean accepts(Packet packet) {
                // Takes only a null packet and replaces it with one that wraps the socket stream;
                // the links after it read from that stream.
                return packet == null;
            }

            @Override
            public Packet process(Packet packet) {
                return Packet.getFactory().parse(input);
            }
        });
        in.addLink(new TPacketSignatureChain());
        in.addLink(receiver);
        in.addLink(mediaLink);
        in.start("Network");
    }

    @Override
    public final synchronized void disconnect() throws IOException {
        if (connection != null) {
            // The chain is marked stopping before the socket is closed and is stopped after.
            // Closing the socket ends the reader's blocked read.
            in.markStopping();
            connection.close();
            in.stop();
            connection = null;
        }
    }

    /**
     * Moves the link to the server that a redirect names.
     */
    @Override
    public final void reconnect(final String server, final int port, final int timeout) throws Exception {
        // Works the same as connect, which drops the current link first.
        connect(server, port);
    }

    @Override
    public final void setAudioReceiver(final IAudioReceiver receiver) {
        audioReceiver = receiver;
    }

    /**
     * Opens the call's UDP leg to the first host that BeginSession lists; with none, the media
     * goes over TCP.
     */
    final synchronized void openMedia(final IMVProtocol.HostList hosts) throws IOException {
        // Closes any earlier leg, and closeMedia also clears the audio receiver, so
        // setAudioReceiver must be called after openMedia.
        closeMedia();
        if (hosts != null && hosts.getHostsCount() > 0) {
            UdpConnector udp = new UdpConnector();
            // Only the first host in the list is used.
            udp.connect(ByteUtils2.intToIpString(hosts.getHosts(0).getAddress()), hosts.getHosts(0).getPort());
            mediaIn = new ChainRunner();
            mediaIn.addLink(udp);
            mediaIn.addLink(new TPacketSignatureChain());
            mediaIn.addLink(mediaLink);
            mediaIn.start("Media");
            // Set last, so sendAudioPacket switches to UDP only once the leg's reader chain has
            // started.
            media = udp;
        }
    }

    private synchronized void closeMedia() throws IOException {
        // Clearing the receiver keeps frames from either path from being played once the leg is
        // closed.
        audioReceiver = null;
        if (media != null) {
            mediaIn.markStopping();
            media.disconnect();
            mediaIn.stop();
            media = null;
        }
    }

    @Override
    public final void sendAudioPacket(final byte[] buf, final int len) throws Exception {
        // For example, a 160-byte payload becomes 162 bytes: 0xAA, then 159, then the payload.
        byte[] frame = new byte[len + 2];
        frame[0] = MEDIA;
        frame[1] = (byte) (len - 1);
        System.arraycopy(buf, 0, frame, 2, len);
        UdpConnector udp = media;
        if (udp != null) {
            udp.sendPacket(frame, frame.length);
        } else {
            // With no UDP leg, the frame goes down the command chain with framing 0, not the
            // framing 1 that send uses.
            out.process(new Packet(frame, 0, 0));
        }
    }

    @Override
    public final void setBufferSize(final int size) {
    }

    /**
     * Nothing sends a raw command yet.
     */
    @Override
    public final void sendCommand(final int command, final String name, final int value) {
    }

    private void send(final byte[] command) throws Exception {
        // Framing 1 marks a chunked command for the fragmentation link.
        out.process(new Packet(command, 0, 1));
    }

    /**
     * Fragments come last first.
     */
    private synchronized void write(final byte[][] fragments) throws IOException {
        // A command sent before the first connect fails here.
        if (output == null) {
            throw new IOException("Not connected");
        }
        // Writes the fragments from the last index to the first and skips nulls, then flushes once
        // after all of them.
        for (int i = fragments.length - 1; i >= 0; i--) {
            if (fragments[i] != null) {
                output.write(fragments[i]);
            }
        }
        output.flush();
    }

    @Override
    public final void sendServiceMessage(final Hashtable codecSettings, final Vector uids, final int pingInterval) throws Exception {
        send(protocol.buildServiceMessage(codecSettings, uids, pingInterval));
    }

    @Override
    public final void sendSubscribeRequest(final Vector uids, final boolean subscribe) throws Exception {
        send(protocol.buildSubscribeRequest(uids, subscribe));
    }

    @Override
    public final void sendCertificateResponse(final byte[] certificate, final byte[] signature) throws Exception {
        send(protocol.buildCertificateResponse(certificate, signature));
    }

    @Override
    public final void sendMessage(final String to, final String message) throws Exception {
        send(protocol.buildMessage(to, message));
    }

    @Override
    public final void sendInitSessionOut(final String to) throws Exception {
        // The call request carries UdpTestManager's best address, and so does the accept below.
        send(protocol.buildInitSessionOut(to, com.raltenex.net.UdpTestManager.getInstance().getBestAddress()));
    }

    @Override
    public final void sendMessage(final int id, final String to, final String message, final boolean requestDeliveryStatus) throws Exception {
        send(protocol.buildMessage(to, message));
    }

    @Override
    public final void sendHandshakeCertificate(final byte[] data) throws Exception {
        send(protocol.buildHandshakeCertificate(data));
    }

    @Override
    public final void sendHandshakePassphrase(final byte[] data) throws Exception {
        send(protocol.buildHandshakePassphrase(data));
    }

    @Override
    public final void sendPassphraseResponse(final byte[] data) throws Exception {
        send(protocol.buildPassphraseResponse(data));
    }

    @Override
    public final void sendHandshakeDebug() throws Exception {
        send(protocol.buildHandshakeDebug());
    }

    @Override
    public final void sendReady() throws Exception {
        send(protocol.buildReady());
    }

    @Override
    public final void sendInitSessionAccept() throws Exception {
        send(protocol.buildInitSessionAccept(com.raltenex.net.UdpTestManager.getInstance().getBestAddress()));
    }

    @Override
    public final void sendHangup() throws Exception {
        send(protocol.buildHangup());
    }

    @Override
    public final void sendPing() throws Exception {
        send(protocol.buildPing());
    }

    @Override
    public final void sendUdpListRequest(final boolean accepted) throws Exception {
        send(protocol.buildUdpListRequest(accepted));
    }
}
