/*
 * Wires one codec into a closed loop and runs it. configure() builds the codec by name and hands
 * it to every stage: the backend's encoded frames leave through the sink and sender into the
 * loopback connection, which feeds the receiver, from which the source decodes frames back to the
 * backend. configure() must run before start() and release(), since both rely on the codec and the
 * wiring it sets up. stop() halts the backend before the receiver, the reverse of start(), so no
 * frame is produced once the receiver is stopped.
 */
package unnamed;

import com.raltenex.audio.AudioFrameSender;
import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioReceiver;
import com.raltenex.net.IAudioPacketsSender;
import com.raltenex.sm.SMQueue;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The voice loopback test: the microphone's frames go through the echo-cancelling backend, are
 * encoded, sent over a loopback link instead of the network, received, decoded and played.
 */
public final class AudioEngine {
    private final AudioBackend backend;
    private final AudioReceiver receiver = new AudioReceiver();
    private final PcmSink sink = new PcmSink();
    private final AudioDecodingPcmSource source = new AudioDecodingPcmSource();
    private final LoopbackConnection connection = new LoopbackConnection();
    /**
     * Packets the sender produces go into the loopback connection instead of a network link.
     */
    private final AudioFrameSender sender = new AudioFrameSender(connection);
    private IAudioCodec codec;

    public AudioEngine(final SMQueue commandQueue, final AecDelayConfig delayConfig) {
        backend = new AudioBackend(commandQueue);
    }

    public final LoopbackConnection getNetworkConnection() {
        return connection;
    }

    public final void configure(final String codecName, final Settings2 settings) {
        codec = new CodecRegistry().getCodec(codecName);
        if (codec == null) {
            throw new IllegalArgumentException("Specified codec not found");
        }
        codec.init(settings);
        receiver.init(codec);
        // setReceiver also drops any packets still held back, so a reconfigure doesn't deliver
        // packets encoded for a previous codec.
        connection.setReceiver(receiver);
        sender.init(codec.getQualityLevel());
        sink.configure(codec, sender, codec.getFrameSize());
        source.configure(codec, receiver, codec.getFrameSize());
        // The backend is initialised last, once the sink and source it uses are configured.
        backend.initialize(codec, source, sink, codec.getFrameSize());
    }

    public final void start() {
        receiver.start();
        backend.start();
    }

    public final void stop() {
        backend.stop();
        receiver.stop();
    }

    public final void release() {
        backend.release();
        receiver.release();
        sink.reset();
        source.reset();
        codec.release();
    }

    /**
     * Hands each packet sent to the receiver, once the delay's number of later packets were sent.
     */
    public static final class LoopbackConnection implements IAudioPacketsSender {
        private final LinkedList<byte[]> inFlight = new LinkedList<byte[]>();
        /**
         * Defaults to 0, so until setDelay is called each packet is delivered as soon as it is
         * sent.
         */
        private int delay;
        private IAudioReceiver receiver;

        /**
         * Sending and these setters are synchronized, so a change never interleaves with a send in
         * progress.
         */
        final synchronized void setDelay(final int packets) {
            delay = packets;
        }

        final synchronized void setReceiver(final IAudioReceiver receiver) {
            this.receiver = receiver;
            inFlight.clear();
        }

        @Override
        public final synchronized void sendAudioPacket(final byte[] buf, final int len) {
            // Only the first len bytes are copied, so the caller may reuse buf without changing
            // packets still queued.
            inFlight.addLast(Arrays.copyOf(buf, len));
            // With a delay of 2, the third packet sent delivers the first, and the fourth delivers
            // the second.
            while (inFlight.size() > delay) {
                receiver.receive(inFlight.removeFirst());
            }
        }
    }
}
