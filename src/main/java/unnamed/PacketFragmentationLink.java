/*
 * Acts as a chain link that handles only packets with flag 1 equal to 0 and turns their byte
 * payload into an array of byte chunks. When flag 2 is 1, the payload is split into frames of at
 * most 255 bytes, each paired with a header. For any other flag 2 value, the payload goes in a
 * three-slot array, with a fixed two-byte trailer added when flag 2 is 2.
 */
package unnamed;

import com.raltenex.chains.IChainLink;
import com.raltenex.platform.ILogger;

public final class PacketFragmentationLink implements IChainLink {
    private static final ILogger LOGGER = PlatformFactory.getLogger("TPacketWriter");
    private static final int HEADER_LENGTH = 4;
    private static int MAX_CHUNK_SIZE = 255;

    @Override
    public final boolean accepts(Packet packet) {
        return packet.getFlag(1) == 0;
    }

    @Override
    public final Packet process(Packet packet) throws Exception {
        byte[] payload = (byte[]) packet.getData();
        byte[][] fragments;

        if (packet.getFlag(2) == 1) {
            fragments = splitIntoFragments(payload);
        } else {
            // Slot 0 holds the payload, slot 1 stays null unless flag 2 is 2, and slot 2 is always
            // null.
            fragments = new byte[3][];
            fragments[0] = payload;

            if (packet.getFlag(2) == 2) {
                fragments[1] = new byte[]{(byte) 0xaf, 11};
            }
        }
        return packet.withPayload(fragments);
    }

    private static byte[][] splitIntoFragments(byte[] in) {
        int total, remainder, chunkSize;
        byte[] out;

        // Worked example: a 600-byte payload plus the 4 header bytes gives 604, so 604 / 255 is 2
        // with remainder 94, and total is 3 fragments.
        remainder = (in.length + HEADER_LENGTH) % MAX_CHUNK_SIZE;
        total = (in.length + HEADER_LENGTH) / MAX_CHUNK_SIZE + (remainder > 0 ? 1 : 0);
        chunkSize = in.length + HEADER_LENGTH;

        if (total > 1) {
            chunkSize = MAX_CHUNK_SIZE;
        }

        int count = 0;
        // Two slots per fragment: a header and its data.
        byte[][] allChunks = new byte[total * 2][];

        byte[] header = buildFragmentHeader(6, chunkSize);
        // The first header also carries the full payload length at offset 2.
        ByteUtils2.writeInt(header, 2, in.length);

        // The array is filled from the end backwards: the first fragment's header sits at the last
        // index and the final data chunk at index 0.
        allChunks[(total * 2) - (++count)] = header;

        if (total == 1) {
            allChunks[(total * 2) - (++count)] = in;
        } else {
            // The first data chunk gives up HEADER_LENGTH bytes to the count; for 600 bytes it
            // copies bytes 0 to 250.
            out = ByteUtils2.copyBytes(in, 0, chunkSize - HEADER_LENGTH);
            allChunks[(total * 2) - (++count)] = out;

            for (int i = 1, oi = chunkSize - HEADER_LENGTH; i < total - 1; i++, oi += MAX_CHUNK_SIZE) {
                allChunks[(total * 2) - (++count)] = buildFragmentHeader(2, MAX_CHUNK_SIZE);
                out = ByteUtils2.copyBytes(in, oi, MAX_CHUNK_SIZE);
                allChunks[(total * 2) - (++count)] = out;
            }

            // A zero remainder means the last fragment is a full chunk
            int lastChunkSize = remainder > 0 ? remainder : MAX_CHUNK_SIZE;
            // Uses count + 1 and count + 2 without incrementing, since these are the last two
            // slots (indices 1 and 0).
            allChunks[(total * 2) - (count + 1)] = buildFragmentHeader(2, lastChunkSize);
            // Copies the tail so the last chunk ends exactly at the payload end; for 600 bytes it
            // copies bytes 506 to 599.
            allChunks[(total * 2) - (count + 2)] = ByteUtils2.copyBytes(in, in.length - lastChunkSize, lastChunkSize);
        }
        return allChunks;
    }

    private static byte[] buildFragmentHeader(int headLength, int length) {
        byte[] header = new byte[headLength];

        header[0] = ((byte) 0xac);
        // Stores the length minus one, so 255 becomes 0xfe; this fits because no chunk size
        // exceeds 255.
        header[1] = (byte) (length - 1);

        return header;
    }
}
