package unnamed;

import com.raltenex.statistics.INetworkStats;

import java.util.Vector;

/**
 * One sink for the audio, jitter-buffer and network statistics of a call.
 */
public abstract class NetworkStatistics implements INetworkStats {

    public abstract void onPlayedFrame();

    public abstract void onRecordedFrame();

    public abstract int getReceivedCount();

    public abstract int getLostCount();

    public abstract int getLateCount();

    public abstract Vector<Long> getReceivedTimes();

    public abstract Vector<Long> getLostTimes();

    public abstract Vector<Long> getLateTimes();

    public abstract void onStatsReset();

    public abstract void onSilenceFrame();

    public abstract void onDroppedPacket();

    public abstract void onUnderrun();

    public abstract void onOverrun();

    public abstract void onJitterReset();

    public abstract void onDelayChanged(int packets);

    public abstract void onServerDelayChanged(int ms);

    public abstract int getDelayTotal();

    public abstract Vector<Integer> getBufferLevels();

    public abstract Vector<Long> getBufferLevelTimes();
}
