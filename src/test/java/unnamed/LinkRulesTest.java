/*
 * Runs byte frames through the same steps the link uses. PacketFragmentationLink splits an
 * outgoing command into frames. Incoming bytes pass through Packet's factory,
 * TPacketSignatureChain and a CommandReceiver, which hands finished commands to an SMQueue whose
 * transitions collect them in posted. The tests cover a long message round trip, a hand-built
 * redirect frame, malformed chunks, a UDP probe answered by a foreign reply, and the
 * ReconnectBackoff delay sequence.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.raltenex.sm.SMQueue;
import com.raltenex.sm.cmd.ICommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules under the link: framing both ways, and the reconnect delays. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    /**
     * Filled by the queue's transitions while read() polls it; a copy-on-write list lets the test
     * read while commands are being added.
     */
    private final List<ICommand> posted = new CopyOnWriteArrayList<>();
    private CommandReceiver receiver;

    /** Reads frames as the link's reading chain does, with one receiver per test, and collects what it posts. */
    private void read(byte[] frames) throws Exception {
        // Built once per test instance and reused across read calls, so any partial state left by
        // one read would reach the next.
        if (receiver == null) {
            SMQueue queue = new SMQueue(1);
            for (int type : new int[] {7, 101}) {
                // From state 1, commands of types 7 and 101 are recorded; the handler returns -1.
                queue.addTransition(1, type, command -> {
                    posted.add(command);
                    return -1;
                });
            }
            receiver = new CommandReceiver(queue);
        }
        TPacketSignatureChain signature = new TPacketSignatureChain();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frames));
        // Reads packets until the input is used up; a frame cut short ends in an EOFException, as
        // the cut-chunk test shows.
        while (in.available() > 0) {
            Packet packet = signature.process(Packet.getFactory().parse(in));
            if (receiver.accepts(packet)) {
                receiver.process(packet);
            }
        }
        // Waits up to about a second for the queue to post something, and returns quietly if
        // nothing comes.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    /** Frames a command as the link's sending chain does. */
    private static byte[] frame(byte[] command, int framing) throws Exception {
        // The fragmentation link's result carries the frames as a byte[][].
        byte[][] fragments = (byte[][]) new PacketFragmentationLink().process(new Packet(command, 0, framing)).getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written from the last slot to the first, skipping null slots; read() takes the result
        // back whole, so this is the order the receiving side expects.
        for (int i = fragments.length - 1; i >= 0; i--) {
            if (fragments[i] != null) {
                out.write(fragments[i]);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void aLongCommandCrossesSeveralFramesWhole() throws Exception {
        char[] text = new char[600];
        Arrays.fill(text, 'x');
        byte[] command = PlatformFactory.getCommandFactory().buildMessage("+100", new String(text));
        byte[] frames = frame(command, 1);
        // 4 length bytes plus the command, in frames of at most 255 bytes, each with a 2-byte header.
        int count = (command.length + 4 + 254) / 255;
        assertEquals(command.length + 4 + 2 * count, frames.length);

        read(frames);

        // The whole 600-character text arrives as one command, although it crossed several frames.
        SendMessageCommand message = (SendMessageCommand) posted.get(0);
        assertEquals("+100", message.getTo());
        assertEquals(new String(text), message.getMessage());
    }

    @Test
    public void aRedirectIsADirectFrame() throws Exception {
        // One hand-built frame that the reading chain turns into a type-101 command, which the 101
        // transition picks up.
        read(new byte[] {(byte) 0xaf, 11, (byte) 0xff, (byte) 0xfa, 127, 0, 0, 1, 0x1d, (byte) 0x83, 0, 0, 0, 5});

        OllehCommand redirect = (OllehCommand) posted.get(0);
        assertEquals(101, redirect.getType());
        assertEquals("127.0.0.1", redirect.getIpAddress());
        assertEquals(7555, redirect.getPort());
    }

    @Test
    public void aChunkLongerThanItsCommandIsRefused() throws Exception {
        try {
            // The chunk declared in this frame is longer than its command, so the receiver rejects
            // it with a TransportException.
            read(new byte[] {(byte) 0xac, 9, 0, 0, 0, 2, 1, 2, 3, 4, 5, 6});
            fail("the chunk was taken");
        } catch (TransportException expected) {
            assertEquals("Invalid command chunk size.", expected.getMessage());
        }
    }

    @Test
    public void aChunkCutShortLeavesTheNextCommandWhole() throws Exception {
        byte[] frames = frame(PlatformFactory.getCommandFactory().buildMessage("+100", "x".repeat(600)), 1);
        try {
            // Only the first 100 bytes are read: the stream runs out inside a chunk and throws
            // EOFException.
            read(Arrays.copyOf(frames, 100));
            fail("the cut chunk was taken");
        } catch (EOFException expected) {
        }
        // The same receiver rebuilds the command whole from the full frames, so the cut read left
        // nothing behind.
        read(frames);
        assertEquals("+100", ((SendMessageCommand) posted.get(0)).getTo());
        // A copy from an offset zero-fills what runs past the input's end.
        assertArrayEquals(new byte[] {3, 4, 0}, ByteUtils2.copyBytes(new byte[] {1, 2, 3, 4}, 2, 3));
    }

    @Test
    public void aProbeReplyOfAnotherSessionFailsTheProbe() throws Exception {
        // Bound to a free loopback port; the thread answers the first probe with 22 zero bytes
        // instead of a reply for session 7.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    DatagramPacket probe = new DatagramPacket(new byte[64], 64);
                    peer.receive(probe);
                    peer.send(new DatagramPacket(new byte[22], 22, probe.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }).start();
            UdpConnector connector = new UdpConnector();
            connector.setSessionId(7);
            connector.connect("127.0.0.1", peer.getLocalPort());
            // An array, so the callback lambda can write the measured round-trip time into it.
            long[] result = {0};
            // Runs on the test thread; the callback gets -1 when the reply fails the probe.
            new UdpTransportChecker(connector, (checker, rtt) -> result[0] = rtt, 1).run();
            assertEquals(-1L, result[0]);
        }
    }

    @Test
    public void reconnectDelaysGrowToAnHourAndStartOverAfterCancel() {
        ReconnectBackoff backoff = new ReconnectBackoff(new Object(),
                AppComponents.getInstance().getConnectionManager(), RuntimeEnvironment.getApplication());
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            // scheduleNext returns milliseconds, divided here into seconds for the comparison.
            delays.add(backoff.scheduleNext() / 1000);
        }
        // The sequence: 1 s first, then 60, 300, 600 and 1800 s three times each, then 3600 s from
        // the 14th call on.
        assertEquals(Arrays.asList(1L, 60L, 60L, 60L, 300L, 300L, 300L, 600L, 600L, 600L,
                1800L, 1800L, 1800L, 3600L, 3600L), delays);

        backoff.cancel();
        // After cancel, the next delay is the first one again: 1000 ms.
        assertEquals(1000L, backoff.scheduleNext());
        // Runs the main-looper work left pending by the scheduled attempts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
