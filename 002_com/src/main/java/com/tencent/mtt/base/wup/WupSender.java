package com.tencent.mtt.base.wup;

import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts WUP requests over HTTP, one at a time on its own thread, to the request's URL or else the
 * WUP server that WifiLoginHelper picks, and tells each request's callback the decoded reply or the
 * failure. A multi-request is sent as its parts. A background request that fails to reach the
 * server is kept and sent again by sendPending.
 */
public class WupSender {
    private static final int TIMEOUT_MILLIS = 20000;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "wup-sender");
        thread.setDaemon(true);
        return thread;
    });
    private static final ArrayList<WUPRequestBase> pending = new ArrayList<>();
    private static int seqNo = 0;

    /** Queues the request; false when there is nothing to send. */
    public static boolean send(WUPRequestBase request) {
        if (request == null) {
            return false;
        }
        if (request instanceof MultiWUPRequest) {
            ArrayList<WUPRequest> parts = ((MultiWUPRequest) request).getRequests();
            if (parts == null || parts.isEmpty()) {
                return false;
            }
            for (WUPRequest part : parts) {
                part.setInMultiPackage(true);
                if (request.isBackgroudTask()) {
                    part.setIsBackgroudTask(true);
                }
                send(part);
            }
            return true;
        }
        request.mRequestTime = System.currentTimeMillis();
        worker.execute(() -> execute(request));
        return true;
    }

    /** Sends again the background requests that could not reach the server. */
    public static void sendPending() {
        ArrayList<WUPRequestBase> again;
        synchronized (pending) {
            again = new ArrayList<>(pending);
            pending.clear();
        }
        for (WUPRequestBase request : again) {
            send(request);
        }
    }

    static void run(Runnable task) {
        worker.execute(task);
    }

    static synchronized int nextSeqNo() {
        return ++seqNo;
    }

    /** A request without its own address goes to the configured WUP server when the settings name one. */
    static String serverUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        String configured = BrowserEngine.getInstance().getSettings().getWupServerAddress();
        return TextUtils.isEmpty(configured) ? WifiLoginHelper.getServerUrl() : configured;
    }

    private static void execute(WUPRequestBase request) {
        IWUPRequestCallBack callBack = request.getRequestCallBack();
        byte[] body = request.getPostData();
        if (body == null) {
            body = request.getPostDataFromWUPRequest(nextSeqNo());
        }
        if (body == null) {
            fail(request, callBack, "the request could not be encoded");
            return;
        }
        byte[] reply;
        try {
            reply = post(serverUrl(request.getUrl()), body);
        } catch (IOException e) {
            if (TextUtils.isEmpty(request.getUrl())) {
                // The next request tries the next server.
                WifiLoginHelper.fetchServerUrl();
            }
            if (request.isBackgroudTask()) {
                synchronized (pending) {
                    pending.add(request);
                }
            }
            fail(request, callBack, e.toString());
            return;
        }
        long received = System.currentTimeMillis();
        request.setSendTime(received - request.mRequestTime);
        UniPacket packet = new UniPacket();
        try {
            packet.decode(reply);
        } catch (RuntimeException e) {
            fail(request, callBack, "the reply could not be decoded: " + e);
            return;
        }
        WUPResponse response = new WUPResponse(packet);
        response.setContextFeature(packet.getContext());
        response.setFlow(body.length + reply.length);
        response.setApn(Apn.getApnTypeS());
        long handling = System.currentTimeMillis();
        response.setDecodeUsedTime(handling - received);
        response.setHandleStartTime(handling);
        if (callBack != null) {
            callBack.onWUPTaskSuccess(request, response);
        }
    }

    private static void fail(WUPRequestBase request, IWUPRequestCallBack callBack, String reason) {
        request.setFailedReason(reason);
        if (callBack != null) {
            callBack.onWUPTaskFail(request);
        }
    }

    /** Posts body to url and returns the reply; a status other than 200 is an IOException. */
    static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
