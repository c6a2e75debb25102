package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/** Stand-in for the X5 web engine's WebResourceResponse: content the app serves in place of a network load. */
public class WebResourceResponse {

    private String mimeType;
    private String encoding;
    private InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }

    public void setData(InputStream data) {
        this.data = data;
    }
}
