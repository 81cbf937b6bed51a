package unnamed;

import com.raltenex.audio.IJitterBuffer;
import com.raltenex.statistics.IJitterStats;

import java.util.LinkedList;

/**
 * Holds the packets that arrive until they are played. It gathers a few packets before playing,
 * drops the oldest one when it is full, and gathers again when it runs empty.
 */
public final class JitterBuffer2 implements IJitterBuffer {
    /** Frames gathered before playing starts. */
    private static final int START_FRAMES = 3;

    private final int capacity;
    private final ChannelStats channelStats;
    private final IJitterStats stats;
    private final LinkedList<byte[]> packets = new LinkedList<byte[]>();
    /**
     * 1 until init is called.
     */
    private int startLevel = 1;
    private boolean buffering = true;
    /**
     * False until the first packet is taken, so running empty before playing starts is not an
     * underrun.
     */
    private boolean playing;

    /**
     * @param capacity packets held at most; at least one is held
     */
    public JitterBuffer2(final int capacity, final ChannelStats channelStats, final IJitterStats stats) {
        this.capacity = Math.max(1, capacity);
        this.channelStats = channelStats;
        this.stats = stats;
    }

    @Override
    public final synchronized void init(final int framesPerPacket) {
        // Packets needed to cover START_FRAMES, rounded up and capped at capacity. For example, 2
        // frames per packet gives (3 + 1) / 2 = 2 packets. framesPerPacket must be above 0.
        startLevel = Math.min(capacity, (START_FRAMES + framesPerPacket - 1) / framesPerPacket);
    }

    @Override
    public final synchronized void start() {
        packets.clear();
        buffering = true;
        playing = false;
        stats.onJitterReset();
    }

    @Override
    public final synchronized byte[] tryPoll() {
        if (isEmpty()) {
            return null;
        }
        return next();
    }

    @Override
    public final synchronized byte[] poll() throws InterruptedException {
        while (isEmpty()) {
            // Woken by the notifyAll in offer. Each wake checks again through isEmpty, which can
            // put the buffer back to gathering.
            wait();
        }
        return next();
    }

    /**
     * A packet that comes when the buffer is full pushes out the oldest, which came too late to
     * be played.
     */
    @Override
    public final synchronized boolean offer(final byte[] packet) {
        if (packets.size() >= capacity) {
            packets.removeFirst();
            stats.onOverrun();
        }
        packets.addLast(packet);
        channelStats.setSize(packets.size());
        // Only the moment the level reaches startLevel is reported, with the packet count at that
        // moment.
        if (buffering && packets.size() >= startLevel) {
            buffering = false;
            stats.onDelayChanged(packets.size());
        }
        notifyAll();
        return true;
    }

    /**
     * Running empty while playing is an underrun: the packet that is due is lost or late, and the
     * buffer gathers again.
     */
    private boolean isEmpty() {
        if (!buffering && packets.isEmpty()) {
            buffering = true;
            if (playing) {
                stats.onUnderrun();
            }
        }
        // Gathering ends only in offer, once startLevel packets are held.
        return buffering;
    }

    private byte[] next() {
        playing = true;
        final byte[] packet = packets.removeFirst();
        channelStats.setSize(packets.size());
        return packet;
    }
}
