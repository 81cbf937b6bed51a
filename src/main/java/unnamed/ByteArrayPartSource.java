/*
 * Serves an in-memory byte array, under a given file name, as a multipart upload part.
 */
package unnamed;

import com.raltenex.utils.http.multipart.PartSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayPartSource implements PartSource
{
    private String fileName;
    private byte[] data;

    public ByteArrayPartSource(String fileName, byte[] data)
    {
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    public final long getLength()
    {
        return data.length;
    }

    @Override
    public final String getFileName()
    {
        return fileName;
    }

    @Override
    public final InputStream createInputStream()
    {
        // Each call returns a new stream positioned at the start, so the part can be read more
        // than once.
        return new ByteArrayInputStream(data);
    }
}
