package unnamed;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioReceiver;
import com.raltenex.audio.IJitterBuffer;
import com.raltenex.audio.PreferredCodec;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;
import com.raltenex.statistics.IAudioStats;
import com.raltenex.statistics.IJitterStats;

/**
 * Worker thread designed to perform audio output. Pulls audio frames from the jitter buffer, decodes them and plays
 * them on the audio track instance.
 */
public final class AudioPlayer implements SharedPreferences.OnSharedPreferenceChangeListener, IAudioReceiver, Runnable
{
    private static final ILogger logger = PlatformFactory.getLogger("Audio");

    private IJitterBuffer jitterBuffer;
    private IAudioCodec codec;
    private IJitterStats jitterStats;
    private IAudioStats audioStats;

    private final SMQueue commandQueue;
    private Thread playerThread;
    private short[] outputBuffer;
    private AudioTrack audioTrack = null;

    private AmrDecoder amrDecoder;
    private volatile boolean repeatFrameDebug = false;
    private AppSettings settings;

    private boolean initialized = false;
    private boolean started = false;
    private short[] silenceFrame;
    private ChannelStats channelStats;

    private static int minBufferFrames = 10;
    private static int bufferTimeoutMs = 2000;

    public AudioPlayer(SMQueue commandQueue)
    {
        this.commandQueue = commandQueue;
        settings = AppSettings.getInstance();
        channelStats = AppComponents.getInstance().getChannelStats();
        jitterStats = AppComponents.getInstance().getJitterStats();
        audioStats = AppComponents.getInstance().getAudioStats();
        amrDecoder = AppComponents.getInstance().getAmrDecoder();
	}

