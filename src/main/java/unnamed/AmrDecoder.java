package unnamed;

/**
 * Reads the frame headers of an AMR packet.
 */
public final class AmrDecoder {
    /** Bytes after the header by frame type: the eight modes, then SID. */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5};
    private static final int NO_DATA = 15;

    /**
     * The bytes that the packet's frames take, each frame a header byte with its type in bits 3-6
     * and its bytes; counting stops at an unknown type or at the end of the data.
     */
    public final int getPayloadLength(final byte[] data) {
        int length = 0;
        while (length < data.length) {
            // >> on a byte keeps the sign, but the mask keeps only the four type bits.
            final int type = (data[length] >> 3) & 0x0F;
            // Type 7 takes 1 + 31 = 32 bytes and NO_DATA only its header; types 9 to 14 stop the
            // count.
            final int frame = type == NO_DATA ? 1 : type < FRAME_BYTES.length ? 1 + FRAME_BYTES[type] : 0;
            // A final frame that is cut short is not counted.
            if (frame == 0 || length + frame > data.length) {
                break;
            }
            length += frame;
        }
        return length;
    }
}
