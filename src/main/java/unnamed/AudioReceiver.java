/*
 * Feeds received encoded audio packets into a jitter buffer and hands them out one frame at a time
 * as an encoded source. init builds the buffer from settings and the codec's quality level, and
 * start starts it. receive offers packets to the buffer, while getEncodedData polls one frame and
 * records its size for getLength.
 */
package unnamed;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioEncodedSource;
import com.raltenex.audio.IAudioReceiver;
import com.raltenex.audio.IJitterBuffer;
import com.raltenex.platform.ILogger;
import com.raltenex.statistics.IJitterStats;

public final class AudioReceiver implements IAudioEncodedSource, IAudioReceiver
{
    private static final ILogger logger = PlatformFactory.getLogger("Audio");

    private IJitterBuffer jitterBuffer;

    private boolean initialized = false;
    private boolean started = false;

    private ChannelStats packetStats = AppComponents.getInstance().getChannelStats();

    private IJitterStats jitterStats = AppComponents.getInstance().getJitterStats();

    private int lastFrameSize;

    public final void init(IAudioCodec codec)
    {
        if (!initialized)
        {
            int jitterBufferFrames = AppSettings.getInstance().getInt("audio.jitter_buffer_size");
            // The setting is divided by 20 times the quality level to get a frame count. For
            // example, 200 with quality 2 gives 5, while integer division turns 30 with quality 2
            // into 0.
            jitterBufferFrames /= (20 * codec.getQualityLevel());

            jitterBuffer = new JitterBuffer2(jitterBufferFrames, packetStats, jitterStats);
            jitterBuffer.init(codec.getQualityLevel());

            initialized = true;
        }
    }

    public final void release()
    {
        if (initialized)
        {
            if (started)
            {
                stop();
            }

            initialized = false;
        }
    }

    public final void start()
    {
        if (!started)
        {
            // Clears the size left over from a previous session. start needs init first, because
            // it uses jitterBuffer.
            lastFrameSize = 0;
            jitterBuffer.start();
            started = true;
        }
    }

    public final void stop()
    {
        if (started)
        {
            started = false;
            logger.info("Receiver stopped");
        }
    }

    @Override
    public final boolean receive(byte[] data)
    {
        // Packets are offered regardless of the started flag, and the jitter buffer's result is
        // returned unchanged.
        return jitterBuffer.offer(data);
    }

    @Override
    public final int getLength()
    {
        return lastFrameSize;
    }

    @Override
    public final byte[] getEncodedData()
    {
        // getLength reports the size recorded here, which is 0 when the poll returns null, so
        // callers read it after this call.
        byte[] data = jitterBuffer.tryPoll();
        if (data != null)
        {
            lastFrameSize = data.length;
        }
        else
        {
            lastFrameSize = 0;
        }
        return data;
    }
}