    /**
     * Initializes AudioTrack and jitter buffer instance for specified codec. Generally allocates all resources needed
     * for audio playback without starting the thread.
     *
     * @param codec codec instance (used to assign specific sample rate, frame size, etc)
     */
    public final void initialize(IAudioCodec codec)
    {
        // Repeated calls are ignored until deinitialize() clears the flag; a failed AudioTrack
        // construction leaves it false so a later call retries.
        if (!initialized)
        {
            // initialize codec
            this.codec = codec;

            // initialize audio track
            final int internalBufSize = AudioTrack.getMinBufferSize(codec.getSampleRate(),
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            logger.info("Initializing player. Internal buffer size: " + internalBufSize);
            try
            {
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_VOICE_CALL,
                        codec.getSampleRate(),
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        internalBufSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e)
            {
                // On failure nothing else is allocated and the listener is not registered, so
                // start() must not be called after this path.
                commandQueue.post(new ErrorCommand("Can't initialize AudioTrack"));
                return;
            }

            // register as preferences listener
            settings.addChangeListener(this);

            // initialize jitter buffer
            createJitterBuffer(codec);

            // initialize decoding output buffer
            outputBuffer = new short[(codec.getQualityLevel() * codec.getFrameSize()) << 4];

            // init silence frame
            silenceFrame = new short[codec.getFrameSize()];
            // Only indices 0 and 43 are set, so the codec frame size must exceed 43 or this throws
            // ArrayIndexOutOfBoundsException.
            silenceFrame[0] = -8;
            silenceFrame[43] = -8;

            initialized = true;
        }
    }

    private void createJitterBuffer(final IAudioCodec codec)
    {
        // The setting is divided by 20 times the quality level, so a setting of 200 at level 1
        // yields 10 buffered units; integer division rounds down and can reach 0.
        final int bufferedUnits = settings.getInt("audio.jitter_buffer_size") / (codec.getQualityLevel() * 20);
        jitterBuffer = new JitterBuffer2(bufferedUnits, channelStats, jitterStats);
        jitterBuffer.init(codec.getQualityLevel());
    }

    /**
     * Deinitializes AudioTrack and releases all other resources allocated for audio playback. If player was started
     * (i.e. {@code start} was called) it's stopped prior to deinitialization.
     */
    public final void deinitialize()
    {
        if (initialized)
        {
            logger.info("AudioPlayer deinitializing...");

            // Stopping first ensures the thread no longer writes to the track before it is
            // released below.
            if (started)
            {
                stop();
                started = false;
            }
            playerThread = null;

            // The track is released here rather than in run(), so it outlives every restart of the
            // thread between initialize() and deinitialize().
            audioTrack.release();

            settings.removeChangeListener(this);
            initialized = false;
        }
    }

    /**
     * Starts the jitter buffer, audio track play and player thread.
     * 
     */
    public final void start()
    {
        // Re-read on every start because the flag may have changed while no listener callback
        // reached a stopped player.
        repeatFrameDebug = settings.getBoolean("sound.repeat_frame_debug");
        // The jitter buffer is started even when the player is already running, so repeated
        // start() calls reach it each time.
        jitterBuffer.start();

        if (!started)
        {
            playerThread = new Thread(this, "AudioPlayer");
            // play() precedes the thread start so the first write() lands on a playing track.
            audioTrack.play();
            playerThread.start();
            started = true;
        }
    }

    /**
     * Stops player thread and audio track.
     * 
     */
    public final void stop()
    {
        if (started)
        {
            logger.info("Player interrupted");

            playerThread.interrupt();

            try
            {
                // Waits for run() to exit so audioTrack.stop() does not race a write in progress.
                playerThread.join();
            } catch (InterruptedException e)
            {
                logger.logException("There is something incredible happened", e);
            }
            audioTrack.stop();
            started = false;
        }
    }

    /**
     * Main run loop. Sequentially pulls audio frames from jitter buffer, decodes and plays them.
     *
     * In repeat frame debug mode a fixed frame is played when the jitter buffer has no frame.
     */
    @Override
    public final void run()
    {
        logger.info("Player start");
        // Audio priority keeps the write loop from starving behind other threads, which would
        // cause gaps in playback.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // Kept outside the loop, so when no frame arrives and debug mode is off, the previous
        // frame's length and buffer contents are written again.
        int decodedFrameLength = 0;
        try
        {
            while (!Thread.interrupted())
            {
                boolean repeat = false;
                byte[] encodedFrame = pollFrame();
                if (encodedFrame != null)
                {
                    int payloadLen = payloadLength(encodedFrame);
                    decodedFrameLength = codec.decode(encodedFrame, 0, payloadLen, outputBuffer, 0, outputBuffer.length);
                } else if (repeatFrameDebug)
                {
                    System.arraycopy(silenceFrame, 0, outputBuffer, 0, silenceFrame.length);
                    decodedFrameLength = silenceFrame.length;
                    repeat = true;
                }
                int offset = 0;
                // write() may accept fewer samples than requested, so the loop keeps writing the
                // rest until the whole frame is queued.
                while (offset < decodedFrameLength)
                {
                    final int result = audioTrack.write(outputBuffer, offset, decodedFrameLength - offset);
                    switch (result)
                    {
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        logger.error("AudioTrack was not initialized properly");
                        // Returning ends the thread, but started stays true, so stop() must still
                        // be called to reset state.
                        return;
                    case AudioTrack.ERROR_BAD_VALUE:
                        logger.error("Bad arguments");
                        return;
                    default:
                        if (false)
                        {
                            commandQueue.post(new ErrorCommand("Audio player error"));
                            break;
                        }
                        offset += result;
                        continue;
                    }
                    break;
                }
                if (!repeat)
                {
                    audioStats.onPlayedFrame();
                }
                else
                {
                    audioStats.onSilenceFrame();
                }
            }
        } catch (InterruptedException e)
        {
            logger.info("Player was interrupted");
        }
        // note: AudioTrack is not released here, deinitialize() releases it.
    }

    /**
     * AMR frames carry a payload shorter than the array, so only the computed length is passed to
     * the codec; other codecs use the whole array.
     */
    private int payloadLength(byte[] frame)
    {
        if (codec.getName().equals(PreferredCodec.AMR_5150.getName()))
        {
            return amrDecoder.getPayloadLength(frame);
        } else
        {
            return frame.length;
        }
    }

    private byte[] pollFrame() throws InterruptedException
    {
        // In debug mode tryPoll() returns without waiting so the fixed frame can fill gaps;
        // otherwise poll() blocks and throws InterruptedException on stop().
        return repeatFrameDebug ? jitterBuffer.tryPoll() : jitterBuffer.poll();
    }

    /**
     * Receives an audio frame from remote party.
     */
    @Override
    public final boolean receive(byte[] payload)
    {
        // Counted before buffering, so frames the jitter buffer rejects are still counted.
        channelStats.increment();
        return jitterBuffer.offer(payload);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only this key is handled; the volatile field lets the player thread see the change on
        // its next poll.
        if ("sound.repeat_frame_debug".equals(key))
        {
            repeatFrameDebug = settings.getBoolean("sound.repeat_frame_debug");
        }
    }
}
