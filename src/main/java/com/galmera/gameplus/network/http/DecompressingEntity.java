/*
 * Wraps an HTTP entity and writes its content, as returned by getContent, to a caller's output
 * stream in 2048-byte chunks, closing the content stream afterwards.
 */
package com.galmera.gameplus.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecompressingEntity extends HttpEntityWrapper {
    private static final int BUFFER_SIZE = 2048;

    public DecompressingEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null)
            throw new IllegalArgumentException("Output stream may not be null");
        InputStream instream = getContent();
        try {
            byte[] tmp = new byte[BUFFER_SIZE];
            int l;
            // Copies until read returns -1; the finally block closes the content stream even when
            // a write throws.
            while ((l = instream.read(tmp)) != -1)
                outstream.write(tmp, 0, l);
        } finally {
            instream.close();
        }
    }
}
