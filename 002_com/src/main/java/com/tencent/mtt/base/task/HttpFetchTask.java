/*
 * Downloads one URL into memory on whatever thread runs it: run loops over requests, re-pointing
 * the request at each redirect target, and reads a 200 body through readBody, which reports
 * progress per chunk. cancel may come from another thread; it sets the shared cancelled flag and
 * tells listeners once, after which run and readBody stop and send no completed or failed event.
 */
package com.tencent.mtt.base.task;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.http.HttpRequest;
import com.tencent.mtt.base.http.RequesterFactory;

import java.io.ByteArrayOutputStream;

/**
 * Fetches one URL with GET into memory, following up to 5 redirects. Listeners hear started,
 * progress while the body arrives, then completed (status 200 and the body read) or failed.
 */
public class HttpFetchTask extends NetTask {
    private static final int MAX_REDIRECTS = 5;
    private byte[] mResponseData;
    /**
     * Stays -1 until a 200 response gives the length; getProgress treats anything not above zero
     * as unknown.
     */
    private long mContentLength = -1;
    private long mReceived;
    /** Whether the caller asked for the browser's Q proxy; there is none here, so requests go direct. */
    protected final boolean mUseQProxy;

    public HttpFetchTask(String url, TaskListener listener) {
        this(url, listener, false);
    }

    public HttpFetchTask(String url, TaskListener listener, boolean background) {
        this(url, listener, background, null, false);
    }

    public HttpFetchTask(String url, TaskListener listener, boolean background, String referer, boolean useQProxy) {
        this.request = new HttpRequest();
        this.request.setUrl(url);
        this.request.setReferer(referer);
        this.background = background;
        this.mUseQProxy = useQProxy;
        addListener(listener);
    }

    /** Asks the server to close the connection after the response. */
    public void setConnectionClose() {
        request.addHeader("Connection", "close");
    }

    public byte[] getResponseData() {
        return mResponseData;
    }

    public byte[] getResponseBytes() {
        return mResponseData;
    }

    /** Percent of the body received, 0 while its length is unknown. */
    public int getProgress() {
        // The multiply is done in long arithmetic: 50,000 of 200,000 bytes gives 5,000,000 /
        // 200,000 = 25.
        return mContentLength > 0 ? (int) (mReceived * 100 / mContentLength) : 0;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        long start = System.currentTimeMillis();
        notifyListeners(STATE_STARTED);
        boolean ok = false;
        try {
            // The counter lets at most five redirects be followed: with redirects at 5 a further
            // 3xx falls through to the 200 check, and the task fails.
            for (int redirects = 0; !cancelled; redirects++) {
                // Each request, redirects included, gets a new requester; the previous one was
                // closed before continue.
                requester = RequesterFactory.create(1, 0);
                MttResponse response = requester.execute(request);
                // Storing the response also adds the replaced response's traffic to the flow
                // counts.
                setResponse(response);
                Integer status = response == null ? null : response.getStatusCode();
                if (status != null && status >= 300 && status <= 307 && response.getLocation() != null
                        && redirects < MAX_REDIRECTS) {
                    request.setUrl(UrlUtils.resolveBase(request.getUrl(), response.getLocation()));
                    closeRequester();
                    continue;
                }
                if (status != null && status == 200 && response.getInputStream() != null) {
                    mContentLength = response.getContentLength();
                    mResponseData = readBody(response.getInputStream());
                    // readBody gives null when cancelled mid-body, so a cancelled read never
                    // counts as success.
                    ok = mResponseData != null;
                }
                break;
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            closeRequester();
        }
        // The time covers every redirect and the whole body.
        costMillis = (int) (System.currentTimeMillis() - start);
        // After a cancel the listeners have already heard STATE_CANCELLED from cancel, so no
        // second outcome is sent.
        if (!cancelled) {
            notifyListeners(ok ? STATE_COMPLETED : STATE_FAILED);
        }
    }

    private byte[] readBody(MttInputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // A read of 0 or -1 ends the body; the cancel flag is checked before each read.
        while (!cancelled && (n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
            mReceived += n;
            notifyListeners(STATE_PROGRESS);
        }
        return cancelled ? null : out.toByteArray();
    }

    @Override
    public void cancel() {
        // Only the first call changes state and notifies; later calls do nothing.
        if (!cancelled) {
            cancelled = true;
            if (requester != null) {
                requester.abort();
            }
            notifyListeners(STATE_CANCELLED);
        }
    }
}
