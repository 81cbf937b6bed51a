package com.raltenex.audio;

import com.raltenex.net.IAudioPacketsSender;

/**
 * Collects encoded frames and sends them, a packet of framesPerPacket frames at a time.
 */
public final class AudioFrameSender implements IAudioSender {
    /** A packet's bytes: one byte of size on the wire gives at most 256. */
    private static final int MAX_PACKET = 256;

    private final IAudioPacketsSender packets;
    /**
     * The encoder writes each frame straight into this array at getOffset(), so it has to hold
     * framesPerPacket frames.
     */
    private final byte[] packet = new byte[MAX_PACKET];
    private int offset;
    private int frames;
    private int framesPerPacket = 1;

    public AudioFrameSender(final IAudioPacketsSender packets) {
        this.packets = packets;
    }

    @Override
    public final synchronized void init(final int framesPerPacket) {
        this.framesPerPacket = framesPerPacket;
        offset = 0;
        frames = 0;
    }

    @Override
    public final byte[] getFrame() {
        return packet;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final synchronized void advance(final int bytes) throws Exception {
        offset += bytes;
        // With framesPerPacket 2, the first advance only moves the offset; the second sends both
        // frames and starts over.
        if (++frames >= framesPerPacket) {
            frames = 0;
            // The length is taken and the offset reset before sending, so a send that throws still
            // leaves the next packet at 0.
            final int length = offset;
            offset = 0;
            packets.sendAudioPacket(packet, length);
        }
    }
}
