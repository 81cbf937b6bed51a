package unnamed;

import com.raltenex.statistics.IAudioStats;
import com.raltenex.statistics.IJitterStats;
import com.raltenex.statistics.INetworkStats;

import java.util.Vector;

/**
 * One sink for the audio, jitter-buffer and network statistics of a call: it counts the events
 * and keeps their times. Received frames are those played, a lost one is an underrun of the jitter
 * buffer, and a late one is a packet dropped because it came after the buffer was full. A reset of
 * the jitter buffer or of the stats starts them again.
 */
public class NetworkStatistics implements INetworkStats, IAudioStats, IJitterStats {
    private final Vector<Long> received = new Vector<Long>();
    private final Vector<Long> lost = new Vector<Long>();
    private final Vector<Long> late = new Vector<Long>();
    /**
     * Levels and their times are added and cleared together under the lock, so their indexes
     * match.
     */
    private final Vector<Integer> bufferLevels = new Vector<Integer>();
    private final Vector<Long> bufferLevelTimes = new Vector<Long>();
    private final Vector<Long> sendEvents = new Vector<Long>();
    private final Vector<Long> receiveEvents = new Vector<Long>();
    private volatile int serverDelay;
    private volatile int bytes;

    private static Long now() {
        return System.currentTimeMillis();
    }

    public void onPlayedFrame() {
        // Each event keeps its time in ms since 1970; a count is the vector's size.
        received.add(now());
    }

    /**
     * Recorded frames, frames filled in for a missing one and dropped datagrams are not shown, so
     * they are not counted.
     */
    public void onRecordedFrame() {
    }

    public int getReceivedCount() {
        return received.size();
    }

    public int getLostCount() {
        return lost.size();
    }

    public int getLateCount() {
        return late.size();
    }

    public Vector<Long> getReceivedTimes() {
        // The live vector, not a copy, so a reset empties what the caller holds.
        return received;
    }

    public Vector<Long> getLostTimes() {
        return lost;
    }

    public Vector<Long> getLateTimes() {
        return late;
    }

    /**
     * Clears the frame and buffer-level records only. Network events and the byte count stay until
     * onNetworkReset.
     */
    public synchronized void onStatsReset() {
        received.clear();
        lost.clear();
        late.clear();
        bufferLevels.clear();
        bufferLevelTimes.clear();
    }

    public void onSilenceFrame() {
    }

    public void onDroppedPacket() {
        // A dropped packet and an overrun both count as late.
        late.add(now());
    }

    public void onUnderrun() {
        lost.add(now());
    }

    public void onOverrun() {
        late.add(now());
    }

    /**
     * JitterBuffer2.start calls this, so each start of the buffer begins new frame and level
     * records.
     */
    public void onJitterReset() {
        onStatsReset();
    }

    public synchronized void onDelayChanged(int packets) {
        bufferLevels.add(packets);
        bufferLevelTimes.add(now());
    }

    public void onServerDelayChanged(int ms) {
        serverDelay = ms;
    }

    /**
     * The delay of the last buffer level, in packets, plus the server's.
     */
    public synchronized int getDelayTotal() {
        // With no level since the last reset, this is the server delay alone. For example, level 2
        // with a server delay of 40 gives 42.
        return (bufferLevels.isEmpty() ? 0 : bufferLevels.lastElement()) + serverDelay;
    }

    public Vector<Integer> getBufferLevels() {
        return bufferLevels;
    }

    public Vector<Long> getBufferLevelTimes() {
        return bufferLevelTimes;
    }

    @Override
    public void onDatagramSent() {
        sendEvents.add(now());
    }

    @Override
    public void onDatagramReceived() {
        receiveEvents.add(now());
    }

    @Override
    public void onDatagramDropped() {
    }

    @Override
    public synchronized void onNetworkReset() {
        sendEvents.clear();
        receiveEvents.clear();
        bytes = 0;
    }

    @Override
    public void onBytesSent(int count) {
        bytes += count;
    }

    @Override
    public Vector<Long> getSendEvents() {
        return sendEvents;
    }

    @Override
    public Vector<Long> getReceiveEvents() {
        return receiveEvents;
    }

    @Override
    public int getBytesCount() {
        return bytes;
    }

    @Override
    public int getSendEventCount() {
        return sendEvents.size();
    }

    @Override
    public int getReceiveEventCount() {
        return receiveEvents.size();
    }
}
