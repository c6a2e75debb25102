package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;

/** A response body stream that counts the bytes read from it. */
public class MttInputStream extends InputStream {
    private final InputStream mIn;
    private final boolean mCountFlow;
    private long mReadBytes;

    public MttInputStream(InputStream in) {
        this(in, true);
    }

    /** countFlow false for local data, which uses no network traffic. */
    public MttInputStream(InputStream in, boolean countFlow) {
        this.mIn = in;
        this.mCountFlow = countFlow;
    }

    @Override
    public int read() throws IOException {
        int b = mIn.read();
        if (b >= 0) {
            mReadBytes++;
        }
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = mIn.read(buf, off, len);
        if (n > 0) {
            mReadBytes += n;
        }
        return n;
    }

    /** Reads until len bytes are in or the stream ends; the count read, -1 at the end of the stream. */
    public int readFully(byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = read(buf, off + total, len - total);
            if (n < 0) {
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }

    @Override
    public int available() throws IOException {
        return mIn.available();
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }

    /** Network bytes read so far; 0 for a stream of local data. */
    public long getFlow() {
        return mCountFlow ? mReadBytes : 0;
    }
}
