package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class IoUtils
{
    /**
     * Default read buffer size in byte.
     */
    private static final int BUFFER_SIZE = 8192;

    private IoUtils()
    {
    }

    /**
     * Reads and returns all bytes from given stream.
     *
     * @param input stream to read data from, will be closed after
     * @return stream contents
     * @throws IOException
     */
    public static byte[] readAll(final InputStream input) throws IOException
    {
        // Output grows without limit, so the whole stream is held in memory.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        try
        {
            final byte[] buffer = new byte[BUFFER_SIZE];

            int read;
            // A read of zero bytes loops again; only -1 ends the loop.
            while ((read = input.read(buffer)) >= 0)
            {
                output.write(buffer, 0, read);
            }

            return output.toByteArray();
        }
        finally
        {
            // Closes the input even when a read fails; the caller must not use it afterward.
            closeAll(input, output);
        }
    }

    /**
     * Reads and returns contents of given file as byte array.
     *
     * @param file file to read
     * @return file contents as byte array
     * @throws IOException
     */
    private static byte[] readFile(final File file) throws IOException
    {
        return readAll(new FileInputStream(file));
    }

    /**
     * Copies data from {@code inputStream} to {@code outputStream},
     * returning overall amount of bytes copied.
     *
     * @param inputStream stream to read data from, will be closed after
     * @param outputStream stream to write data to, will be closed after
     * @return read amount of bytes
     * @throws IOException
     */
    private static int copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException
    {
        try
        {
            final byte[] bytes = new byte[BUFFER_SIZE];

            int count;
            int read = 0;

            while ((count = inputStream.read(bytes)) != -1)
            {
                read += count;
                outputStream.write(bytes, 0, count);
            }
            outputStream.close();

            return read;
        }
        finally
        {
            // Both streams are closed even on failure; a close error after a failure is swallowed.
            closeAll(inputStream, outputStream);
        }
    }

    /**
     * Writes given bytes to stream. Stream will be closed after the write.
     * @param data bytes to be written to the stream
     * @param stream stream to write bytes to, will be closed after
     * @throws IOException
     */
    public static void writeBytes(final byte[] data, final OutputStream stream) throws IOException
    {
        try
        {
            stream.write(data);
            stream.close();
        }
        finally
        {
            closeAll(stream);
        }
    }

    /**
     * Closes all {@code Closeable} instances that are not {@code null} (silently).
     *
     * @param streams objects to close
     */
    public static void closeAll(final Closeable... streams)
    {
        for (final Closeable stream : streams)
        {
            if (stream != null)
            {
                try
                {
                    // Close errors are ignored so each remaining stream still gets closed.
                    stream.close();
                }
                catch (final IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Copies {@code lineCount} last lines from {@code inputStream} to {@code outputStream},
     * closing the output stream after the operation.
     *
     * @param inputStream stream to read data from
     * @param outputStream stream to write data to
     * @param lineCount number of lines to copy (counting from the end)
     * @throws IOException
     */
    public static void copyLines(final InputStream inputStream,
                                 final OutputStream outputStream,
                                 final int lineCount) throws IOException
    {
        // Uses the platform default charset for both decoding and getBytes below.
        final BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));

        final LastLinesBuffer<String> buffer = new LastLinesBuffer<String>(lineCount);

        String line;
        // Reads the whole input first; the buffer keeps only the last lineCount lines.
        while ((line = input.readLine()) != null)
        {
            buffer.add(line);
        }

        try
        {
            final byte[] endl = StringUtils.LINE_SEPARATOR.getBytes();

            for (final String s : buffer)
            {
                outputStream.write(s.getBytes());
                outputStream.write(endl);
            }
        }
        finally
        {
            // Only the output is closed here; the input stream stays open for the caller.
            outputStream.close();
        }
    }
}
