/*
 * Builds a multipart HTTP upload body and reports its progress. Parts are added with addPart,
 * files as FileBody and text as UTF-8 StringBody. When the HTTP client writes the body, writeTo
 * puts a CountingOutputStream between the entity and the real stream. That stream passes every
 * byte through and calls the listener with the running total after each write.
 */
package com.app.utils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** A multipart upload body that reports to its listener how many bytes have been written. */
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * Receives the cumulative byte count, not the size of the latest chunk: writes of 4096 and
     * then 1000 bytes report 4096, then 5096.
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener listener;

    public CustomMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public void addPart(String name, File file) {
        addPart(name, new FileBody(file));
    }

    public void addPart(String name, String value) {
        try {
            addPart(name, new StringBody(value, Charset.forName("UTF-8")));
        } catch (Exception e) {
            // If the text part cannot be built, the failure is reported and the part is left out;
            // the body is built without it.
            Utils.sendExceptionReport(e);
        }
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call wraps the stream anew, so the count restarts at zero every time the body is
        // written.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Running total, kept as a long so bodies larger than 2 GB do not overflow it.
         */
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The bytes are counted only after the underlying write returns, so a write that
            // throws adds nothing to the total.
            out.write(b, off, len);
            transferred += len;
            // With a null listener the bytes still pass through; they are just not reported.
            if (listener != null) listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) listener.transferred(transferred);
        }
    }
}
