/*
 * Turns an encoded audio source into fixed-size PCM frames. configure sets the codec, the source
 * and the frame size, and allocates the buffer. getPcmSamples hands out one frame per call. reset
 * drops all of these, so configure must run again before the next read. Samples decoded beyond the
 * frame just returned stay in the buffer and are moved to its head on the next call.
 */
package unnamed;

import com.raltenex.audio.IAudioCodec;
import com.raltenex.audio.IAudioEncodedSource;
import com.raltenex.audio.IAudioPcmSource;
import com.raltenex.statistics.IAudioStats;

/**
 * Supplies pcm samples decoded from an encoded audio source.
 */
public final class AudioDecodingPcmSource implements IAudioPcmSource
{
    private IAudioCodec codec;
    private int frameSize;
    private short[] pcmBuffer;
    /**
     * Number of samples decoded beyond the frame last returned; they sit right after that frame,
     * starting at index frameSize.
     */
    private int bufferedSamples;
    private IAudioStats audioStats;
    private IAudioEncodedSource encodedSource;

    public AudioDecodingPcmSource()
    {
        this.audioStats = AppComponents.getInstance().getAudioStats();
    }

    public final void configure(IAudioCodec codec, IAudioEncodedSource encodedSource, int frameSize)
    {
        this.codec = codec;
        this.encodedSource = encodedSource;
        this.frameSize = frameSize;

        // Buffer to accommodate 16 frame lengths.
        this.pcmBuffer = new short[frameSize << 4];
        this.bufferedSamples = 0;
    }

    public final void reset()
    {
        this.codec = null;
        this.encodedSource = null;
        this.pcmBuffer = null;
        this.bufferedSamples = 0;
        this.frameSize = 0;
    }

    @Override
    public final int getLength()
    {
        return this.frameSize;
    }

    @Override
    public final short[] getPcmSamples()
    {
        // Shift the valid pcm samples to the head of the buffer as long
        // as we have valid buffers.
        if (0 != this.bufferedSamples)
        {
            // With frameSize 160 and 40 samples left over, indexes 160..199 are copied to 0..39,
            // and decoding then appends after them.
            System.arraycopy(pcmBuffer, frameSize, pcmBuffer, 0, this.bufferedSamples);
        }

        // Decode until at least one frame is buffered.  Silence is generated
        // when no encoded data is available.
        byte[] encodedData;
        // Each pass writes at index bufferedSamples and is limited to the free space left in the
        // buffer. When the source has no data, the codec fills with silence instead and the silent
        // frame is counted in the stats.
        while (this.bufferedSamples < this.frameSize)
        {
            encodedData = this.encodedSource.getEncodedData();
            if (null != encodedData)
            {
                int remaining = pcmBuffer.length - this.bufferedSamples;
                int decodedLength = this.codec.decode(encodedData,
                        0,
                        this.encodedSource.getLength(),
                        pcmBuffer,
                        this.bufferedSamples,
                        remaining);
                this.bufferedSamples += decodedLength;
            }
            else
            {
                int remaining = pcmBuffer.length - this.bufferedSamples;
                int decodedLength = this.codec.generateSilence(pcmBuffer, this.bufferedSamples, remaining);
                this.bufferedSamples += decodedLength;
                audioStats.onSilenceFrame();
            }
        }

        // The first frameSize samples become the caller's frame and the rest are kept as leftover:
        // 240 buffered minus 160 leaves 80 for the next call.
        this.bufferedSamples -= this.frameSize;

        // The whole buffer is returned, but only its first getLength() samples form the frame.
        // They stay valid only until the next call shifts and overwrites them.
        return this.pcmBuffer;
    }
}
