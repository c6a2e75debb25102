package com.tencent.common.utils.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Inflates "deflate" data: zlib-wrapped, or raw when nowrap is true. */
public class GZipInputStream extends InflaterInputStream {
    /** bufferSize 0 takes the default of 512 bytes. */
    public GZipInputStream(InputStream in, int bufferSize, boolean nowrap) {
        super(in, new Inflater(nowrap), bufferSize > 0 ? bufferSize : 512);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            inf.end();
        }
    }
}
