/*
 * Holds the status, selected headers and body stream that HttpRequesterBase reads from one
 * connection; it only stores and returns values. Numbers that may be unknown start at -1, and the
 * status is boxed so it stays null until set.
 */
package com.tencent.common.http;

/** A response: status, the headers the program reads, and the body stream. */
public class MttResponse {
    /**
     * Null until setStatusCode is called, so unboxing the status of a response that was never
     * filled throws NullPointerException.
     */
    private Integer mStatusCode;
    private String mLocation;
    private String mContentEncoding;
    private String mETag;
    private long mRetryAfter = -1;
    /**
     * -1 when unknown; HttpRequesterBase stores the connection's -1 when the length isn't known.
     */
    private long mContentLength = -1;
    private ContentType mContentType;
    /**
     * Null when the connection gave neither a body nor an error stream.
     */
    private MttInputStream mInputStream;

    public Integer getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int code) {
        this.mStatusCode = code;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getContentEncoding() {
        return mContentEncoding;
    }

    public void setContentEncoding(String encoding) {
        this.mContentEncoding = encoding;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String eTag) {
        this.mETag = eTag;
    }

    /** Seconds from the Retry-After header, -1 when absent. */
    public long getRetryAfter() {
        return mRetryAfter;
    }

    public void setRetryAfter(long seconds) {
        this.mRetryAfter = seconds;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long length) {
        this.mContentLength = length;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        this.mContentType = contentType;
    }

    public MttInputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(MttInputStream in) {
        this.mInputStream = in;
    }
}
