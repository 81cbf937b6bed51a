/*
 * Captures microphone audio on its own thread. initialize() opens the recorder and configures the
 * sender and sink, start() begins recording and launches a thread running run(), stop() interrupts
 * and joins that thread, and deinitialize() stops and releases everything. The initialized and
 * started flags make each step a no-op when out of order or repeated. Failures are posted to the
 * command queue as ErrorCommands.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioSender;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;
import com.raltenex.statistics.IAudioStats;

/**
 * Worker thread designed to perform audio input, the mirror of AudioPlayer. Records the microphone
 * a frame at a time, encodes each frame and hands it to the sender.
 */
public final class AudioRecorder implements Runnable
{
    private static final ILogger logger = PlatformFactory.getLogger("Audio");

    private final IAudioSender sender;
    private final SMQueue commandQueue;
    private final PcmSink sink = new PcmSink();
    private final IAudioStats audioStats;
    private IAudioCodec codec;
    private AudioRecord audioRecord;
    private Thread recorderThread;

    private boolean initialized = false;
    private boolean started = false;

    public AudioRecorder(IAudioSender sender, SMQueue commandQueue)
    {
        this.sender = sender;
        this.commandQueue = commandQueue;
        audioStats = AppComponents.getInstance().getAudioStats();
    }

    /**
     * Opens the microphone for the codec's sample rate; repeated calls are ignored until
     * deinitialize().
     */
    public final void initialize(IAudioCodec codec)
    {
        if (!initialized)
        {
            this.codec = codec;
            // Shifting left by 3 asks for eight times the minimum: a minimum of 640 bytes gives
            // 5120.
            final int bufferSize = AudioRecord.getMinBufferSize(codec.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) << 3;
            try
            {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, codec.getSampleRate(),
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (IllegalArgumentException e)
            {
                commandQueue.post(new ErrorCommand("Can't initialize AudioRecord"));
                // Returning leaves initialized false, so a later initialize() tries to open the
                // recorder again.
                return;
            }
            sender.init(codec.getQualityLevel());
            sink.configure(codec, sender, codec.getFrameSize());
            initialized = true;
        }
    }

    public final void deinitialize()
    {
        if (initialized)
        {
            // The thread is stopped before the release below, so it is no longer reading from the
            // recorder when that happens.
            stop();
            audioRecord.release();
            sink.reset();
            initialized = false;
        }
    }

    public final void start()
    {
        if (initialized && !started)
        {
            // A new Thread is made on each start, since a Java thread can't be started twice.
            recorderThread = new Thread(this, "AudioRecorder");
            audioRecord.startRecording();
            recorderThread.start();
            started = true;
        }
    }

    public final void stop()
    {
        if (started)
        {
            // run() checks the interrupt flag between frames, so the frame being gathered is
            // finished first.
            recorderThread.interrupt();
            try
            {
                // Joining before audioRecord.stop() ensures no read is still in progress when
                // recording stops.
                recorderThread.join();
            } catch (InterruptedException e)
            {
                // Even if this wait is interrupted, the recorder is stopped and started is cleared
                // below.
                logger.logException("Recorder stop interrupted", e);
            }
            audioRecord.stop();
            started = false;
        }
    }

    @Override
    public final void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // The samples are read straight into the sink's own PCM buffer, which is where
        // sink.advance() takes them from.
        final short[] buffer = sink.getPcmBuffer();
        final int frameSize = codec.getFrameSize();
        try
        {
            // Thread.interrupted() also clears the flag it reads.
            while (!Thread.interrupted())
            {
                int recorded = 0;
                // read() may return fewer samples than asked for, so a frame is gathered in parts.
                while (recorded < frameSize)
                {
                    // For a 160-sample frame, reads of 100 and then 60 samples fill offsets 0 to
                    // 99 and 100 to 159.
                    final int result = audioRecord.read(buffer, recorded, frameSize - recorded);
                    if (result < 0)
                    {
                        // A negative result is an error code; throwing sends it to the general
                        // catch below, which reports it.
                        throw new RuntimeException("Audio Recorder error");
                    }
                    recorded += result;
                }
                sink.advance(frameSize);
                audioStats.onRecordedFrame();
            }
        } catch (InterruptedException e)
        {
            // An interrupt is the normal way stop() ends the thread, so no error is posted.
            logger.info("Recorder was interrupted");
        } catch (Exception e)
        {
            // Any other failure ends the thread; started stays true, so stop() still joins the
            // finished thread and stops the recorder.
            logger.logFatal("Recorder failed", e);
            commandQueue.post(new ErrorCommand(e.getMessage()));
        }
    }
}
