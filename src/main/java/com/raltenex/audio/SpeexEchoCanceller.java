package com.raltenex.audio;

/**
 * The Speex acoustic echo canceller of the native "bindings" library: takes the played signal's
 * echo out of the recorded one.
 */
public final class SpeexEchoCanceller {
    private long state;
    private int frameSize;

    /**
     * Starts a new canceller; tail is the length of echo to cancel, in samples.
     */
    public final synchronized void initialize(final int sampleRate, final int frameSize, final int tail) {
        // Frees any earlier state so initialising again does not leak it.
        deinitialize();
        // Kept because every cancel call is given the frame size along with the state.
        this.frameSize = frameSize;
        // At 8000 Hz a tail of 1600 samples cancels 200 ms of echo.
        state = initState(sampleRate, frameSize, tail);
    }

    /**
     * Writes to out the recorded samples less the echo of the reference (played) ones; length is a
     * whole number of frames.
     */
    public final synchronized void perform(final short[] rec, final int recOffset, final short[] ref,
            final int refOffset, final short[] out, final int outOffset, final int length) {
        cancel(state, frameSize, rec, recOffset, ref, refOffset, out, outOffset, length);
    }

    public final synchronized void reset() {
        resetState(state);
    }

    public final synchronized void deinitialize() {
        destroyState(state);
        // Zeroed so a later deinitialize passes 0 instead of freed state.
        state = 0;
    }

    private static native long initState(int sampleRate, int frameSize, int tail);

    private static native void cancel(long state, int frameSize, short[] rec, int recOffset, short[] ref,
            int refOffset, short[] out, int outOffset, int length);

    private static native void resetState(long state);

    private static native void destroyState(long state);
}
