/*
 * Combines one codec, a player and a recorder into an audio session with a guarded lifecycle.
 * Initialize looks up and configures the codec and hands it to both sides, start and stop drive
 * both sides together, and deinitialize shuts them down and releases the codec. The initialized
 * flag turns each call into a no-op in the wrong state, so start before initialize does nothing
 * and a second initialize is ignored.
 */
package unnamed;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioReceiver;
import com.raltenex.audio.IAudioSender;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;

import java.util.Hashtable;

public final class AudioSession implements IAudio
{
    private static ILogger log = PlatformFactory.getInstance().getLogger("Audio");

    private IAudioCodec codec;

    private CodecRegistry codecs;
    private AudioPlayer receiver;
    private AudioRecorder recorder;

    private boolean initialized = false;

    public AudioSession(final CodecRegistry codecs, final SMQueue queue, final IAudioSender sender)
    {
        this.codecs = codecs;

        receiver = new AudioPlayer(queue);
        recorder = new AudioRecorder(sender, queue);
    }

    @Override
    public final void initialize(final String codec, final Settings2 settings)
    {
        if (!initialized)
        {
            this.codec = codecs.getCodec(codec);

            // An unknown codec name throws before any state changes, so initialize can be retried
            // with another name.
            if (this.codec == null)
            {
                throw new IllegalArgumentException("Specified codec not found");
            }

            this.codec.init(settings);

            receiver.initialize(this.codec);
            recorder.initialize(this.codec);

            initialized = true;
        }
    }

    @Override
    public final void deinitialize()
    {
        if (initialized)
        {
            // Both sides are shut down before the codec they use is released.
            receiver.deinitialize();
            recorder.deinitialize();

            codec.release();

            initialized = false;
        }
    }

    @Override
    public final void start()
    {
        if (initialized)
        {
            receiver.start();
            recorder.start();
        }
    }

    @Override
    public final void stop()
    {
        if (initialized)
        {
            receiver.stop();
            recorder.stop();
        }
    }

    @Override
    public final IAudioReceiver getReceiver()
    {
        return receiver;
    }

    @Override
    public final Hashtable getProperties()
    {
        return null;
    }
}
