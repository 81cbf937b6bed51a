/*
 * Holds no state of its own. The wrapped entity is built once, in the constructor.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data request body holding one file part (httpmime's multipart entity).
 */
public final class RequestEntity extends HttpEntityWrapper
{
    public RequestEntity(FormField field) throws IOException
    {
        // The source's stream is read through IoUtils.readAll before the entity is built, so a
        // read failure surfaces here as the IOException.
        super(MultipartEntityBuilder.create()
                .addBinaryBody(field.name, IoUtils.readAll(field.source.createInputStream()),
                        ContentType.APPLICATION_OCTET_STREAM, field.source.getFileName())
                .build());
    }
}
