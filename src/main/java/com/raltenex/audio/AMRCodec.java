package com.raltenex.audio;

import unnamed.Settings2;

/**
 * The AMR narrowband codec of the native "bindings" library: 8 kHz, 160-sample frames in the
 * storage format (a ToC byte, then the speech bits), two frames a packet.
 */
public final class AMRCodec implements IAudioCodec {
    private static final int FRAME_SIZE = 160;
    /** Bitrates of the modes MR475 to MR122. */
    private static final int[] BITRATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    /**
     * MR515 is index 1 of BITRATES (5150 bit/s) and the mode used when the settings' bitrate
     * matches none.
     */
    private static final int MR515 = 1;

    private long encoder;
    private long decoder;
    private int mode = MR515;

    public final String getName() {
        return "AMR";
    }

    public final int getSampleRate() {
        return 8000;
    }

    public final int getFrameSize() {
        return FRAME_SIZE;
    }

    public final int getQualityLevel() {
        return 2;
    }

    /**
     * Takes the mode from the bitrate (MR515 for an unknown one) and makes a new encoder and decoder.
     */
    public final synchronized void init(final Settings2 settings) {
        // Frees the previous native encoder and decoder so calling init again does not leak them.
        release();
        // Reset so an unknown bitrate after a known one does not keep the old mode.
        mode = MR515;
        for (int i = 0; i < BITRATES.length; i++) {
            // The index is the mode: 12200 gives mode 7 (MR122), 5150 gives 1. The bitrates are
            // distinct, so at most one matches.
            if (BITRATES[i] == settings.getBitrate()) {
                mode = i;
            }
        }
        encoder = initEncoder();
        decoder = initDecoder();
    }

    /**
     * Every method holds the same lock, so release cannot free the native state while encode,
     * decode or conceal uses it.
     */
    public final synchronized int encode(final short[] pcm, final int length, final byte[] out, final int outOffset) {
        return encodeFrames(encoder, mode, pcm, length, out, outOffset);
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
        exit(encoder, decoder);
        // Zeroed so a second release passes 0 instead of handles already freed.
        encoder = 0;
        decoder = 0;
    }

    private static native long initEncoder();

    private static native long initDecoder();

    private static native int encodeFrames(long encoder, int mode, short[] pcm, int length, byte[] out, int outOffset);

    private static native int decodeFrames(long decoder, byte[] in, int offset, int length, short[] out,
            int outOffset, int outMax);

    private static native int conceal(long decoder, short[] out, int offset, int max);

    private static native void exit(long encoder, long decoder);
}
