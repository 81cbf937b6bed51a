/*
 * A NetworkStatistics that records nothing: every event callback is empty, every counter returns
 * 0, and every list getter returns a new empty Vector. It can be passed wherever a statistics
 * object is required when no figures should be kept.
 */
package unnamed;

import java.util.Vector;

public final class NullStatistics extends NetworkStatistics {
    @Override
    public final void onPlayedFrame() {
    }

    @Override
    public final void onRecordedFrame() {
    }

    @Override
    public final int getReceivedCount() {
        return 0;
    }

    @Override
    public final int getLostCount() {
        return 0;
    }

    @Override
    public final int getLateCount() {
        return 0;
    }

    @Override
    public final Vector<Long> getReceivedTimes() {
        // A new Vector on each call, so a caller that adds to it affects no later call.
        return new Vector();
    }

    @Override
    public final Vector<Long> getLostTimes() {
        return new Vector();
    }

    @Override
    public final Vector<Long> getLateTimes() {
        return new Vector();
    }

    @Override
    public final void onStatsReset() {
    }

    @Override
    public final void onSilenceFrame() {
    }

    @Override
    public final void onDroppedPacket() {
    }

    @Override
    public final void onUnderrun() {
    }

    @Override
    public final void onOverrun() {
    }

    @Override
    public final void onJitterReset() {
    }

    @Override
    public final void onDelayChanged(int packets) {
    }

    @Override
    public final void onServerDelayChanged(int ms) {
    }

    @Override
    public final int getDelayTotal() {
        // Reports no delay, matching onDelayChanged and onServerDelayChanged, which ignore their
        // arguments.
        return 0;
    }

    @Override
    public final Vector<Integer> getBufferLevels() {
        return new Vector();
    }

    @Override
    public final Vector<Long> getBufferLevelTimes() {
        return new Vector();
    }

    @Override
    public final void onDatagramSent() {
    }

    @Override
    public final void onDatagramReceived() {
    }

    @Override
    public final void onDatagramDropped() {
    }

    @Override
    public final void onNetworkReset() {
    }

    @Override
    public final void onBytesSent(int bytes) {
    }

    @Override
    public final Vector<Long> getSendEvents() {
        return new Vector();
    }

    @Override
    public final Vector<Long> getReceiveEvents() {
        return new Vector();
    }

    @Override
    public final int getBytesCount() {
        return 0;
    }

    @Override
    public final int getSendEventCount() {
        return 0;
    }

    @Override
    public final int getReceiveEventCount() {
        return 0;
    }
}
