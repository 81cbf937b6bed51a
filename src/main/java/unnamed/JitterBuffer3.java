/*
 * Queues incoming audio packets between a producer calling offer and a consumer calling poll or
 * tryPoll, with all mutable state guarded by queueLock. When poll takes the last packet, the
 * buffer switches to buffering and withholds packets until needsBuffering, checked on each later
 * offer, reports that enough are queued. Average gaps between arrivals feed that check and also
 * set the queue cap. init must set the frame duration before any offer, because trimQueue divides
 * by it.
 */
package unnamed;

import com.raltenex.audio.IJitterBuffer;

import java.util.LinkedList;

public final class JitterBuffer3 implements IJitterBuffer {
    private long maxDelayMs;
    private int minPackets;
    private final Object queueLock = new Object();
    private LinkedList<byte[]> packetQueue = new LinkedList();
    private boolean buffering;
    private long intervalSum;
    private int intervalCount;
    private long lastArrivalTime;
    private int frameDurationMs;

    private JitterBuffer3(long maxDelayMs, int minPackets) {
        this.maxDelayMs = maxDelayMs;
        this.minPackets = minPackets;
    }

    @Override
    public final void init(int framesPerPacket) {
        // Each frame counts as 20 ms, so 3 frames per packet gives 60.
        this.frameDurationMs = 20 * framesPerPacket;
    }

    @Override
    public final void start() {
        synchronized (this.queueLock) {
            this.packetQueue.clear();
            this.buffering = false;
            this.intervalSum = 0;
            this.intervalCount = 0;
            // Starting at -1 means the first arrival after start records no interval, since there
            // is no earlier arrival to measure from.
            this.lastArrivalTime = -1;
        }
    }

    @Override
    public final byte[] tryPoll() {
        synchronized (this.queueLock) {
            if (this.buffering || this.packetQueue.isEmpty()) {
                return null;
            } else {
                return this.packetQueue.removeFirst();
            }
        }
    }

    @Override
    public final byte[] poll() throws InterruptedException {
        synchronized (this.queueLock) {
            while (this.buffering || this.packetQueue.isEmpty()) {
                this.queueLock.wait();
            }
            byte[] frame = this.packetQueue.removeFirst();
            // Draining the queue starts a fresh buffering phase with a new interval average.
            if (this.packetQueue.isEmpty()) {
                this.buffering = true;
                this.intervalSum = 0;
                this.intervalCount = 0;
            }
            return frame;
        }
    }

    @Override
    public final boolean offer(byte[] packet) {
        return enqueueFrame(packet, System.currentTimeMillis());
    }

    private boolean enqueueFrame(byte[] packet, long arrivalTime) {
        synchronized (this.queueLock) {
            recordArrival(arrivalTime);
            trimQueue();

            this.packetQueue.add(packet);
            if (buffering) {
                this.buffering = needsBuffering();
            }
            this.queueLock.notify();
            return true;
        }
    }

    // Drops half of the allowed number of frames from the tail once the queue grows too long.
    private void trimQueue() {
        long maxPackets = this.maxDelayMs / this.frameDurationMs;
        // The cap is maxDelayMs over frame duration (for example 400/20 = 20), but becomes 10 when
        // the average gap equals one frame duration; with a cap of 20, a queue of 21 loses 10 of
        // its newest packets and keeps 11.
        if ((this.intervalCount > 0) && ((this.intervalSum / this.intervalCount) == this.frameDurationMs)) {
            maxPackets = 10;
        }
        int queueSize = this.packetQueue.size();
        if (queueSize > maxPackets) {
            for (int i = 0; i < maxPackets / 2; i++)
                this.packetQueue.removeLast();
        }
    }

    private boolean needsBuffering() {
        int currentPacketCount = this.packetQueue.size();
        if (currentPacketCount < this.minPackets) {
            return true;
        }
        long avgIntervalMs = this.intervalSum / this.intervalCount;
        if (avgIntervalMs == 0) {
            return false;
        }
        // Keeps buffering while the packet budget exceeds the queue plus the packets expected over
        // maxDelayMs at the current gap; for example 400 ms, 20 ms frames, 5 queued and 40 ms gaps
        // give 20 - 5 - 10 = 5, so it keeps buffering.
        long availableTime = this.maxDelayMs / this.frameDurationMs - currentPacketCount - this.maxDelayMs / avgIntervalMs;
        return availableTime > 0;
    }

    private void recordArrival(long timestamp) {
        if (this.lastArrivalTime > 0) {
            this.intervalSum = (timestamp - this.lastArrivalTime + this.intervalSum);
            this.intervalCount += 1;
        }
        this.lastArrivalTime = timestamp;
    }
}
