package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.apache.http.entity.ByteArrayEntity;

/**
 * A multipart/form-data request body holding one file part, built in memory.
 */
public final class RequestEntity extends ByteArrayEntity
{
    public RequestEntity(FormField field) throws IOException
    {
        this(field, new BigInteger(130, new SecureRandom()).toString(36));
    }

    private RequestEntity(FormField field, String boundary) throws IOException
    {
        super(body(field, boundary));
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    private static byte[] body(FormField field, String boundary) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + field.name + "\"; filename=\""
                + field.source.getFileName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(IoUtils.readAll(field.source.createInputStream()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}
