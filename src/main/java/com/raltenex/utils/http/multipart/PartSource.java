package com.raltenex.utils.http.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of a file part of a multipart/form-data body: its length, its file name and a
 * stream over its bytes.
 */
public interface PartSource {
    /**
     * Should equal the number of bytes the stream yields.
     */
    long getLength();

    String getFileName();

    InputStream createInputStream() throws IOException;
}
