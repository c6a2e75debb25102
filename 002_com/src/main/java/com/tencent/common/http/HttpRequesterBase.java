/*
 * Runs one HTTP request per execute call over HttpURLConnection and wraps the answer in an
 * MttResponse. execute opens the connection, lets fillUserAgent put the user agent into the
 * request's header map, and copies every header onto the connection with fillHeader. It then
 * writes any POST body, and parseHeaders makes the exchange happen by asking for the status. The
 * body stream is replaced by the error stream on failing statuses and unzipped for gzip, then
 * handed to the response. close or abort later disconnect the connection kept in mHttpConnection.
 */
package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A requester over HttpURLConnection. Subclasses add the user agent (fillUserAgent) and keep
 * cookies (setCookie); redirects are left to the caller.
 */
public class HttpRequesterBase extends Requester {
    protected MttRequestBase mMttRequest;
    protected MttResponse mMttResponse;
    protected HttpURLConnection mHttpConnection;
    protected URL mUrl;
    protected MttInputStream mInputStream;
    protected boolean mCookieEnable = true;
    /**
     * When true, fillUserAgent adds no User-Agent header.
     */
    protected boolean mIsRemoveHeader = false;

    protected void fillUserAgent() {
        if (mMttRequest.getUserAgent() != null && !mIsRemoveHeader) {
            mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
        }
    }

    /**
     * Hook run after the response is built; it does nothing here.
     */
    protected void setCookie() {
    }

    @Override
    public MttResponse execute(MttRequestBase request) throws Exception {
        if (request == null) {
            return null;
        }
        if (Apn.hasContext() && !Apn.isNetworkConnected()) {
            throw new ApnException("no network");
        }
        request.mNetworkStatus = 1;
        mMttRequest = request;
        setApn(Apn.getApnTypeS());
        mUrl = new URL(request.getUrl());
        // Opening does not connect yet, so the method, timeouts and headers can still be set
        // below.
        mHttpConnection = (HttpURLConnection) mUrl.openConnection();
        mHttpConnection.setRequestMethod(request.getMethodName());
        // A 3xx reply comes back as it is, with its target in the response's Location.
        mHttpConnection.setInstanceFollowRedirects(false);
        mHttpConnection.setConnectTimeout(mConnectTimeout);
        mHttpConnection.setReadTimeout(mReadTimeout);
        mHttpConnection.setDoInput(true);
        // This must run before fillHeader, which copies the request's map, or the user agent never
        // reaches the connection.
        fillUserAgent();
        request.mNetworkStatus = 2;
        fillHeader(request);
        fillPostBody(request);
        request.mNetworkStatus = 3;
        mMttResponse = new MttResponse();
        // getResponseCode inside parseHeaders sends the request and reads the reply, so the
        // headers and body must already be set.
        parseHeaders(mHttpConnection, mMttResponse);
        InputStream is;
        // getInputStream throws for error statuses such as 404. The error stream then gives that
        // page's body, and it may be null, which leaves the response without a stream.
        try {
            is = mHttpConnection.getInputStream();
        } catch (IOException e) {
            is = mHttpConnection.getErrorStream();
        }
        if (is != null) {
            String encoding = mHttpConnection.getContentEncoding();
            // Locale.US keeps the lowercase match stable in any default locale; "x-gzip" also
            // matches.
            if (encoding != null && encoding.toLowerCase(java.util.Locale.US).contains("gzip")) {
                is = new GZIPInputStream(is);
            }
            mInputStream = new MttInputStream(is);
            mMttResponse.setInputStream(mInputStream);
        }
        setCookie();
        request.mNetworkStatus = 4;
        return mMttResponse;
    }

    /** Puts the request's headers on the connection. */
    protected void fillHeader(MttRequestBase request) {
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            mHttpConnection.setRequestProperty(h.getKey(), h.getValue());
        }
    }

    /** Writes the body of a POST request. */
    protected void fillPostBody(MttRequestBase request) throws IOException {
        byte[] body = request.getPostData();
        if (request.getMethod() == MttRequestBase.METHOD_POST && body != null) {
            mHttpConnection.setDoOutput(true);
            // The stream must then get exactly body.length bytes, which the single write provides.
            mHttpConnection.setFixedLengthStreamingMode(body.length);
            OutputStream out = mHttpConnection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
    }

    /** Reads the status and the headers the program uses into the response. */
    protected void parseHeaders(HttpURLConnection conn, MttResponse response) throws IOException {
        response.setStatusCode(conn.getResponseCode());
        response.setLocation(conn.getHeaderField("Location"));
        response.setContentEncoding(conn.getContentEncoding());
        response.setETag(conn.getHeaderField("ETag"));
        response.setContentLength(conn.getContentLength());
        response.setContentType(ContentType.parse(conn.getContentType()));
        // Only a plain count of seconds parses; a date or any other text leaves the response's -1.
        String retry = conn.getHeaderField("Retry-After");
        if (retry != null) {
            try {
                response.setRetryAfter(Long.parseLong(retry.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void close() {
        // An IOException on close is dropped so that the disconnect below still runs.
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException ignored) {
        }
        abort();
    }

    @Override
    public void abort() {
        // Before execute has opened a connection, this does nothing.
        if (mHttpConnection != null) {
            mHttpConnection.disconnect();
        }
    }
}
