/*
 * Wraps a request body so that each chunk written to the network reports upload progress as a
 * fraction. Content type and length come from the wrapped body, and writeTo places a counting sink
 * between the body and OkHttp's sink.
 */
package com.privetor.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private RequestBody body;
    private ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new wrapper is made on each call, so a repeated write counts again from zero.
        bufferedSink = Okio.buffer(wrapSink(sink));

        body.writeTo(bufferedSink);
        // The flush pushes the buffered tail through the counting sink; without it the last bytes
        // would be neither sent nor reported.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0l;
            long totalBytes = 0l;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read once, on the first write. Progress is bytesWritten /
                // totalBytes, e.g. 4096 of 16384 bytes gives 0.25, and the listener runs on the
                // writing thread.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }

                bytesWritten += byteCount;

                if (listener != null) {
                    listener.onProgress((double) bytesWritten / totalBytes);
                }
            }
        };
    }

    public interface ProgressListener {
        void onProgress(double progress);
    }
}
