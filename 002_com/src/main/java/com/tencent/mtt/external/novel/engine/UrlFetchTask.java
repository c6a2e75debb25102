/*
 * Fetches a URL's body into memory in run, retrying and following redirects within a single call.
 * Each pass of the loop builds a fresh requester with the configured timeouts, maps exceptions to
 * error codes, and then retries, follows a 3xx Location or reads a 200 body in 4 KB chunks.
 * Progress is reported to listeners through state changes: 2 while reading, 3 on success, 5 on
 * failure and 6 after cancel.
 */
package com.tencent.mtt.external.novel.engine;

import com.tencent.common.http.ApnException;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.http.HttpRequest;
import com.tencent.mtt.base.http.RequesterFactory;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UrlFetchTask extends NetTask {

    private String url;
    private byte[] responseBytes;
    /**
     * Only checked before starting a retry, so it limits when retries may begin, not the total run
     * time.
     */
    private int timeBudgetMs = 30000;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private long lastProgressTime;
    private int initialState = 1;
    public int resultCode = 0;
    public String statusMessage = "";
    public int mode = 1;
    public long bytesRead = 0;
    /**
     * Two retries allow up to three attempts per run, not counting redirects.
     */
    private static int maxRetries = 2;
    private static int maxRedirects = 6;

    /**
     * Method byte 0 is the same value restored after each redirect.
     */
    public UrlFetchTask(String url, TaskListener listener) {
        this.priority = -1;
        this.url = url;
        this.request = new HttpRequest();
        this.request.setUrl(url);
        this.request.setMethod((byte) 0);
        addListener(listener);
    }

    public void setConnectTimeout(int ms) {
        this.connectTimeout = ms;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setReadTimeout(int ms) {
        this.readTimeout = ms;
    }

    public void setTimeBudget(int ms) {
        this.timeBudgetMs = ms;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        int retryCount = 0;
        int redirectCount = 0;
        boolean shouldContinue = true;

        while (shouldContinue) {
            // Closes the previous attempt's requester before a retry or redirect opens a new one.
            closeRequester();
            // Also checks URLs resolved from redirects; an invalid one ends the run with state 5
            // and no request.
            if (!UrlUtils2.isValidUrl(this.request.getUrl())) {
                long elapsed = System.currentTimeMillis() - startTime;
                this.state = 5;
                notifyCurrentState();
                break;
            }

            this.requester = RequesterFactory.create(1, 0);
            this.requester.setReadTimeout(this.readTimeout);
            this.requester.setConnectTimeout(this.connectTimeout);
            removeFlags(4);

            MttResponse response = null;
            int errorCode = 0;
            try {
                response = this.requester.execute(this.request);
                setResponse(response);
            } catch (ApnException e) {
                errorCode = 1;
                this.requester.abort();
            } catch (UnknownHostException e) {
                errorCode = 3;
                this.requester.abort();
            } catch (FileNotFoundException e) {
                errorCode = 7;
                this.requester.abort();
            } catch (SocketTimeoutException e) {
                errorCode = 4;
                this.requester.abort();
            } catch (IOException e) {
                errorCode = 2;
                this.requester.abort();
            } catch (Throwable e) {
                errorCode = 8;
                this.requester.abort();
            }

            // A request that returned without error but with no status is treated like error 8.
            Integer statusCode = response == null ? null : response.getStatusCode();
            if (errorCode == 0 && statusCode == null) {
                errorCode = 8;
            }

            // Listeners hear about a failed attempt at once, even if a retry follows; the state
            // check avoids repeating it.
            if (errorCode != 0 && this.state != 5) {
                long elapsed = System.currentTimeMillis() - startTime;
                this.state = 5;
                notifyCurrentState();
            }

            // Retry failed attempts (except missing APN and file-not-found) within the time budget
            if (errorCode != 1 && (errorCode != 0 || statusCode == null || statusCode.intValue() == -1)) {
                long currentTime = System.currentTimeMillis();
                // Example: a timeout (4) after 10 s with the default 30000 ms budget sleeps 500 ms
                // and retries with retryCount 1. After two retries or past the budget the attempt
                // falls through as a failure. Error 7 is never retried.
                if (errorCode != 7 && retryCount < maxRetries && ((int) (currentTime - startTime)) < this.timeBudgetMs) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    retryCount++;
                    continue;
                }
                if (this.state != 5) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    this.state = 5;
                    notifyCurrentState();
                }
            }

            MttInputStream mttInputStream = null;
            // Only 200 yields a body; any other status that is not followed as a redirect ends the
            // run with state 5.
            if (statusCode != null && statusCode.intValue() == 200) {
                mttInputStream = response.getInputStream();
            } else if (statusCode != null && statusCode.intValue() >= 300 && statusCode.intValue() <= 307) {
                String location = response.getLocation();
                // Without a Location the requester is closed and the run ends below as a failure.
                if (location == null) {
                    closeRequester();
                } else if (redirectCount < maxRedirects) {
                    // Follow the redirect while the redirect limit allows it
                    // A relative Location is resolved against the current URL, and the method is
                    // reset as in the constructor.
                    this.request.setUrl(UrlUtils.resolveBase(this.request.getUrl(), location));
                    this.request.setMethod((byte) 0);
                    redirectCount++;
                    continue;
                }
            }

            boolean success = false;
            if (mttInputStream != null) {
                this.state = 2;
                notifyCurrentState();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = mttInputStream.read(buffer, 0, buffer.length);
                        // A read of zero or less ends the body.
                        if (read <= 0) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                        long now = System.currentTimeMillis();
                        if (!this.cancelled && now - this.lastProgressTime > 1000) {
                            this.lastProgressTime = now;
                        }
                    }
                    byteArrayOutputStream.flush();
                    this.responseBytes = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    success = true;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    // Memory is cleared on OutOfMemoryError and success stays false, so the run
                    // ends with state 5.
                    BrowserEngine.getInstance().clearMemory(0);
                } finally {
                    // Runs on both success and failure, so the requester is closed before the
                    // final state is reported.
                    closeRequester();
                }
            }
            // Covers every attempt, sleep and redirect since run began.
            this.costMillis = (int) (System.currentTimeMillis() - startTime);
            if (success) {
                this.state = 3;
            } else {
                this.state = 5;
            }
            notifyCurrentState();
            shouldContinue = false;
        }
    }

    /**
     * Marks the task cancelled, drops the response and reports state 6 to listeners.
     */
    @Override
    public void cancel() {
        this.cancelled = true;
        setResponse((MttResponse) null);
        this.state = 6;
        notifyCurrentState();
    }
}
