package unnamed;

import java.io.DataInputStream;

/**
 * What passes along a chain: the data (a stream being read, or bytes being sent) and three int
 * fields read by index. Field 1 is the transport (0 = TCP command path, above 0 = UDP), field 2 the
 * framing (1 = chunked command, 2 = direct reply or hello).
 */
public final class Packet {
    private static final Factory FACTORY = new Factory();

    private final Object data;
    /**
     * Index 0 is never set here, so it reads 0.
     */
    private final int[] fields = new int[3];

    public Packet(final Object data, final int transport, final int framing) {
        this.data = data;
        setFieldSizes(transport, framing);
    }

    public static Factory getFactory() {
        return FACTORY;
    }

    public final Object getData() {
        return data;
    }

    /**
     * getValue, getFlag and getCount all read the same slot; the index must be 0 to 2.
     */
    public final int getValue(final int index) {
        return fields[index];
    }

    public final int getFlag(final int index) {
        return fields[index];
    }

    public final int getCount(final int index) {
        return fields[index];
    }

    public final void setFieldSizes(final int transport, final int framing) {
        fields[1] = transport;
        fields[2] = framing;
    }

    /**
     * The same packet with its bytes split into fragments, which are sent from the last to the
     * first.
     */
    public final Packet withPayload(final byte[][] fragments) {
        // Keeps the transport and framing, so the links after fragmentation still see them.
        return new Packet(fragments, fields[1], fields[2]);
    }

    /**
     * The number of bytes to send.
     */
    public final int getSize() {
        int size = 0;
        if (data instanceof byte[]) {
            size = ((byte[]) data).length;
        } else if (data instanceof byte[][]) {
            for (byte[] fragment : (byte[][]) data) {
                // Null fragments count as 0 bytes; the write loop skips them too.
                size += fragment == null ? 0 : fragment.length;
            }
        }
        return size;
    }

    /**
     * Makes the packets that a chain reads from a stream.
     */
    public static final class Factory {
        public final Packet parse(final DataInputStream in) {
            // Nothing is read here. The links after it read from the stream, and transport and
            // framing start at 0.
            return new Packet(in, 0, 0);
        }
    }
}
