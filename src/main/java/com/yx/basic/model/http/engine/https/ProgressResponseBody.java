/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress. source() wraps the inner
 * source once in a counting ForwardingSource. Each read passes the running byte total, the inner
 * body's content length and whether the end was reached to the listener. Content type and length
 * pass straight through.
 */
package com.yx.basic.model.http.engine.https;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports, while it is read, how many of its bytes have come so far.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onProgress(long currentBytes, long totalBytes, boolean done);
    }

    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built lazily and cached so every caller reads the same counting source; a
        // second wrapper would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(track(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source track(Source source) {
        return new ForwardingSource(source) {
            // Running byte count, kept per wrapped source.
            private long total;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // read is -1 at end of stream, and adding 0 then keeps the total. For example,
                // reads of 512, 300 and then -1 report 512, 812 and 812, with done true only on
                // the last.
                total += read != -1 ? read : 0;
                if (listener != null) {
                    // totalBytes is the inner contentLength, which is -1 when unknown, so progress
                    // percentages must guard against that.
                    listener.onProgress(total, responseBody.contentLength(), read == -1);
                }
                return read;
            }
        };
    }
}
