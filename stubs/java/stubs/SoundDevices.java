// Stand-in for the phone's speaker and microphone, for local runs and tests under Robolectric: not
// a sound card. Robolectric's AudioTrack plays no short[] (write returns 0) and its AudioRecord
// hands out zeros at once. Here a track plays at its sample rate in real time (a write waits while
// the track's buffer is full) and, once capture() was called, keeps what it played; the microphone
// records silence in real time, or first what mic() was handed (an 8 kHz mono 16-bit WAV file or
// samples). The microphone hooks in through ShadowAudioRecord's source provider, which Robolectric
// resets after each test: each new track installs it again (the app opens its track before its
// recorder), and so do mic() and reset().
package stubs;

import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@Implements(AudioTrack.class)
public class SoundDevices extends ShadowAudioTrack {
    public static final int RATE = 8000;
    /** How much the microphone holds for a reader that comes late. */
    private static final long MIC_BUFFER_NS = 100_000_000L;

    private static final Object lock = new Object();
    private static short[] micSamples = new short[0];
    private static int micAt;
    /** When the microphone has recorded what it handed out so far (System.nanoTime). */
    private static long micUntil;
    private static long recorded;
    private static long played;
    /** What the tracks played since capture(), or null. */
    private static short[] capture;
    private static int captured;

    @RealObject
    private AudioTrack track;
    /** When what this track was given so far has played (System.nanoTime). */
    private long until;

    public SoundDevices() {
        install();
    }

    /**
     * Unlike Android's AudioTrack, a non-blocking write here takes every sample and returns at
     * once, where Android writes only what fits in the buffer. The format argument is ignored.
     */
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        synchronized (lock) {
            played += sizeInShorts;
            if (capture != null) {
                if (captured + sizeInShorts > capture.length) {
                    capture = Arrays.copyOf(capture, Math.max(2 * capture.length, captured + sizeInShorts));
                }
                System.arraycopy(audioData, offsetInShorts, capture, captured, sizeInShorts);
                captured += sizeInShorts;
            }
        }
        long rate = (long) track.getSampleRate() * track.getChannelCount();
        until = Math.max(until, System.nanoTime()) + sizeInShorts * 1_000_000_000L / rate;
        if (isBlocking) {
            sleepUntil(until - track.getBufferSizeInFrames() * 1_000_000_000L / track.getSampleRate());
        }
        return sizeInShorts;
    }

    /** The microphone as AudioRecord's source: what mic() was handed, then silence, in real time. */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;

        Mic(int rate) {
            this.rate = rate;
        }

        /**
         * Unlike Android's AudioRecord, a non-blocking read here still waits in real time. Each
         * short counts as one frame, so a stereo recorder gets samples at half the real pace.
         */
        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            long wake;
            synchronized (lock) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = micAt < micSamples.length ? micSamples[micAt++] : 0;
                }
                recorded += sizeInShorts;
                micUntil = Math.max(micUntil, System.nanoTime() - MIC_BUFFER_NS) + sizeInShorts * 1_000_000_000L / rate;
                wake = micUntil;
            }
            sleepUntil(wake);
            return sizeInShorts;
        }
    }

    private static void install() {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new Mic(record.getSampleRate()));
    }

    /** Sleeps until the time (System.nanoTime); an interrupt ends it and stays set for the caller. */
    private static void sleepUntil(long deadline) {
        for (long left; (left = deadline - System.nanoTime()) > 0; ) {
            try {
                Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next recordings play this WAV file (16-bit PCM, mono, 8 kHz), then silence. */
    public static void mic(String wavPath) throws IOException {
        mic(readWav(wavPath));
    }

    /** The next recordings play these samples, then silence. */
    public static void mic(short[] samples) {
        install();
        synchronized (lock) {
            micSamples = samples.clone();
            micAt = 0;
        }
    }

    /** From now on what the tracks play is kept, for played(). */
    public static void capture() {
        synchronized (lock) {
            capture = new short[RATE];
            captured = 0;
        }
    }

    /** What the tracks played since capture(). */
    public static short[] played() {
        synchronized (lock) {
            return capture == null ? new short[0] : Arrays.copyOf(capture, captured);
        }
    }

    public static long recordedCount() {
        synchronized (lock) {
            return recorded;
        }
    }

    public static long playedCount() {
        synchronized (lock) {
            return played;
        }
    }

    /** Forgets the microphone's samples, the capture and the counts. */
    public static void reset() {
        synchronized (lock) {
            micSamples = new short[0];
            micAt = 0;
            micUntil = 0;
            recorded = 0;
            played = 0;
            capture = null;
            captured = 0;
        }
        install();
    }

    /** The samples of a WAV file's data chunk; it must hold 16-bit PCM, mono, 8 kHz. */
    public static short[] readWav(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(ascii(bytes, 0)) || !"WAVE".equals(ascii(bytes, 8))) {
            throw new IOException(path + ": not a WAV file");
        }
        boolean format = false;
        for (int at = 12; at + 8 <= bytes.length; ) {
            String id = ascii(bytes, at);
            // A size past the end (or unknown, as when written to a pipe) means up to the end.
            long size = Math.min(wav.getInt(at + 4) & 0xffffffffL, bytes.length - at - 8);
            if ("fmt ".equals(id)) {
                int tag = wav.getShort(at + 8) & 0xffff;
                if ((tag != 1 && tag != 0xfffe) || wav.getShort(at + 10) != 1 || wav.getInt(at + 12) != RATE
                        || wav.getShort(at + 22) != 16) {
                    throw new IOException(path + ": not 16-bit PCM, mono, 8 kHz");
                }
                format = true;
            } else if ("data".equals(id)) {
                if (!format) {
                    throw new IOException(path + ": no format before the data");
                }
                short[] samples = new short[(int) size / 2];
                wav.position(at + 8);
                wav.asShortBuffer().get(samples);
                return samples;
            }
            at += 8 + size + (size & 1);
        }
        throw new IOException(path + ": no data");
    }

    /** Writes the samples as a WAV file: 16-bit PCM, mono, 8 kHz. */
    public static void writeWav(String path, short[] samples) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(bytes("RIFF")).putInt(36 + 2 * samples.length).put(bytes("WAVE"));
        wav.put(bytes("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16);
        wav.put(bytes("data")).putInt(2 * samples.length);
        wav.asShortBuffer().put(samples);
        Files.write(Paths.get(path), wav.array());
    }

    private static String ascii(byte[] bytes, int at) {
        return new String(bytes, at, 4, StandardCharsets.US_ASCII);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
