/*
 * Holds an immutable sequence of bytes with copying factories, UTF-8 conversion, concatenation,
 * value-based equality and a cached hash. The public factories copy the caller's array into a
 * fresh one and hand it to the private constructor, which keeps it as is, and toByteArray returns
 * a copy. Two nested helpers produce instances from written data: a fixed-size builder filled
 * through a CodedOutputStream and a growable stream backed by a ByteArrayOutputStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public final class ByteString
{
    private final byte bytes[];
    public static final ByteString EMPTY;
    /**
     * Volatile so a hash cached by one thread is seen by others; if two threads race, both compute
     * and store the same value.
     */
    private volatile int hash;

    public final byte byteAt(int index)
    {
        return bytes[index];
    }

    public final int size()
    {
        return bytes.length;
    }

    private boolean isEmpty()
    {
        return bytes.length == 0;
    }

    /**
     * A negative size, or a range that runs past the array end, throws before any ByteString is
     * created.
     */
    public static ByteString copyRange(byte bytes[], int offset, int size)
    {
        byte copy[] = new byte[size];
        System.arraycopy(bytes, offset, copy, 0, size);
        return new ByteString(copy);
    }

    public static ByteString copyFrom(byte bytes[])
    {
        return copyRange(bytes, 0, bytes.length);
    }

    private static ByteString readBytes(ByteBuffer buffer, int size)
    {
        byte copy[] = new byte[size];
        // get fills the whole copy and advances the buffer position by size; it throws if fewer
        // bytes remain.
        buffer.get(copy);
        return new ByteString(copy);
    }

    private static ByteString readRemaining(ByteBuffer buffer)
    {
        return readBytes(buffer, buffer.remaining());
    }

    private static ByteString fromString(String s, String charsetName)
        throws UnsupportedEncodingException
    {
        return new ByteString(s.getBytes(charsetName));
    }

    public static ByteString copyFromUtf8(String text)
    {
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            return new ByteString(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    public static ByteString concat(List<ByteString> strings)
    {
        // A one-element list returns that same instance rather than a copy, and an empty list
        // returns the shared EMPTY.
        if (strings.size() == 0)
            return EMPTY;
        if (strings.size() == 1)
            return strings.get(0);
        // Two passes: the first sums sizes so the result is allocated once at its exact length,
        // and the second copies each part at the running offset pos. For parts of sizes 2 and 3,
        // the result has 5 bytes and the second part starts at index 2.
        int totalSize = 0;
        Iterator<ByteString> it = strings.iterator();
        do
        {
            if (!it.hasNext())
                break;
            ByteString string = it.next();
            totalSize = string.size() + totalSize;
        } while (true);
        byte resultBytes[] = new byte[totalSize];
        int pos = 0;
        it = strings.iterator();
        do
        {
            if (!it.hasNext())
                break;
            ByteString string = it.next();
            System.arraycopy(string.bytes, 0, resultBytes, pos, string.size());
            pos = string.size() + pos;
        } while (true);
        return new ByteString(resultBytes);
    }

    private void copyTo(byte target[], int offset)
    {
        System.arraycopy(bytes, 0, target, offset, bytes.length);
    }

    public final void copyToRange(byte target[], int sourceOffset, int targetOffset, int size)
    {
        System.arraycopy(bytes, sourceOffset, target, targetOffset, size);
    }

    private void writeTo(ByteBuffer buffer)
    {
        buffer.put(bytes, 0, bytes.length);
    }

    public final byte[] toByteArray()
    {
        byte result[] = new byte[bytes.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }

    private ByteBuffer asReadOnlyByteBuffer()
    {
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }

    private String toString(String charset)
        throws UnsupportedEncodingException
    {
        return new String(bytes, charset);
    }

    public final String toStringUtf8()
    {
        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ByteString))
        {
            return false;
        }
        ByteString other = (ByteString)o;
        // Length is compared first, so differing lengths return false without scanning the bytes.
        int size = bytes.length;
        if (size != other.bytes.length)
        {
            return false;
        }
        byte thisBytes[] = bytes;
        byte otherBytes[] = other.bytes;
        for (int i = 0; i < size; i++)
        {
            if (thisBytes[i] != otherBytes[i])
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        // Computed lazily and cached; 0 means not yet computed
        int h;
        if ((h = hash) == 0)
        {
            byte thisBytes[] = bytes;
            // Starts from the length, then folds in each signed byte as h * 31 + b. For bytes {1,
            // 2}: h = 2, then 2*31+1 = 63, then 63*31+2 = 1955.
            h = bytes.length;
            for (int i = 0; i < bytes.length; i++)
            {
                h = h * 31 + thisBytes[i];
            }

            // A result of 0 is stored as 1 so 0 can mark the unset cache; EMPTY hashes to its
            // length 0 and so gets 1.
            if (h == 0)
            {
                h = 1;
            }
            hash = h;
        }
        return h;
    }

    public final InputStream newInput()
    {
        return new ByteArrayInputStream(bytes);
    }

    public final com.google.protobuf.CodedInputStream newCodedInput()
    {
        return com.google.protobuf.CodedInputStream.newInstance(bytes);
    }

    private static ByteStringOutput newOutput(int initialCapacity)
    {
        return new ByteStringOutput(new ByteArrayOutputStream(initialCapacity));
    }

    private static ByteStringOutput newDefaultOutput()
    {
        // 32 is only the starting capacity; the ByteArrayOutputStream grows as more is written.
        return newOutput(32);
    }

    static ByteStringBuilder newBuilder(int size)
    {
        return new ByteStringBuilder(size);
    }

    /**
     * Keeps the given array without copying, so each caller passes an array that nothing else
     * changes afterwards.
     */
    private ByteString(byte bytes[])
    {
        hash = 0;
        this.bytes = bytes;
    }

    static 
    {
        EMPTY = new ByteString(new byte[0]);
    }

    /**
     * Fixed-size builder: the caller writes through getCodedOutput into a buffer of exactly size
     * bytes, then build wraps that buffer.
     */
    static final class ByteStringBuilder
    {
        private final byte buffer[];
        private final CodedOutputStream codedOutput;

        public final ByteString build()
        {
            // Runs the coded output's checkNoSpaceLeft first, then wraps the buffer itself rather
            // than a copy.
            codedOutput.checkNoSpaceLeft();
            return new ByteString(buffer);
        }

        public final CodedOutputStream getCodedOutput()
        {
            return codedOutput;
        }

        private ByteStringBuilder(int size)
        {
            buffer = new byte[size];
            codedOutput = CodedOutputStream.newInstanceFromBytes(buffer);
        }

    }

    public static final class ByteStringOutput extends FilterOutputStream
    {

        private ByteString toByteString()
        {
            byte result[] = byteStream.toByteArray();
            return new ByteString(result);
        }

        /**
         * Kept alongside the FilterOutputStream's own target so toByteString can read back
         * everything written so far.
         */
        private final ByteArrayOutputStream byteStream;

        private ByteStringOutput(ByteArrayOutputStream byteStream)
        {
            super(byteStream);
            this.byteStream = byteStream;
        }

    }

}
