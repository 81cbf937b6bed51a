package unnamed;

import com.raltenex.audio.IAudioReceiver;
import com.raltenex.chains.IChainLink;
import com.raltenex.net.ICommandTransport;
import com.raltenex.net.INetwork;
import com.raltenex.platform.ITCPConnection;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The link to the call server over TCP. Commands go out through a chain that frames them and
 * writes the frames; what the server sends is read by a second chain on its own thread, which
 * posts each command it completes to the state machine.
 */
public final class NetworkTransport implements INetwork, ICommandTransport {
    private final ProtocolHandler protocol;
    private final CommandReceiver receiver;
    private final ChainRunner out = new ChainRunner();
    private ChainRunner in;
    private ITCPConnection connection;
    private OutputStream output;

    public NetworkTransport(final ProtocolHandler protocol) {
        this.protocol = protocol;
        receiver = new CommandReceiver(ErrorReporter.getQueue());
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
    public final void initialize() {
        receiver.reset();
    }

    @Override
    public final synchronized void connect(final String server, final int port) throws Exception {
        disconnect();
        connection = LoggerFactory.getTcpConnection().connect(server, port);
        output = connection.getOutputStream();
        final DataInputStream input = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
        in = new ChainRunner();
        in.addLink(new IChainLink() {
            @Override
            public boolean accepts(Packet packet) {
                return packet == null;
            }

            @Override
            public Packet process(Packet packet) {
                return Packet.getFactory().parse(input);
            }
        });
        in.addLink(new TPacketSignatureChain());
        in.addLink(receiver);
        in.start("Network");
    }

    @Override
    public final synchronized void disconnect() throws IOException {
        if (connection != null) {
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
    public final void openChannel(final String server, final int port, final int bandwidth) throws Exception {
        connect(server, port);
    }

    /**
     * The UDP audio channel comes with the calls step; until then no audio arrives.
     */
    @Override
    public final void setAudioReceiver(final IAudioReceiver receiver) {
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
        out.process(new Packet(command, 0, 1));
    }

    /**
     * Fragments come last first.
     */
    private synchronized void write(final byte[][] fragments) throws IOException {
        if (output == null) {
            throw new IOException("Not connected");
        }
        for (int i = fragments.length - 1; i >= 0; i--) {
            if (fragments[i] != null) {
                output.write(fragments[i]);
            }
        }
        output.flush();
    }

    @Override
    public final void sendTable(final Hashtable message, final Vector expectedResults, final int retryInterval) throws Exception {
        send(protocol.buildServiceMessage(message, expectedResults, retryInterval));
    }

    @Override
    public final void sendList(final Vector data, final boolean oob) throws Exception {
        send(protocol.buildSubscribeRequest(data, oob));
    }

    @Override
    public final void sendBytePair(final byte[] data1, final byte[] data2) throws Exception {
        send(protocol.buildCertificateResponse(data1, data2));
    }

    @Override
    public final void sendStringPair(final String data1, final String data2) throws Exception {
        send(protocol.buildMessage(data1, data2));
    }

    @Override
    public final void sendText(final String text) throws Exception {
        send(protocol.buildInitSessionOut(text, com.raltenex.net.UdpTestManager.getInstance().getBestAddress()));
    }

    @Override
    public final void sendMessage(final int command, final String number, final String name, final boolean retry) throws Exception {
        send(protocol.buildMessage(number, name));
    }

    @Override
    public final void sendHeader(final byte[] data) throws Exception {
        send(protocol.buildHandshakeCertificate(data));
    }

    @Override
    public final void sendPayload(final byte[] data) throws Exception {
        send(protocol.buildHandshakePassphrase(data));
    }

    @Override
    public final void sendTrailer(final byte[] data) throws Exception {
        send(protocol.buildPassphraseResponse(data));
    }

    @Override
    public final void requestStatus() throws Exception {
        send(protocol.buildHandshakeDebug());
    }

    @Override
    public final void requestInfo() throws Exception {
        send(protocol.buildReady());
    }

    @Override
    public final void requestStop() throws Exception {
        send(protocol.buildInitSessionAccept(com.raltenex.net.UdpTestManager.getInstance().getBestAddress()));
    }

    @Override
    public final void requestStart() throws Exception {
        send(protocol.buildHangup());
    }

    @Override
    public final void requestReset() throws Exception {
        send(protocol.buildPing());
    }

    @Override
    public final void setEnabled(final boolean enable) throws Exception {
        send(protocol.buildUdpListRequest(enable));
    }
}
