/*
 * Serializes protocol buffer fields into a byte buffer. The buffer is either a caller's fixed
 * array or an internal buffer that drains into an OutputStream. Each tagged writeX method emits a
 * varint tag made of field number and wire type, then hands the value to a NoTag writer. That
 * writer turns it into a varint, little-endian fixed bytes or a length-prefixed block, and every
 * path ends in writeRawByte or one of the two bulk copy methods that share position and limit. The
 * static computeX methods mirror the writers and return how many bytes a field will take, so
 * callers can size arrays or length prefixes before writing. In array mode, running past the limit
 * raises OutOfSpaceException; in stream mode, a full buffer is written out and reused, and flush
 * must be called to push out the tail.
 */
package unnamed;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class CodedOutputStream {
    /**
     * Upper bound used by clampToBufferSize, and the buffer size that newInstance allocates.
     */
    private static int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Byte counts of fixed-width 32-bit and 64-bit values, returned by the fixed, sfixed, float
     * and double size methods.
     */
    private static int FIXED32_SIZE = 4;
    private static int FIXED64_SIZE = 8;
    /**
     * Null in flat-array mode; flushBuffer, flush and spaceLeft branch on it to tell the two modes
     * apart.
     */
    private final OutputStream output;
    private final byte[] buffer;
    /**
     * Exclusive end of the writable region: offset plus length in array mode, the whole buffer
     * length in stream mode.
     */
    private final int limit;
    /**
     * Next index to write in buffer; flushBuffer writes bytes 0 to position and resets it to 0, so
     * in stream mode it also counts the unflushed bytes.
     */
    private int position;

    /**
     * Returns the smaller of the request and 4096; for example 10000 gives 4096, while 512 stays
     * 512.
     */
    static int clampToBufferSize(int recommendedBufferSize) {
        return recommendedBufferSize > DEFAULT_BUFFER_SIZE ? DEFAULT_BUFFER_SIZE : recommendedBufferSize;
    }

    public static CodedOutputStream newInstance(OutputStream output) {
        return newInstanceWithBuffer(output, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Stream mode: up to bufferSize bytes collect before each write to output, and a block still
     * larger than the buffer after a flush goes to output directly.
     */
    public static CodedOutputStream newInstanceWithBuffer(OutputStream output, int bufferSize) {
        return new CodedOutputStream(output, new byte[bufferSize]);
    }

    /**
     * Array mode over the whole array; writing past its end throws OutOfSpaceException instead of
     * growing the array.
     */
    public static CodedOutputStream newInstanceFromBytes(byte[] flatArray) {
        return newInstanceRange(flatArray, 0, flatArray.length);
    }

    private static CodedOutputStream newInstanceRange(byte[] flatArray, int offset, int length) {
        return new CodedOutputStream(flatArray, offset, length);
    }

    /**
     * Array mode: writes land in the given array itself, from offset up to offset plus length.
     */
    private CodedOutputStream(byte[] buffer, int offset, int length) {
        this.output = null;
        this.buffer = buffer;
        this.position = offset;
        this.limit = (offset + length);
    }

    private CodedOutputStream(OutputStream output, byte[] buffer) {
        this.output = output;
        this.buffer = buffer;
        this.position = 0;
        this.limit = buffer.length;
    }

    /**
     * Wire type 1 marks a 64-bit fixed value; the other writers use 5 for 32-bit, 0 for varint, 2
     * for length-delimited, and 3 and 4 for group start and end.
     */
    public final void writeDouble(int fieldNumber, double value) throws IOException {
        writeTag(fieldNumber, 1);
        writeDoubleNoTag(value);
    }

    private void writeFloat(int fieldNumber, float value) throws IOException {
        writeTag(fieldNumber, 5);
        writeFloatNoTag(value);
    }

    public final void writeUInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 0);
        writeUInt64NoTag(value);
    }

    public final void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 0);
        writeInt64NoTag(value);
    }

    public final void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeInt32NoTag(value);
    }

    public final void writeFixed64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 1);
        writeFixed64NoTag(value);
    }

    public final void writeFixed32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 5);
        writeFixed32NoTag(value);
    }

    public final void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, 0);
        writeBoolNoTag(value);
    }

    private void writeStringField(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, 2);
        writeStringNoTag(value);
    }

    /**
     * Group encoding: the message bytes sit between a start tag (type 3) and an end tag (type 4)
     * with the same field number and no length prefix, which is why computeGroupSize counts the
     * tag twice.
     */
    public final void writeGroup(int fieldNumber, MessageLite value) throws IOException {
        writeTag(fieldNumber, 3);
        writeMessageNoTag(value);
        writeTag(fieldNumber, 4);
    }

    @Deprecated
    private void writeGroupLegacy(int fieldNumber, MessageLite value) throws IOException {
        writeGroup(fieldNumber, value);
    }

    /**
     * Length-delimited: the tag, then the varint byte length, then the body.
     */
    public final void writeMessage(int fieldNumber, MessageLite value) throws IOException {
        writeTag(fieldNumber, 2);
        writeMessageSizedNoTag(value);
    }

    public final void writeBytes(int fieldNumber, ByteString value) throws IOException {
        writeTag(fieldNumber, 2);
        writeBytesNoTag(value);
    }

    /**
     * The value goes out as a plain varint through writeLengthNoTag; a negative int takes 5 bytes
     * because writeRawVarint32 shifts without sign extension.
     */
    public final void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeLengthNoTag(value);
    }

    /**
     * ZigZag maps small negative numbers to small unsigned ones so they stay short; for example -1
     * is written as the single byte 1.
     */
    public final void writeSInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeSInt32NoTag(value);
    }

    private void writeSFixed32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 5);
        writeSFixed32NoTag(value);
    }

    private void writeRawFixed64Field(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 1);
        writeRawLittleEndian64(value);
    }

    private void writeSInt32Field(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeSInt32NoTag(value);
    }

    private void writeSInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 0);
        writeSInt64NoTag(value);
    }

    /**
     * Message-set item: a group on field 1 holding the type id as field 2 and the message as field
     * 3. For fieldNumber 5 the bytes begin 0x0B 0x10 0x05 and end with 0x0C.
     */
    public final void writeMessageSetItem(int fieldNumber, MessageLite value) throws IOException {
        writeTag(1, 3);
        writeUInt32(2, fieldNumber);
        writeMessage(3, value);
        writeTag(1, 4);
    }

    public final void writeBytesSetItem(int fieldNumber, ByteString value) throws IOException {
        writeTag(1, 3);
        writeUInt32(2, fieldNumber);
        writeBytes(3, value);
        writeTag(1, 4);
    }

    /**
     * Uses the raw IEEE bits, so negative zero and NaN bit patterns are written unchanged.
     */
    public final void writeDoubleNoTag(double value) throws IOException {
        writeRawLittleEndian64Bytes(Double.doubleToRawLongBits(value));
    }

    public final void writeFloatNoTag(float value) throws IOException {
        writeRawLittleEndian32(Float.floatToRawIntBits(value));
    }

    public final void writeUInt64NoTag(long value) throws IOException {
        writeRawVarint64(value);
    }

    public final void writeInt64NoTag(long value) throws IOException {
        writeRawVarint64(value);
    }

    /**
     * Negative values are sign-extended to 64 bits and take 10 bytes, which computeInt32SizeNoTag
     * mirrors; for example -1 becomes nine 0xFF bytes followed by 0x01.
     */
    public final void writeInt32NoTag(int value) throws IOException {
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            writeRawVarint64(value);
        }
    }

    public final void writeFixed64NoTag(long value) throws IOException {
        writeRawLittleEndian64Bytes(value);
    }

    public final void writeFixed32NoTag(int value) throws IOException {
        writeRawLittleEndian32(value);
    }

    public final void writeBoolNoTag(boolean value) throws IOException {
        writeRawByteInt(value ? 1 : 0);
    }

    /**
     * The prefix is the UTF-8 byte count, not the char count; for example a one-char string
     * holding é writes length 2, then two bytes.
     */
    public final void writeStringNoTag(String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    /**
     * Writes only the body, with no length, as groups need; their end tag marks where the body
     * stops.
     */
    public final void writeMessageNoTag(MessageLite value) throws IOException {
        writeRawBytes(value.toByteArray());
    }

    @Deprecated
    private void writeMessageNoTagLegacy(MessageLite value) throws IOException {
        writeMessageNoTag(value);
    }

    /**
     * The length prefix comes from getSerializedSize and the body from toByteArray, so both must
     * agree for the prefix to describe the body.
     */
    public final void writeMessageSizedNoTag(MessageLite value) throws IOException {
        writeRawVarint32(value.getSerializedSize());
        writeRawBytes(value.toByteArray());
    }

    public final void writeBytesNoTag(ByteString value) throws IOException {
        writeRawVarint32(value.size());
        writeBytesBody(value);
    }

    public final void writeLengthNoTag(int length) throws IOException {
        writeRawVarint32(length);
    }

    public final void writeEnumNoTag(int value) throws IOException {
        writeInt32NoTag(value);
    }

    public final void writeSFixed32NoTag(int value) throws IOException {
        writeRawLittleEndian32(value);
    }

    public final void writeRawLittleEndian64(long value) throws IOException {
        writeRawLittleEndian64Bytes(value);
    }

    public final void writeSInt32NoTag(int value) throws IOException {
        writeRawVarint32(zigZag32(value));
    }

    public final void writeSInt64NoTag(long value) throws IOException {
        writeRawVarint64(zigZag64(value));
    }

    public static int computeDoubleSize(int fieldNumber, double value) {
        return tagSize(fieldNumber) + computeDoubleSizeNoTag(value);
    }

    private static int computeFloatSize(int fieldNumber, float value) {
        return tagSize(fieldNumber) + computeFloatSizeNoTag(value);
    }

    public static int computeUInt64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + computeUInt64SizeNoTag(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + computeInt64SizeNoTag(value);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeInt32SizeNoTag(value);
    }

    public static int computeFixed64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + computeFixed64SizeNoTag(value);
    }

    public static int computeFixed32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeFixed32SizeNoTag(value);
    }

    public static int computeBoolSize(int fieldNumber, boolean value) {
        return tagSize(fieldNumber) + computeBoolSizeNoTag(value);
    }

    private static int computeStringSize(int fieldNumber, String value) {
        return tagSize(fieldNumber) + computeStringSizeNoTag(value);
    }

    public static int computeGroupSize(int fieldNumber, MessageLite value) {
        return (tagSize(fieldNumber) << 1) + computeMessageSizeNoTag(value);
    }

    @Deprecated
    private static int computeGroupSizeLegacy(int fieldNumber, MessageLite value) {
        return computeGroupSize(fieldNumber, value);
    }

    public static int computeMessageSize(int fieldNumber, MessageLite value) {
        return tagSize(fieldNumber) + computeLengthDelimitedSize(value);
    }

    public static int computeBytesSize(int fieldNumber, ByteString value) {
        return tagSize(fieldNumber) + computeBytesSizeNoTag(value);
    }

    public static int computeUInt32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeUInt32SizeNoTag(value);
    }

    public static int computeSInt32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeSInt32SizeNoTag(value);
    }

    private static int computeSFixed32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeSFixed32SizeNoTag(value);
    }

    private static int computeSFixed64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + computeSFixed64SizeNoTag(value);
    }

    private static int computeEnumSize(int fieldNumber, int value) {
        return tagSize(fieldNumber) + computeEnumSizeNoTag(value);
    }

    private static int computeSInt64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + computeSInt64SizeNoTag(value);
    }

    /**
     * Two copies of the field-1 group tag, plus the nested type id and the length-delimited
     * message, matching writeMessageSetItem byte for byte.
     */
    public static int computeMessageSetItemSize(int fieldNumber, MessageLite value) {
        return (tagSize(1) << 1) + computeUInt32Size(2, fieldNumber) + computeMessageSize(3, value);
    }

    public static int computeBytesSetItemSize(int fieldNumber, ByteString value) {
        return (tagSize(1) << 1) + computeUInt32Size(2, fieldNumber) + computeBytesSize(3, value);
    }

    public static int computeDoubleSizeNoTag(double value) {
        return FIXED64_SIZE;
    }

    public static int computeFloatSizeNoTag(float value) {
        return FIXED32_SIZE;
    }

    public static int computeUInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    public static int computeInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    /**
     * Must agree with writeInt32NoTag: a negative value is counted as a full ten-byte 64-bit
     * varint.
     */
    public static int computeInt32SizeNoTag(int value) {
        return value >= 0 ? computeRawVarint32Size(value) : 10;
    }

    public static int computeFixed64SizeNoTag(long value) {
        return FIXED64_SIZE;
    }

    public static int computeFixed32SizeNoTag(int value) {
        return FIXED32_SIZE;
    }

    public static int computeBoolSizeNoTag(boolean value) {
        return 1;
    }

    /**
     * Counts the UTF-8 bytes plus their varint prefix; for example "abc" gives 1 + 3 = 4.
     */
    public static int computeStringSizeNoTag(String value) {
        try {
            byte[] bytes = value.getBytes("UTF-8");
            return computeRawVarint32Size(bytes.length) + bytes.length;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported.", e);
        }
    }

    public static int computeMessageSizeNoTag(MessageLite value) {
        return value.getSerializedSize();
    }

    @Deprecated
    private static int computeMessageSizeNoTagLegacy(MessageLite value) {
        return computeMessageSizeNoTag(value);
    }

    /**
     * Varint length prefix plus body; for example a 200-byte message needs 2 + 200 = 202.
     */
    public static int computeLengthDelimitedSize(MessageLite value) {
        int size = value.getSerializedSize();
        return computeRawVarint32Size(size) + size;
    }

    public static int computeBytesSizeNoTag(ByteString value) {
        return computeRawVarint32Size(value.size()) + value.size();
    }

    public static int computeUInt32SizeNoTag(int value) {
        return computeRawVarint32Size(value);
    }

    /**
     * Sized after zigzag, so -64 takes one byte but 64 takes two.
     */
    public static int computeSInt32SizeNoTag(int value) {
        return computeRawVarint32Size(zigZag32(value));
    }

    public static int computeSFixed32SizeNoTag(int value) {
        return FIXED32_SIZE;
    }

    public static int computeSFixed64SizeNoTag(long value) {
        return FIXED64_SIZE;
    }

    public static int computeEnumSizeNoTag(int value) {
        return computeInt32SizeNoTag(value);
    }

    public static int computeSInt64SizeNoTag(long value) {
        return computeRawVarint64Size(zigZag64(value));
    }

    /**
     * In array mode there is nowhere to drain to, so a full array ends the write with
     * OutOfSpaceException. In stream mode, bytes 0 to position go to output and the buffer is
     * reused from 0.
     */
    private void flushBuffer() throws IOException {
        if (this.output == null) {
            throw new OutOfSpaceException();
        }
        this.output.write(this.buffer, 0, this.position);
        this.position = 0;
    }

    /**
     * Does nothing in array mode; in stream mode, written bytes stay in the buffer until this is
     * called.
     */
    public final void flush() throws IOException {
        if (this.output != null) {
            flushBuffer();
        }
    }

    /**
     * Throws in stream mode; in array mode it returns limit minus position.
     */
    private int spaceLeft() {
        if (this.output != null) {
            throw new UnsupportedOperationException("spaceLeft() can only be called on CodedOutputStreams that are writing to a flat array.");
        }
        return this.limit - this.position;
    }

    /**
     * Lets a caller that sized an array with the compute methods confirm every byte was filled; it
     * only works in array mode, since spaceLeft throws otherwise.
     */
    public final void checkNoSpaceLeft() {
        if (spaceLeft() != 0) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    /**
     * Flushes first when the buffer is full, so in array mode the byte after the last slot throws
     * instead of indexing past limit.
     */
    private void writeRawByte(byte value) throws IOException {
        if (this.position == this.limit) {
            flushBuffer();
        }

        this.buffer[(this.position++)] = value;
    }

    private void writeRawByteInt(int value) throws IOException {
        writeRawByte((byte) value);
    }

    private void writeBytesBody(ByteString value) throws IOException {
        writeBytesRange(value, 0, value.size());
    }

    private void writeRawBytes(byte[] value) throws IOException {
        writeRawBytesRange(value, 0, value.length);
    }

    /**
     * Three cases: the block fits and is copied; otherwise the buffer is topped up and flushed,
     * and the rest is then copied in if it fits or else sent to output directly. For example, with
     * a 4096 buffer at position 4000 and 5000 bytes, 96 are copied, the buffer is flushed, and the
     * other 4904 go straight to output.
     */
    private void writeRawBytesRange(byte[] value, int offset, int length) throws IOException {
        if (this.limit - this.position >= length) {
            System.arraycopy(value, offset, this.buffer, this.position, length);
            this.position += length;
        } else {
            int bytesWritten = this.limit - this.position;
            System.arraycopy(value, offset, this.buffer, this.position, bytesWritten);
            offset += bytesWritten;
            length -= bytesWritten;
            // Marks the buffer full so that flushBuffer writes all limit bytes.
            this.position = this.limit;
            flushBuffer();
            if (length <= this.limit) {
                System.arraycopy(value, offset, this.buffer, 0, length);
                this.position = length;
            } else {
                this.output.write(value, offset, length);
            }
        }
    }

    /**
     * Same three cases as writeRawBytesRange, but the source is a ByteString, and an oversized
     * remainder is streamed through the buffer in chunks of at most limit bytes.
     */
    private void writeBytesRange(ByteString value, int offset, int length) throws IOException {
        if (this.limit - this.position >= length) {
            value.copyToRange(this.buffer, offset, this.position, length);
            this.position += length;
        } else {
            int bytesWritten = this.limit - this.position;
            value.copyToRange(this.buffer, offset, this.position, bytesWritten);
            offset += bytesWritten;
            length -= bytesWritten;

            this.position = this.limit;
            flushBuffer();
            if (length <= this.limit) {
                value.copyToRange(this.buffer, offset, 0, length);
                this.position = length;
            } else {
                // A fresh input stream starts at the beginning, so the bytes already copied are
                // skipped to resume at offset; a short skip or short read throws
                // IllegalStateException.
                InputStream inputStream = value.newInput();
                if (offset != inputStream.skip(offset)) {
                    throw new IllegalStateException("Skip failed? Should never happen.");
                }
                while (length > 0) {
                    int chunkSize = Math.min(length, this.limit);
                    int read = inputStream.read(this.buffer, 0, chunkSize);
                    if (read != chunkSize) {
                        throw new IllegalStateException("Read failed? Should never happen");
                    }
                    this.output.write(this.buffer, 0, read);
                    length -= read;
                }
            }
        }
    }

    /**
     * Field number goes in the high bits and wire type in the low three; for example field 2 with
     * wire type 2 gives 18, written as 0x12.
     */
    public final void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    /**
     * The wire type only fills the low three bits, so leaving it out does not change the varint
     * length; fields 1 to 15 take one byte, and 16 to 2047 take two.
     */
    public static int tagSize(int fieldNumber) {
        return computeRawVarint32Size(fieldNumber << 3);
    }

    /**
     * Writes seven bits per byte, low group first, with the high bit set on every byte but the
     * last; for example 300 becomes 0xAC 0x02. The unsigned shift makes a negative value end after
     * five bytes.
     */
    public final void writeRawVarint32(int value) throws IOException {
        while ((value & 0xFFFFFF80) != 0) {
            writeRawByteInt(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeRawByteInt(value);
    }

    /**
     * Each mask tests for bits above the next 7-bit boundary: below 2^7 is one byte, below 2^14
     * two, below 2^21 three, below 2^28 four, and anything else five, including every negative
     * int.
     */
    public static int computeRawVarint32Size(int value) {
        if ((value & 0xFFFFFF80) == 0) return 1;
        if ((value & 0xFFFFC000) == 0) return 2;
        if ((value & 0xFFE00000) == 0) return 3;
        if ((value & 0xF0000000) == 0) return 4;
        return 5;
    }

    /**
     * Same scheme as writeRawVarint32 over 64 bits, so a negative value takes ten bytes.
     */
    private void writeRawVarint64(long value) throws IOException {
        while ((value & 0xFFFFFFFFFFFFFF80L) != 0L) {
            writeRawByteInt((int) value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeRawByteInt((int) value);
    }

    /**
     * Thresholds step by 7 bits; the ninth check tests only the sign bit, so any value below 2^63
     * fits in nine bytes and every negative one needs ten.
     */
    private static int computeRawVarint64Size(long value) {
        if ((value & 0xFFFFFFFFFFFFFF80L) == 0L) return 1;
        if ((value & 0xFFFFFFFFFFFFC000L) == 0L) return 2;
        if ((value & 0xFFFFFFFFFFE00000L) == 0L) return 3;
        if ((value & 0xFFFFFFFFF0000000L) == 0L) return 4;
        if ((value & 0xFFFFFFF800000000L) == 0L) return 5;
        if ((value & 0xFFFFFC0000000000L) == 0L) return 6;
        if ((value & 0xFFFE000000000000L) == 0L) return 7;
        if ((value & 0xFF00000000000000L) == 0L) return 8;
        if ((value & 0x8000000000000000L) == 0L) return 9;
        return 10;
    }

    /**
     * Lowest byte first; for example 0x12345678 writes 78 56 34 12. The last byte uses an unsigned
     * shift, which leaves only 8 bits and needs no mask.
     */
    private void writeRawLittleEndian32(int value) throws IOException {
        writeRawByteInt(value & 0xFF);
        writeRawByteInt(value >> 8 & 0xFF);
        writeRawByteInt(value >> 16 & 0xFF);
        writeRawByteInt(value >>> 24);
    }

    /**
     * Same lowest-first order over eight bytes, shared by doubles and fixed64 values.
     */
    private void writeRawLittleEndian64Bytes(long value) throws IOException {
        writeRawByteInt((int) value & 0xFF);
        writeRawByteInt((int) (value >> 8) & 0xFF);
        writeRawByteInt((int) (value >> 16) & 0xFF);
        writeRawByteInt((int) (value >> 24) & 0xFF);
        writeRawByteInt((int) (value >> 32) & 0xFF);
        writeRawByteInt((int) (value >> 40) & 0xFF);
        writeRawByteInt((int) (value >> 48) & 0xFF);
        writeRawByteInt((int) (value >> 56) & 0xFF);
    }

    /**
     * Moves the sign into bit 0, since the arithmetic shift yields all ones for negatives: 0 maps
     * to 0, -1 to 1, 1 to 2 and -2 to 3.
     */
    private static int zigZag32(int n) {
        return n << 1 ^ n >> 31;
    }

    private static long zigZag64(long n) {
        return n << 1 ^ n >> 63;
    }

    /**
     * Raised by flushBuffer when an array-mode stream reaches its limit.
     */
    public static final class OutOfSpaceException extends IOException {
        private static final long serialVersionUID = -6947486886997889499L;

        OutOfSpaceException() {
            super("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
    }
}
