/*
 * Wraps native Speex coders held as long handles. init releases any earlier pair, makes an encoder
 * at the settings' bitrate and a decoder, and reads the encoder's frame size. The other calls pass
 * the handles to native code. Every method that touches a handle is synchronized, so release
 * cannot run in the middle of one.
 */
package com.raltenex.audio;

import unnamed.Settings2;

/**
 * The Speex narrowband codec of the native "bindings" library: 8 kHz, one frame a packet.
 */
public final class SpeexCodec implements IAudioCodec {
    private long encoder;
    private long decoder;
    /**
     * 160 holds until an encoder is made; init then takes the size from it.
     */
    private int frameSize = 160;

    public final String getName() {
        return "SPEEX";
    }

    public final int getSampleRate() {
        return 8000;
    }

    public final int getFrameSize() {
        return frameSize;
    }

    public final int getQualityLevel() {
        return 1;
    }

    /**
     * Makes a new encoder at the settings' bitrate and a new decoder.
     */
    public final synchronized void init(final Settings2 settings) {
        // Releasing first keeps a second init from leaving the earlier coders behind.
        release();
        encoder = initCoder(true, settings.getBitrate());
        // The decoder is made with bitrate 0.
        decoder = initCoder(false, 0);
        // With a 0 handle frameSize is not queried, and the earlier size stays.
        if (encoder != 0) {
            frameSize = frameSize(encoder);
        }
    }

    public final synchronized int encode(final short[] pcm, final int length, final byte[] out, final int outOffset) {
        return encodeFrames(encoder, pcm, length, out, outOffset);
    }

    public final synchronized int decode(final byte[] in, final int offset, final int length, final short[] out,
            final int outOffset, final int outMax) {
        return decodeFrames(decoder, in, offset, length, out, outOffset, outMax);
    }

    /**
     * The decoder's loss concealment for one missing frame.
     */
    public final synchronized int generateSilence(final short[] out, final int offset, final int max) {
        return conceal(decoder, out, offset, max);
    }

    public final synchronized void release() {
        destroyCoder(encoder, true);
        destroyCoder(decoder, false);
        // Zeroed so the fields hold no handle to a coder just destroyed.
        encoder = 0;
        decoder = 0;
    }

    private static native long initCoder(boolean encoder, int bitrate);

    private static native int frameSize(long coder);

    private static native int encodeFrames(long encoder, short[] pcm, int length, byte[] out, int outOffset);

    private static native int decodeFrames(long decoder, byte[] in, int offset, int length, short[] out,
            int outOffset, int outMax);

    private static native int conceal(long decoder, short[] out, int offset, int max);

    private static native void destroyCoder(long coder, boolean encoder);
}
