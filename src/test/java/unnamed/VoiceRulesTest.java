/*
 * Checks the voice path's rules through small, direct uses of the classes: AMR payload sizing from
 * frame headers, jitter-buffer order and its lost and late counts, batching of encoded frames into
 * packets, and codec choice from the server's InitSessionResponse. Each test builds its own
 * objects, so no state is shared between them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltenex.audio.AudioFrameSender;
import com.raltenex.audio.IAudioCodec;
import com.raltenex.protocol.IMVProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the voice rests on: AMR payloads, the jitter buffer, packets by quality level, the server's codec. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

    @Test
    public void amrPayloadLengthComesFromTheFrameHeaders() {
        // Frame headers keep the frame type in bits 3 to 6. Each header is followed by that type's
        // data bytes, and counting stops at a frame that would run past the array.
        AmrDecoder amr = new AmrDecoder();
        byte[] packet = new byte[40];
        packet[0] = 1 << 3 | 4;      // 5150: 13 bytes
        packet[14] = 7 << 3 | 4;     // 12200: 31 bytes, past the end: not counted
        // Worked example: the header at 0 plus 13 bytes ends at 14, and the 32 bytes from 14 would
        // reach 46, past 40.
        assertEquals(14, amr.getPayloadLength(packet));
        packet[14] = 15 << 3;        // no data: the header alone
        packet[15] = 8 << 3;         // SID: 5 bytes
        packet[21] = 12 << 3;        // unknown type: counting stops
        // Worked example: 14 plus the lone no-data header gives 15, then 15 plus 1 plus 5 gives
        // 21, where the unknown type stops counting.
        assertEquals(21, amr.getPayloadLength(packet));
    }

    @Test
    public void jitterBufferKeepsOrderAndCountsUnderrunsAndOverruns() throws Exception {
        NetworkStatistics stats = new NetworkStatistics();
        // The 3 is the number of frames gathered before play begins, as the first null poll shows.
        JitterBuffer2 buffer = new JitterBuffer2(3, new ChannelStats(), stats);
        buffer.init(1);
        buffer.start();
        byte[][] frames = {{1}, {2}, {3}, {4}};
        buffer.offer(frames[0]);
        buffer.offer(frames[1]);
        assertNull("it gathers three frames before playing", buffer.tryPoll());
        buffer.offer(frames[2]);
        assertArrayEquals(frames[0], buffer.poll());
        assertArrayEquals(frames[1], buffer.tryPoll());
        assertArrayEquals(frames[2], buffer.tryPoll());
        assertNull(buffer.tryPoll());
        // A second empty poll in the same underrun must not add to the lost count.
        assertNull(buffer.tryPoll());
        assertEquals("one underrun, counted once", 1, stats.getLostCount());
        for (byte[] frame : frames) {
            buffer.offer(frame);
        }
        // Four frames into room for three drops frames[0], so frames[1] comes out first.
        assertEquals("the oldest is dropped when full", 1, stats.getLateCount());
        assertArrayEquals(frames[1], buffer.tryPoll());
        // Calling start again clears both the lost and late counts.
        buffer.start();
        assertEquals(0, stats.getLostCount() + stats.getLateCount());
    }

    @Test
    public void senderBatchesTheQualityLevelsFramesIntoOnePacket() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        // The bytes are copied at the callback, so each recorded packet keeps what was sent then.
        AudioFrameSender sender = new AudioFrameSender((buf, len) -> sent.add(Arrays.copyOf(buf, len)));
        sender.init(2);
        for (byte b = 1; b <= 4; b++) {
            sender.getFrame()[sender.getOffset()] = b;
            sender.getFrame()[sender.getOffset() + 1] = b;
            // advance commits the two bytes just written at getOffset. With init(2), every second
            // frame completes a packet.
            sender.advance(2);
        }
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[] {1, 1, 2, 2}, sent.get(0));
        assertArrayEquals(new byte[] {3, 3, 4, 4}, sent.get(1));
    }

    @Test
    public void theServersCodecInfoChoosesTheCodec() throws Exception {
        IMVProtocol.Packet speex = IMVProtocol.Packet.newBuilder().setType(IMVProtocol.EType.EType_InitSessionResponse)
                .setCodecInfo(IMVProtocol.CodecInfo.newBuilder().setCodec(IMVProtocol.Codec.newBuilder()
                        .setCodec(IMVProtocol.ECodec.ECodec_SPEEX).setBitrate(8000)
                        .setBand(IMVProtocol.ECodecBand.ECodecBand_NARROWBAND)
                        .setBitrateType(IMVProtocol.EBitrateType.EBitrateType_CBR))).build();
        NamedPayload chosen = ProtocolMapper.parseCodecInfo(speex);
        IAudioCodec codec = new CodecRegistry().getCodec(chosen.getName());
        assertEquals("SPEEX", codec.getName());
        assertEquals(8000, chosen.getPayload().getBitrate());
        // A response without CodecInfo must fall back to AMR at 5150.
        NamedPayload none = ProtocolMapper.parseCodecInfo(IMVProtocol.Packet.newBuilder()
                .setType(IMVProtocol.EType.EType_InitSessionResponse).build());
        assertEquals("AMR", new CodecRegistry().getCodec(none.getName()).getName());
        assertEquals(5150, none.getPayload().getBitrate());
        // An unregistered codec name gives null, not a default.
        assertNull(new CodecRegistry().getCodec("G729"));
    }
}
