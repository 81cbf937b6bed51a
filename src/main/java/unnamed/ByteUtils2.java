/*
 * Static helpers for byte-array encoding and small array, string and number tasks. The read and
 * write pairs handle ints, longs and shorts big-endian at an offset the caller gives, so
 * writeInt(b, 0, v) followed by readInt(b, 0) returns v. Other helpers copy, join and shift byte
 * arrays, split a Vector into blocks, fill bytes from java.util.Random, average longs and convert
 * dotted IPv4 strings to and from ints.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class ByteUtils2
{
  private static final int MIN_BLOCK = 8;
  private static final int MAX_BLOCK = 32;
  private static int blockSize = 8;

  private ByteUtils2() {
  }

  // all multi-byte values are stored big-endian
  public static void writeInt(byte[] dst, int offset, int value) {
    // Example: 0x01020304 becomes bytes 01 02 03 04 at offset to offset+3; the byte casts drop any
    // bits above the low eight.
    dst[offset] = (byte)((value & 0xFF000000) >> 24);
    dst[(offset + 1)] = (byte)((value & 0xFF0000) >> 16);
    dst[(offset + 2)] = (byte)((value & 0xFF00) >> 8);
    dst[(offset + 3)] = (byte)(value & 0xFF);
  }

  public static int readInt(byte[] in, int offset) {
    // Shift binds tighter than &, so the first byte is shifted and then masked; the other bytes
    // are masked with 0xFF first so their sign bits do not spread into higher bits.
    return 0xFF000000 & in[offset] << 24 | (in[(offset + 1)] & 0xFF) << 16 | (in[(offset + 2)] & 0xFF) << 8 | in[(offset + 3)] & 0xFF;
  }

  public static void writeLong(byte[] dst, int offset, long value)
  {
    dst[offset] = (byte)((value & 0xFF00000000000000L) >> 56);
    dst[(offset + 1)] = (byte)((value & 0xFF000000000000L) >> 48);
    dst[(offset + 2)] = (byte)((value & 0xFF0000000000L) >> 40);
    dst[(offset + 3)] = (byte)((value & 0xFF00000000L) >> 32);
    dst[(offset + 4)] = (byte)((value & 0xFF000000) >> 24);
    dst[(offset + 5)] = (byte)((value & 0xFF0000) >> 16);
    dst[(offset + 6)] = (byte)((value & 0xFF00) >> 8);
    dst[(offset + 7)] = (byte)(value & 0xFF);
  }

  public static long readLong(byte[] in, int offset) {
    return (long)in[offset] << 56 | (in[(offset + 1)] & 0xFFL) << 48 | (in[(offset + 2)] & 0xFFL) << 40 | (in[(offset + 3)] & 0xFFL) << 32 | (in[(offset + 4)] & 0xFFL) << 24 | (in[(offset + 5)] & 0xFFL) << 16 | (in[(offset + 6)] & 0xFFL) << 8 | in[(offset + 7)] & 0xFFL;
  }

  public static void writeShort(byte[] dst, int offset, short value)
  {
    dst[offset] = (byte)((value & 0xFF00) >> 8);
    dst[(offset + 1)] = (byte)(value & 0xFF);
  }

  public static short readShort(byte[] in, int offset)
  {
    return (short)((in[offset] & 0xFF) << 8 | in[(offset + 1)] & 0xFF);
  }

  private static int[] copyIntArray(int[] input) {
    int[] output = new int[input.length];
    System.arraycopy(input, 0, output, 0, input.length);
    return output;
  }

  /**
   * The result always has length bytes. When fewer than length bytes follow offset, only those are
   * copied and the rest stays zero.
   */
  public static byte[] copyBytes(byte[] input, int offset, int length)
  {
    byte[] result = new byte[length];
    // Example: a 5-byte input with offset 3 and length 4 copies 2 bytes, giving [b3, b4, 0, 0]; an
    // offset past input.length makes the count negative and arraycopy throws.
    System.arraycopy(input, offset, result, 0, Math.min(input.length - offset, length));

    return result;
  }

  public static byte[] concat(byte[] part1, byte[] part2) {
    return concatRanges(part1, 0, part1.length, part2, 0, part2.length);
  }

  private static byte[] concatRanges(byte[] preamble, int preambleStart, int preambleLength, byte[] body, int bodyStart, int bodyLength)
  {
    byte[] message = new byte[preambleLength + bodyLength];
    System.arraycopy(preamble, preambleStart, message, 0, preambleLength);
    System.arraycopy(body, bodyStart, message, preambleLength, bodyLength);

    return message;
  }

  // splits the vector into consecutive blocks of at most size elements
  public static Object[] partition(Vector input, int size) {
    Vector block = null;
    // Needs size > 0. The array length is input.size()/size rounded up: 10 elements in blocks of 4
    // give 3 Vectors holding 4, 4 and 2 elements.
    Object[] result = new Object[input.size() / size];
    if (input.size() % size > 0)
      result = new Object[result.length + 1];

    for (int i = 0; i < input.size(); ++i) {
      if (i % size == 0) {
        block = new Vector();
        result[(i / size)] = block;
      }
      block.addElement(input.elementAt(i));
    }

    return result;
  }

  public static void fillRandom(byte[] b) {
    Random r = new Random();
    for (int position = 0; position < b.length; ) {
      int randomInt = r.nextInt();

      // each random int supplies up to four bytes
      int count = Math.min(b.length - position, 4);
      for (int i = 0; i < count; ++i) {
        // Bytes come from the low end of randomInt, least significant first; each call creates its
        // own Random.
        b[(position++)] = (byte)randomInt;
        randomInt >>= 8;
      }
    }
  }

  public static long average(long[] series) {
    // An empty array returns 0 instead of dividing by zero; otherwise long division truncates, so
    // {1, 2} averages to 1.
    return series.length == 0 ? 0L : 
      sum(series) / series.length;
  }

  private static long sum(long[] series) {
    long sum = 0L;
    for (int i = 0; i < series.length; ++i) {
      sum += series[i];
    }

    return sum;
  }

  public static String intToIpString(int ip) {
    return new StringBuffer().append((ip & 0xFF000000) >>> 24).append(".").append(ip >> 16 & 0xFF).append(".").append(ip >> 8 & 0xFF).append(".").append(ip & 0xFF).toString();
  }

  public static int ipStringToInt(String ipString) {
    String[] split = ipString.split("\\.");
    int ip = 0;
    for (int i = 0; i < split.length; ++i) {
      ip <<= 8;
      int val = Integer.parseInt(split[i]);
      ip |= val;
    }

    return ip;
  }

  public static boolean regionMatches(byte[] domain, int offset, byte[] suffix) {
    // domain must hold at least offset + suffix.length bytes; an empty suffix always matches.
    for (int i = 0; i < suffix.length; ++i) {
      if (suffix[i] != domain[(i + offset)])
        return false;
    }
    return true;
  }

  // moves the bytes from startPos onwards left by distance positions and zero-fills the tail
  public static byte[] shiftLeft(byte[] source, int startPos, int distance) {
    // Needs startPos >= distance. Example: {1,2,3,4,5} with startPos 2 and distance 1 becomes
    // {1,3,4,5,0}; the array is changed in place and also returned.
    for (int i = 0; i < source.length - startPos; ++i) {
      source[(i + startPos - distance)] = source[(i + startPos)];
    }

    for (int i = 0; i < distance; ++i) {
      source[(source.length - 1 - i)] = 0;
    }

    return source;
  }
}
