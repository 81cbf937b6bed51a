package unnamed;

/**
 * An NTP time: seconds since 1900 and a 32-bit binary fraction of a second.
 */
final class NtpTimestamp {
    /** Seconds from 1900 to 1970. */
    private static final long OFFSET_1900 = 2208988800L;

    private final long seconds;
    private final long fraction;

    NtpTimestamp(long millis) {
        seconds = millis / 1000 + OFFSET_1900;
        // For example, 1500 ms gives seconds 2208988801 and fraction 500 × 2^32 / 1000 =
        // 2147483648, exactly half a second.
        fraction = (millis % 1000) * 0x100000000L / 1000;
    }

    private NtpTimestamp(long seconds, long fraction) {
        this.seconds = seconds;
        this.fraction = fraction;
    }

    static NtpTimestamp read(byte[] data, int offset) {
        return new NtpTimestamp(ByteUtils2.readInt(data, offset) & 0xffffffffL,
                ByteUtils2.readInt(data, offset + 4) & 0xffffffffL);
    }

    void write(byte[] data, int offset) {
        // The cast keeps the low 32 bits, which read turns back into the same unsigned value.
        ByteUtils2.writeInt(data, offset, (int) seconds);
        ByteUtils2.writeInt(data, offset + 4, (int) fraction);
    }

    /**
     * Seconds since 1900.
     */
    double toDouble() {
        return seconds + fraction / 4294967296.0;
    }
}
