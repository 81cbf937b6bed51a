/*
 * Runs two-way voice audio on its own thread. Each loop reads one chunk from the microphone and
 * writes it into the PCM sink, passing it through the Speex echo canceller first when that is
 * enabled. It then plays the PCM source's samples and keeps a delayed copy of them as the echo
 * reference. initialize creates the AudioTrack, AudioRecord and canceller; start begins playback
 * and recording and launches the thread that executes run; stop interrupts and joins that thread;
 * release frees the devices. Calls must come in the order initialize, start, stop, release. A
 * failure during setup or processing is reported by posting an ErrorCommand to the shared command
 * queue.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioPcmSink;
import com.raltenex.audio.IAudioPcmSource;
import com.raltenex.audio.SpeexEchoCanceller;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;
import com.raltenex.statistics.IAudioStats;

public final class AudioBackend implements Runnable
{

    private static final ILogger logger = PlatformFactory.getLogger("Audio");

    private boolean initialized = false;

    private SpeexEchoCanceller echoCanceller;
    private IAudioStats stats;
    private IAudioPcmSink pcmSink;
    private IAudioPcmSource pcmSource;
    private AudioRecord recorder;
    private AudioTrack track;
    private Thread thread;
    /**
     * Set only by start and cleared only by stop, so it stays true after run has ended on an
     * error, until stop is called.
     */
    private boolean started = false;
    /**
     * Number of samples captured and played per loop iteration; initialize ensures it is a whole
     * multiple of the codec frame size.
     */
    private int chunkSize;
    private SMQueue commandQueue;

    public AudioBackend(SMQueue commandQueue)
    {
        this.commandQueue = commandQueue;
        stats = AppComponents.getInstance().getAudioStats();
    }

    /**
     * Does nothing when already initialized. The chunk-size check works like this: with a frame
     * size of 160, a chunk of 320 passes and 300 throws. The canceller is created only when
     * audio.aec.enabled is true, and audio.aec.tailsize is passed to it.
     */
    public final void initialize(IAudioCodec codec, IAudioPcmSource pcmSource, IAudioPcmSink pcmSink, int chunkSize)
    {
        if (initialized) return;

        try
        {
            if (chunkSize % codec.getFrameSize() != 0)
                throw new IllegalArgumentException("PCM chunk size is not multiply of PCM frame size");

            this.pcmSource = pcmSource;
            this.pcmSink = pcmSink;
            this.chunkSize = chunkSize;

            int sampleRate = codec.getSampleRate();
            int bufferSize;
            // The shift by 3 multiplies the platform's reported minimum buffer size for mono
            // 16-bit PCM by eight; the recorder buffer below is sized the same way.
            bufferSize = AudioTrack.getMinBufferSize(sampleRate, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT) << 3;
            track = new AudioTrack(
                    android.media.AudioManager.STREAM_VOICE_CALL,
                    sampleRate,
                    android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    android.media.AudioTrack.MODE_STREAM);

            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) << 3;
            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            if (AppSettings.getInstance().getBoolean("audio.aec.enabled"))
            {
                int tailSize = AppSettings.getInstance().getInt("audio.aec.tailsize");

                echoCanceller = NativeCodecs.createSpeexEchoCanceller();
                echoCanceller.initialize(sampleRate, codec.getFrameSize(), tailSize);
            }

            initialized = true;
        }
        finally
        {
            // Any exception, including the chunk-size check, leaves initialized false. The track and
            // recorder made so far are released, and an ErrorCommand is posted while the exception
            // still propagates to the caller.
            if (!initialized)
            {
                if (track != null) track.release();
                if (recorder != null) recorder.release();
                commandQueue.post(new ErrorCommand("Can't initialize AudioBackend"));
            }
        }
    }

    /**
     * A running thread is stopped first so the worker is no longer reading or writing the devices
     * when they are released; afterwards initialize can be called again.
     */
    public final void release()
    {
        if (!initialized) return;

        if (started) stop();
        recorder.release();
        track.release();

        if (echoCanceller != null)
        {
            echoCanceller.deinitialize();
            echoCanceller = null;
        }

        pcmSource = null;
        pcmSink = null;
        chunkSize = 0;

        initialized = false;
    }

    /**
     * Requires a successful initialize, because track and recorder are used directly. Playback and
     * recording begin before the thread starts, so the first read and write in run reach running
     * devices.
     */
    public final void start()
    {
        if (started) return;

        thread = new Thread(this, "AudioBackend");
        track.play();
        recorder.startRecording();
        thread.start();

        started = true;
    }

    public final void stop()
    {
        if (!started) return;

        // run checks the interrupt flag once per chunk, so the loop exits after its current
        // iteration; join waits for that before the track and recorder are stopped.
        thread.interrupt();
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            logger.logWarning("There is something incredible happened", e);
        }

        track.stop();
        recorder.stop();

        if (echoCanceller != null)
        {
            // Clears the canceller's internal state so the next start does not carry echo history
            // over from this session.
            echoCanceller.reset();
        }

        started = false;
        thread = null;
    }

    @Override
    public final void run()
    {
        try
        {
            logger.logTrace("Backend start processing");

            AudioTrack audioTrack = track;

            AudioRecord audioRecorder = recorder;

            // Raises this worker thread to the platform's audio priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

            int delay = AppSettings.getInstance().getInt("audio.aec.echodelay");
            // A negative configured echo delay is treated as zero.
            if(delay < 0) delay = 0;

            // The refBuffer length is the smallest multiple of chunkSize that is greater than
            // delay. With a chunk of 160, a delay of 100 gives 160, and delays of 160 or 250 give
            // 320. Because the length is a multiple of the chunk size, refCurrent wraps back to 0
            // exactly.
            short[] recBuffer = new short[chunkSize];
            // Ring buffer of played samples, used as the echo reference
            short[] refBuffer = new short[chunkSize - (delay % chunkSize) + delay];

            int refCurrent = 0;

            while (!thread.isInterrupted())
            {
                int recordedTotal = 0;
                // read may return fewer samples than requested, so it is repeated until a full
                // chunk is captured; a negative result ends the thread through the generic catch
                // below.
                while (recordedTotal < chunkSize)
                {
                    int recorded = audioRecorder.read(recBuffer, recordedTotal, chunkSize - recordedTotal);
                    if (recorded < 0)
                    {
                        throw new RuntimeException("Audio Recorder error");
                    }
                    recordedTotal += recorded;
                }

                stats.onRecordedFrame();

                // Output goes into the sink's own buffer at its current offset; advance then moves
                // the sink past the chunk just written.
                short[] sinkBuffer = pcmSink.getPcmBuffer();
                int sinkOffset = pcmSink.getOffset();
                if (echoCanceller != null)
                {
                    // The canceller reads one chunk of reference samples starting at refCurrent,
                    // which steps forward one chunk per loop.
                    echoCanceller.perform(recBuffer, 0, refBuffer, refCurrent, sinkBuffer, sinkOffset, chunkSize);
                    refCurrent += chunkSize;
                    if (refCurrent >= refBuffer.length) refCurrent = 0;
                }
                else
                {
                    System.arraycopy(recBuffer, 0, sinkBuffer, sinkOffset, chunkSize);
                }

                pcmSink.advance(chunkSize);

                int played;

                // Copy the samples to be played into the reference buffer at the delay position
                short[] poolBuffer = pcmSource.getPcmSamples();
                int length = pcmSource.getLength();

                // From here on, delay is the write cursor into refBuffer, and the source samples
                // are copied there with wrap-around. Example: with a buffer of 320, a delay of 250
                // and 160 samples, 70 go to 250..319 and 90 go to 0..89, and delay becomes 90. The
                // write cursor stays the configured delay ahead of refCurrent as long as each
                // source length equals chunkSize.
                int refLeft = (refBuffer.length - delay);
                int len = Math.min(refLeft, length);
                System.arraycopy(poolBuffer, 0, refBuffer, delay, len);
                int lenLeft = length - len;
                if (lenLeft != 0)
                {
                    System.arraycopy(poolBuffer, len, refBuffer, 0, lenLeft);
                }
                delay += length;
                delay = delay % refBuffer.length;

                int playedTotal = 0;
                // write may accept fewer samples than offered, so it is retried from the next
                // offset. The two named error codes end the thread, and any other result is added
                // to the total.
                while (playedTotal < chunkSize)
                {
                    played = audioTrack.write(poolBuffer, playedTotal, chunkSize - playedTotal);
                    switch (played)
                    {
                        case AudioTrack.ERROR_BAD_VALUE:
                            throw new RuntimeException("Bad value in Audio Track");
                        case AudioTrack.ERROR_INVALID_OPERATION:
                            throw new RuntimeException("Invalid operation in Audio Track");
                        default:
                            playedTotal += played;
                    }
                }
                stats.onPlayedFrame();
            }
        }
        catch (InterruptedException e)
        {
            logger.info("Backend Interrupted");
        }
        catch (Exception e)
        {
            // Any failure ends the thread; it is logged and an ErrorCommand carrying the exception
            // message is posted.
            logger.logFatal("Backend processing failed", e);
            commandQueue.post(new ErrorCommand(e.getMessage()));
        }
    }
}
