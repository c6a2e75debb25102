/*
 * Holds one request's settings, which a Requester reads in execute. Headers sit in an
 * insertion-ordered map keyed by exact name, so names that differ only in case are kept apart. The
 * user agent stays outside that map until the requester adds it, and both setPostData forms end
 * with plain bytes.
 */
package com.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: URL, method (0 GET, 1 POST, 2 HEAD), headers, body, user agent and a request type
 * (104 for downloads). mNetworkStatus tells how far a requester got: 1 started, 2 connected,
 * 3 sent, 4 answered.
 */
public class MttRequestBase {
    public static final byte METHOD_GET = 0;
    public static final byte METHOD_POST = 1;
    public static final byte METHOD_HEAD = 2;
    public int mNetworkStatus = 0;
    private String mUrl;
    private byte mMethod = METHOD_GET;
    private byte mRequestType = 0;
    private String mUserAgent;
    private byte[] mPostData;
    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<String, String>();

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public byte getMethod() {
        return mMethod;
    }

    public void setMethod(byte method) {
        this.mMethod = method;
    }

    /**
     * Any value other than METHOD_POST or METHOD_HEAD gives "GET".
     */
    public String getMethodName() {
        switch (mMethod) {
            case METHOD_POST:
                return "POST";
            case METHOD_HEAD:
                return "HEAD";
            default:
                return "GET";
        }
    }

    public byte getRequestType() {
        return mRequestType;
    }

    public void setRequestType(byte type) {
        this.mRequestType = type;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public byte[] getPostData() {
        return mPostData;
    }

    public void setPostData(byte[] data) {
        this.mPostData = data;
    }

    /**
     * toByteArray is called at this point, not when the request is sent.
     */
    public void setPostData(IPostDataBuf data) {
        this.mPostData = data == null ? null : data.toByteArray();
    }

    /** Sets a header, replacing one of the same name. */
    public void addHeader(String name, String value) {
        // A null name or value is ignored, so clearing a header takes removeHeader. Putting a name
        // that is already present keeps its original place in the order.
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
    }

    public void removeHeader(String name) {
        mHeaders.remove(name);
    }

    public void setReferer(String referer) {
        if (referer == null) {
            removeHeader("Referer");
        } else {
            addHeader("Referer", referer);
        }
    }

    /**
     * This is the live map, not a copy, so changes made through it change the request.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
