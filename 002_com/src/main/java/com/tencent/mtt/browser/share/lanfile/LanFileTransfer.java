package com.tencent.mtt.browser.share.lanfile;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LanFileTransfer implements ShareActionListener
{
    private final String tag = "LANFileTransfer";

    private class IdleTimeoutTask implements Runnable
    {

        @Override
        public void run()
        {
            if (waitingCount <= 0)
                Message.obtain(handler, 13, Boolean.valueOf(false)).sendToTarget();
        }

    }

    private volatile boolean cancelled = false;

    private LocalHttpServer server;

    private HttpServerListener listener;

    public SpreadManager.ShareTask currentItem = null;
    public final int modeFile = 0;
    public final int modeUrl = 1;

    public final int modeClose = 2;
    public final int modeStop = 3;

    public int pendingAction = -1;

    static final byte[] lock = new byte[0];

    volatile int waitingCount = 0;

    private IdleTimeoutTask idleTask;
    Handler handler;
    public String sessionToken = null;

    TransferConfig config;

    public LanFileTransfer(Handler paramHandler)
    {
        this.handler = paramHandler;
        idleTask = new IdleTimeoutTask();
    }

    private String buildFileName(Uri paramUri)
    {
        String name = paramUri.getQueryParameter("name");
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("(");
        localStringBuilder.append(paramUri.getQueryParameter("len"));
        localStringBuilder.append(paramUri.getQueryParameter("time"));
        localStringBuilder.append(")");
        String prefix = localStringBuilder.toString();
        return prefix + lastPathSegment(name);
    }

    private static String lastPathSegment(String name)
    {
        return name == null ? null : new File(name).getName();
    }

    private String formatLastModified(File file) {
        long l = file.lastModified();
        Calendar tcal = Calendar.getInstance();
        tcal.setTimeInMillis(l);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(tcal.getTime());
    }

    private void closeQuietly(Closeable paramCloseable)
    {
        if (paramCloseable != null) {
            try {
                paramCloseable.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onItemAdded(SpreadManager.ShareTask paramShareTask)
    {
        if ((this.listener != null) && (this.waitingCount > 0) && (paramShareTask != null)) {
            this.currentItem = paramShareTask;
            if ((this.currentItem.file != null) && (this.currentItem.file.exists())) {
                synchronized (lock) {
                    this.pendingAction = this.modeFile;
                    lock.notifyAll();
                }
            } else if (paramShareTask.url != null) {
                synchronized (lock) {
                    this.pendingAction = this.modeUrl;
                    lock.notifyAll();
                }
            } else {
                Message.obtain(this.handler, 12).sendToTarget();
            }
        } else {
            scheduleIdleCheck();
            Message.obtain(this.handler, 12, paramShareTask).sendToTarget();
        }
    }

    public void setConfig(TransferConfig paramTransferConfig)
    {
        this.config = paramTransferConfig;
        if (this.listener == null) {
            this.listener = new HttpServerListener() {
                @Override
                public void onClientConnected(String paramAnonymousString)
                {
                    LanFileTransfer.this.sessionToken = paramAnonymousString;
                }

                @Override
                public void onRequestFailed(HttpContext paramAnonymousHttpContext)
                {
                    if ("1001".equals(paramAnonymousHttpContext.getAttribute("con_id"))) {
                        LanFileTransfer.this.handler.removeMessages(11);
                        LanFileTransfer.this.handler.removeMessages(15);
                        Message.obtain(LanFileTransfer.this.handler, 12, LanFileTransfer.this.currentItem).sendToTarget();
                        LanFileTransfer.this.scheduleIdleCheck();
                    }
                }

                @Override
                public void onRequestHandled(HttpContext paramAnonymousHttpContext)
                {
                    if ("1001".equals(paramAnonymousHttpContext.getAttribute("con_id"))) {
                        if (LanFileTransfer.this.currentItem != null) {
                            if (LanFileTransfer.this.currentItem.file != null) {
                                Message localMessage2 = LanFileTransfer.this.handler.obtainMessage(11, LanFileTransfer.this.currentItem);
                                LanFileTransfer.this.handler.sendMessageDelayed(localMessage2, 200L);
                            } else if (LanFileTransfer.this.currentItem.url != null) {
                                Message localMessage1 = LanFileTransfer.this.handler.obtainMessage(15, LanFileTransfer.this.currentItem);
                                LanFileTransfer.this.handler.sendMessageDelayed(localMessage1, 200L);
                            }
                        }
                        LanFileTransfer.this.scheduleIdleCheck();
                    }
                }

                public void handle(HttpRequest paramAnonymousHttpRequest, HttpResponse paramAnonymousHttpResponse, HttpContext paramAnonymousHttpContext) throws HttpException, IOException {
                    Uri localUri = Uri.parse(paramAnonymousHttpRequest.getRequestLine().getUri());
                    String method = paramAnonymousHttpRequest.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
                    String path = localUri.getPath();
                    String requestUuid = localUri.getQueryParameter("uuid");
                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Origin", "*");
                    paramAnonymousHttpResponse.addHeader("Access-Control-Max-Age", "1800");
                    String clientToken = LanFileTransfer.this.config.clientToken;
                    String errorMsg;
                    Header requestHeader;
                    if ((requestUuid == null) || (LanFileTransfer.this.config.uuid == null)) {
                        if ((LanFileTransfer.this.sessionToken != null) && (LanFileTransfer.this.sessionToken.equals(clientToken)) && (path != null)) {
                            if (method.equals("OPTIONS"))
                            {
                                if ("/upload".equals(path)) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                                    paramAnonymousHttpResponse.setStatusCode(200);
                                } else {
                                    requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Methods");
                                    if (requestHeader != null) {
                                        paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                    }
                                    requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Headers");
                                    if (requestHeader != null) {
                                        paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                    }
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                    paramAnonymousHttpResponse.setStatusCode(200);
                                }
                            } else if (method.equals("HEAD")) {
                                paramAnonymousHttpResponse.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                LanFileTransfer.this.sendFile(paramAnonymousHttpRequest, paramAnonymousHttpResponse, path, false);
                            } else if (method.equals("GET")) {
                                paramAnonymousHttpContext.setAttribute("con_id", "1002");
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                paramAnonymousHttpResponse.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                LanFileTransfer.this.sendFile(paramAnonymousHttpRequest, paramAnonymousHttpResponse, path, true);
                            } else {
                                paramAnonymousHttpResponse.setStatusCode(501);
                            }
                        }
                        else {
                            paramAnonymousHttpResponse.setStatusCode(401);
                        }
                    }
                    else if (LanFileTransfer.this.config.uuid.equals(requestUuid)) {
                        if (method.equals("GET"))
                        {
                            if (("/init".equals(path)) && (100 >= Integer.parseInt(localUri.getQueryParameter("minver"))))
                            {
                                LanFileTransfer.this.config.clientToken = LanFileTransfer.this.sessionToken;
                                LanFileTransfer.this.sendInit(paramAnonymousHttpResponse);

                            } else if ("/check".equals(path)) {
                                LanFileTransfer.this.sendCheck(paramAnonymousHttpResponse, localUri);
                            } else if ("/comet".equals(path)) {
                                paramAnonymousHttpContext.setAttribute("con_id", "1001");
                                // Long poll: block until an action is posted, then answer with it
                                synchronized (LanFileTransfer.lock) {
                                    LanFileTransfer.this.waitingCount += 1;
                                    try {
                                        LanFileTransfer.lock.wait();
                                    } catch (InterruptedException localInterruptedException) {
                                        errorMsg = localInterruptedException.toString();
                                        LanFileTransfer.this.sendDisconnect(paramAnonymousHttpResponse, errorMsg);
                                        Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(false)).sendToTarget();
                                        return;
                                    }
                                    finally {

                                        if (LanFileTransfer.this.waitingCount > 0) {
                                            LanFileTransfer.this.waitingCount -= 1;
                                        }
                                    }
                                }

                                switch (LanFileTransfer.this.pendingAction) {
                                    case 0:
                                        LanFileTransfer.this.sendFileInfo(paramAnonymousHttpResponse);
                                        break;
                                    case 1:
                                        LanFileTransfer.this.sendUrlInfo(paramAnonymousHttpResponse);
                                        break;
                                    case 2:
                                        LanFileTransfer.this.sendDisconnect(paramAnonymousHttpResponse, "0");
                                        Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(true)).sendToTarget();
                                        break;
                                    case 3:
                                        LanFileTransfer.this.sendDisconnect(paramAnonymousHttpResponse, "0");
                                        Message.obtain(LanFileTransfer.this.handler, 14, Byte.valueOf((byte)1)).sendToTarget();
                                        break;
                                }

                            }
                            else if ("/disconnect".equals(path))
                            {
                                LanFileTransfer.this.finishSession(paramAnonymousHttpResponse, "0");
                                Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(true)).sendToTarget();
                            } else {
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                paramAnonymousHttpResponse.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                LanFileTransfer.this.sendFile(paramAnonymousHttpRequest, paramAnonymousHttpResponse, path, true);
                            }
                        } else if (method.equals("POST")) {
                            if ("/upload".equals(localUri.getPath())) {
                                LanFileTransfer.this.receiveUpload(paramAnonymousHttpRequest, paramAnonymousHttpResponse, localUri);
                            } else if ("/send".equals(path)) {
                                LanFileTransfer.this.receiveUrl(paramAnonymousHttpRequest, paramAnonymousHttpResponse, localUri);
                            }
                            paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                            paramAnonymousHttpResponse.setStatusCode(200);
                        } else if (method.equals("OPTIONS")) {
                            if ("/upload".equals(path)) {
                                paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                                paramAnonymousHttpResponse.setStatusCode(200);
                            } else {
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = paramAnonymousHttpRequest.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    paramAnonymousHttpResponse.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                paramAnonymousHttpResponse.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                paramAnonymousHttpResponse.setStatusCode(200);
                            }
                        } else {
                            paramAnonymousHttpResponse.setStatusCode(501);
                            return;
                        }
                    }
                    else {
                        if ("/comet".equals(path)) {
                            LanFileTransfer.this.sendDisconnect(paramAnonymousHttpResponse, "0");
                        }

                    }
                }
            };
            this.server = new LocalHttpServer(this.listener);
            this.server.start(this.config.port);
        }
    }

    void receiveUpload(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, Uri paramUri)
    {
        boolean result = false;
        this.cancelled = false;
        Object entity;
        if ((paramHttpRequest instanceof HttpEntityEnclosingRequest))
            entity = ((HttpEntityEnclosingRequest)paramHttpRequest).getEntity();
        else
            entity = null;

        int currentTime = (int)(System.currentTimeMillis() / 1000L);

        if (entity != null) {
            long offset = 0;
            long needWrite = 0;
            long dataLen = 0L;
            String fileName = buildFileName(paramUri).trim();

            RandomAccessFile fis = null;
            InputStream localInputStream1 = null;

            // Data is written to a temporary name and renamed once complete
            File recvFile = new File(BrowserFileHelper.getTempDir(), fileName);
            try {
                dataLen = Long.parseLong(paramUri.getQueryParameter("len"));
                this.handler.obtainMessage(4, 0, currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();

                if (!recvFile.exists()) {
                    recvFile.createNewFile();
                }
                if (paramUri.getQueryParameter("start") != null) {
                    offset = Long.parseLong(paramUri.getQueryParameter("start"));
                }
                if (paramHttpRequest.getFirstHeader("Content-Length") != null) {
                    needWrite = Long.parseLong(paramHttpRequest.getFirstHeader("Content-Length").getValue());
                }

                if (offset < dataLen) {
                    if (needWrite > 0) {
                        fis = new RandomAccessFile(recvFile, "rw");
                        try {
                            fis.seek((long) offset);
                        } catch (IOException localIOException2) {
                        }

                        localInputStream1 = ((HttpEntity) entity).getContent();
                        byte[] buffer = new byte[1024];
                        long bytesWritten = 0L;

                        while (!cancelled) {
                            int bytestoWrite = localInputStream1.read(buffer);
                            if (bytestoWrite == -1) {
                                break;
                            }
                            fis.write(buffer, 0, bytestoWrite);
                            bytesWritten += bytestoWrite;
                            Message.obtain(this.handler, 5, (int)(100L * bytesWritten / dataLen), currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();
                        }

                        if (!cancelled) {
                            String name = lastPathSegment(paramUri.getQueryParameter("name"));
                            if (name != null && (name.length() == 0 || ".".equals(name) || "..".equals(name))) {
                                throw new IOException("Invalid file name");
                            }
                            String uploadName = FileUtils.renameFileIfExist(BrowserFileHelper.getTempDir().getAbsolutePath(),
                                    name);

                            File uploadFile = new File(BrowserFileHelper.getTempDir(), uploadName);
                            if (recvFile.renameTo(uploadFile)) {
                                recvFile = uploadFile;
                            }

                            result = true;
                            cancelled = false;

                            SpreadManager.ShareTask shareTask = new SpreadManager.ShareTask(recvFile);
                            shareTask.name = uploadName;
                            Message.obtain(this.handler, 7, 100, currentTime, shareTask).sendToTarget();
                        } else {
                            Message.obtain(this.handler, 8, 100, currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();
                            result = false;
                        }
                    }
                } else {
                    Message.obtain(this.handler, 8, 100, currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();
                }
            } catch (Exception te) {
                Message.obtain(this.handler, 8, 0, currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();
            } finally {
                closeQuietly(fis);
                closeQuietly(localInputStream1);
            }
            try {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("ret", result);
                localJSONObject.put("timestamp", System.currentTimeMillis());
                entity = new StringEntity(localJSONObject.toString(), "UTF-8");
                ((StringEntity)entity).setContentEncoding("UTF-8");
                paramHttpResponse.setEntity((HttpEntity)entity);
            } catch (Exception localException2) {
            }
        }
    }

    void sendFile(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, String paramString,
                  boolean isGet) {
        File file = new File(paramString);

        BufferedInputStream openedStream = null;
        try {
            BufferedInputStream localBufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            openedStream = localBufferedInputStream;
            if (file.exists()) {
                long len = file.length();
                long contentLen = len;
                long offset = 0L;
                long size;
                Header localHeader = paramHttpRequest.getFirstHeader("Range");
                String rangeValue;
                if (localHeader != null) {
                    rangeValue = localHeader.getValue();
                } else {
                    rangeValue = null;
                }
                if ((rangeValue != null) && (rangeValue.trim().length() > 0) && (!"null".equals(rangeValue))) {
                    paramHttpResponse.setStatusCode(206);
                    rangeValue = rangeValue.replaceAll("bytes=", "");
                    if (rangeValue.startsWith("-")) {
                        rangeValue = rangeValue.substring(rangeValue.indexOf("-") + 1,
                                rangeValue.length());
                        offset = len - Long.parseLong(rangeValue);
                        size = Long.parseLong(rangeValue);
                    } else if (rangeValue.endsWith("-")) {
                        offset = Long.parseLong(rangeValue.substring(0, rangeValue.indexOf("-")));
                        size = len - offset;
                    } else {
                        try {
                            String rangeStart = rangeValue.substring(0, rangeValue.indexOf("-"));
                            String rangeEnd = rangeValue.substring(rangeValue.indexOf("-") + 1,
                                    rangeValue.length());
                            offset = Long.parseLong(rangeStart);
                            size = Long.parseLong(rangeEnd) - offset + 1L;
                        } catch (Exception localException1) {
                            size = contentLen;
                        }
                    }
                } else {
                    offset = 0L;
                    size = contentLen;
                }
                String range = new StringBuffer("bytes ").append(Long.valueOf(offset).toString())
                        .append("-").append(Long.valueOf(offset + size - 1L).toString()).append("/")
                        .append(Long.valueOf(len).toString()).toString();

                paramHttpResponse.setHeader("Accept-Ranges", "bytes");
                if (localHeader != null) {
                    paramHttpResponse.setHeader("Content-Range", range);
                    try {
                        localBufferedInputStream.skip(offset);
                    } catch (IOException localIOException2) {
                    }
                }
                String fileName = file.getName();
                String lastModify = formatLastModified(file);

                paramHttpResponse.addHeader("Content-Type", SpreadManager.getMimeType(fileName));
                paramHttpResponse.addHeader("Last-Modified", lastModify);
                try {
                    fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                }
                paramHttpResponse.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
                if ((size >= 0L) && (size <= len)) {
                    boolean notModified = true;
                    localHeader = paramHttpRequest.getFirstHeader("If-Modified-Since");
                    if ((localHeader != null) && (lastModify != null) && (lastModify.equals(localHeader.getValue()))) {
                        notModified = false;
                        paramHttpResponse.setStatusCode(304);
                    }
                    if ((isGet) && (notModified)) {
                        paramHttpResponse.setEntity(new InputStreamEntity(localBufferedInputStream, size));
                    } else {
                        closeQuietly(localBufferedInputStream);
                        paramHttpResponse.setHeader("Content-Length", String.valueOf(size));
                    }
                } else {
                    paramHttpResponse.setStatusCode(416);
                    closeQuietly(localBufferedInputStream);
                }
            } else {
                closeQuietly(localBufferedInputStream);
                paramHttpResponse.setStatusCode(404);
                Message.obtain(this.handler, 12, this.currentItem).sendToTarget();
            }
        } catch (FileNotFoundException localFileNotFoundException) {
            closeQuietly(openedStream);
            paramHttpResponse.setStatusCode(404);

            this.handler.obtainMessage(12, file.getName()).sendToTarget();
        }
    }

    void sendInit(HttpResponse paramHttpResponse)
    {
        try {
            JSONObject localJSONObject1 = new JSONObject();
            JSONObject localJSONObject2 = new JSONObject();
            localJSONObject2.put("ver", 100);
            localJSONObject1.put("ret", true);
            localJSONObject1.put("timestamp", System.currentTimeMillis());
            localJSONObject1.put("data", localJSONObject2);
            paramHttpResponse.setStatusCode(200);
            StringEntity localStringEntity = new StringEntity(localJSONObject1.toString(), "UTF-8");
            localStringEntity.setContentEncoding("UTF-8");
            paramHttpResponse.setEntity(localStringEntity);
            this.pendingAction = -1;
            Message.obtain(this.handler, 2, Byte.valueOf((byte)1)).sendToTarget();
        } catch (Exception localException) {
            Message.obtain(this.handler, 3, Byte.valueOf((byte)1)).sendToTarget();
        }
    }

    void sendCheck(HttpResponse paramHttpResponse, Uri paramUri)
    {
        String fileName = buildFileName(paramUri);
        File tempFile = new File(BrowserFileHelper.getTempDir(), fileName);
        long length = 0L;
        try {
            if (tempFile.exists()) {
                length = tempFile.length();
            }
            JSONObject retJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            dataJson.put("start", length);
            retJson.put("ret", true);
            retJson.put("timestamp", System.currentTimeMillis());
            retJson.put("data", dataJson);
            paramHttpResponse.setStatusCode(200);
            StringEntity entity = new StringEntity(retJson.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            paramHttpResponse.setEntity(entity);
        } catch (Exception e) {
        }
    }

    void sendDisconnect(HttpResponse paramHttpResponse, String paramString)
            throws UnsupportedEncodingException
    {
        try {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("channel", "notify/disconnect");
            localJSONObject.put("msg", paramString);
            StringEntity localStringEntity = new StringEntity(localJSONObject.toString(), "UTF-8");
            localStringEntity.setContentEncoding("UTF-8");
            paramHttpResponse.setEntity(localStringEntity);
        } catch (JSONException localJSONException) {
        }
    }

    @Override
    public void onPause()
    {
        this.cancelled = true;
    }

    void receiveUrl(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, Uri paramUri)
    {
        String type = paramUri.getQueryParameter("type");
        String text = null;
        if ((type.equals("url")) && ((paramHttpRequest instanceof HttpEntityEnclosingRequest))) {
            HttpEntity localHttpEntity = ((HttpEntityEnclosingRequest)paramHttpRequest).getEntity();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            try {
                InputStream content = localHttpEntity.getContent();
                for (int i = content.read(); i != -1; i = content.read()) {
                    localByteArrayOutputStream.write(i);
                }
            } catch (IllegalStateException | IOException e) {
            }
            text = localByteArrayOutputStream.toString();
        }
        if (text != null) {
            Message.obtain(this.handler, 16, text).sendToTarget();
        }
    }

    void sendFileInfo(HttpResponse paramHttpResponse)
    {
        try {
            File file = this.currentItem.file;
            JSONObject retJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            dataJson.put("name", file.getName());
            dataJson.put("len", file.length());
            dataJson.put("type", SpreadManager.getMimeType(file.getName()));
            dataJson.put("url", "http://" + this.config.host + ":" + this.config.port + file.getAbsolutePath());
            retJson.put("channel", "transfer/file");
            retJson.put("msg", dataJson);
            StringEntity entity = new StringEntity(retJson.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            paramHttpResponse.setHeader("Content-Type", "application/json; charset=UTF-8");
            paramHttpResponse.setEntity(entity);
        } catch (Exception e) {
            Message.obtain(this.handler, 12, this.currentItem).sendToTarget();
        }
    }

    void finishSession(HttpResponse paramHttpResponse, String paramString)
            throws UnsupportedEncodingException
    {
        onPause();
        onStart();
        try {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("ret", "true");
            localJSONObject.put("timestamp", System.currentTimeMillis());
            StringEntity localStringEntity = new StringEntity(localJSONObject.toString(), "utf-8");
            localStringEntity.setContentEncoding("UTF-8");
            paramHttpResponse.setEntity(localStringEntity);
        } catch (JSONException localJSONException) {
        }
    }

    @Override
    public void onComplete()
    {
        if ((this.listener != null) && (this.waitingCount > 0)) {
            this.currentItem = null;
            synchronized (lock) {
                this.pendingAction = this.modeClose;
                lock.notifyAll();
            }
        } else {
            Message.obtain(this.handler, 13, Boolean.valueOf(false)).sendToTarget();
        }
    }

    void sendUrlInfo(HttpResponse paramHttpResponse)
    {
        try {
            JSONObject localJSONObject1 = new JSONObject();
            JSONObject localJSONObject2 = new JSONObject();
            JSONObject localJSONObject3 = new JSONObject();
            localJSONObject2.put("data", this.currentItem.url);
            localJSONObject2.put("type", "url");
            localJSONObject1.put("channel", "transfer/data");
            localJSONObject1.put("msg", localJSONObject2);
            localJSONObject3.put("title", this.currentItem.name);
            localJSONObject3.put("snapshot", "http://" + this.config.host + ":" + this.config.port + this.currentItem.mimeType);
            localJSONObject2.put("extra", localJSONObject3);
            StringEntity localStringEntity = new StringEntity(localJSONObject1.toString(), "UTF-8");
            localStringEntity.setContentEncoding("UTF-8");
            paramHttpResponse.setHeader("Content-Type", "application/json; charset=UTF-8");
            paramHttpResponse.setEntity(localStringEntity);
            return;
        } catch (Exception localException) {
        }
    }

    public void release()
    {
        if (this.server != null) {
            onPause();
            onStart();
            this.server.stop();
            this.server = null;
            this.listener = null;
            this.currentItem = null;
            this.waitingCount = 0;
        }
    }

    void scheduleIdleCheck()
    {
        this.handler.removeCallbacks(this.idleTask);
        this.handler.postDelayed(this.idleTask, 4000L);
    }

    public void requestStop()
    {
        if (this.listener != null) {
            synchronized (lock) {
                this.pendingAction = this.modeStop;
                lock.notifyAll();
            }
        }
    }

    public boolean isConnected()
    {
        return this.waitingCount > 0;
    }
}
