/*
 * Sends a caller-built multipart body, with the given boundary in the Content-Type header, then
 * runs as an HttpFetchTask and can gunzip the stored answer on request.
 */
package com.tencent.mtt.base.task;

import com.tencent.mtt.base.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Posts a multipart body and keeps the answer, which may come gzip-compressed. */
public class MultipartPostTask extends HttpFetchTask {
    public MultipartPostTask(String url, String boundary, byte[] body, TaskListener listener) {
        super(url, listener);
        request.setMethod((byte) 1);
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        request.setPostData(body);
    }

    /** The answer, un-gzipped when it starts with the gzip magic bytes. */
    public byte[] getDecodedResponse() throws IOException {
        byte[] data = getResponseData();
        // Bytes are signed, so each is masked with 0xff before comparing with 0x1f and 0x8b; null
        // or shorter data is returned unchanged.
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
