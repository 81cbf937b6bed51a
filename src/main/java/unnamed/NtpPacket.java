package unnamed;

/**
 * A 48-byte NTP (version 3) client request, or the server's answer with its three times.
 */
final class NtpPacket {
    /**
     * Byte offsets of the 8-byte times in the 48-byte packet.
     */
    private static final int ORIGINATE = 24;
    private static final int RECEIVE = 32;
    private static final int TRANSMIT = 40;

    private final byte[] data;

    NtpPacket() {
        data = new byte[48];
        // Leap indicator 0, version 3, mode 3 (client).
        data[0] = 0x1b;
    }

    private NtpPacket(byte[] data) {
        this.data = data;
    }

    static NtpPacket parse(byte[] data) {
        // The given buffer is kept, not copied.
        return new NtpPacket(data);
    }

    void setTransmitTimestamp(NtpTimestamp time) {
        time.write(data, TRANSMIT);
    }

    byte[] toByteArray() {
        // The array itself, so a later setTransmitTimestamp changes what was returned.
        return data;
    }

    NtpTimestamp getOriginateTimestamp() {
        return NtpTimestamp.read(data, ORIGINATE);
    }

    NtpTimestamp getReceiveTimestamp() {
        return NtpTimestamp.read(data, RECEIVE);
    }

    NtpTimestamp getTransmitTimestamp() {
        return NtpTimestamp.read(data, TRANSMIT);
    }
}
