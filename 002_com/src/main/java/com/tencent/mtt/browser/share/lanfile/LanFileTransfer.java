/*
 * Runs a local HTTP server through which a peer on the same network pairs with this device,
 * long-polls for items to share, downloads the shared file with byte ranges, and uploads files or
 * URLs back. Requests arrive on server threads in the listener's handle method. Requests carrying
 * the config's uuid drive the session (/init, /check, /comet, /disconnect, /upload, /send).
 * Requests without a uuid are served only when sessionToken equals the client token saved at
 * /init. A /comet request blocks on the shared lock until onItemAdded, onComplete or requestStop
 * sets pendingAction and calls notifyAll, and its reply is chosen from that value. Results and
 * progress go to the caller as Handler messages, and no request is served until setConfig has
 * created and started the server.
 */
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

    /**
     * Posted by scheduleIdleCheck 4 seconds after a long-poll reply or failure; if by then no
     * /comet request is parked on the lock, it sends message 13 with false.
     */
    private class IdleTimeoutTask implements Runnable
    {

        @Override
        public void run()
        {
            if (waitingCount <= 0)
                Message.obtain(handler, 13, Boolean.valueOf(false)).sendToTarget();
        }

    }

    /**
     * Set by onPause. The upload copy loop checks it before every 1024-byte read, so setting it
     * stops an upload between chunks and reports message 8 instead of 7.
     */
    private volatile boolean cancelled = false;

    private LocalHttpServer server;

    private HttpServerListener listener;

    /**
     * Item offered to the peer. isSharedItem lets sendFile serve only its file or the path held in
     * its mimeType field, and sendFileInfo and sendUrlInfo read it once a long poll wakes.
     */
    public SpreadManager.ShareTask currentItem = null;
    /**
     * These final fields have constant initializers, so they are compile-time constants and can
     * serve as case labels in the /comet switch.
     */
    public final int modeFile = 0;
    public final int modeUrl = 1;

    public final int modeClose = 2;
    public final int modeStop = 3;

    /**
     * -1 means no action. Each writer sets it under the lock before notifyAll, and sendInit resets
     * it to -1. A poll woken while it is -1 matches no case and gets no body.
     */
    public int pendingAction = -1;

    /**
     * Static, so every instance shares one monitor: /comet handlers wait on it, and each notify
     * method wakes all waiters at once.
     */
    static final byte[] lock = new byte[0];

    /**
     * Number of /comet requests parked in lock.wait(). It decides whether onItemAdded and
     * onComplete wake a poll or fall back to handler messages, and isConnected reports it.
     */
    volatile int waitingCount = 0;

    private IdleTimeoutTask idleTask;
    Handler handler;
    /**
     * Address passed to onClientConnected, overwritten on each connection; /init copies it into
     * config.clientToken, and uuid-less requests are accepted only while the two are equal.
     */
    public String sessionToken = null;

    TransferConfig config;

    public LanFileTransfer(Handler handler)
    {
        this.handler = handler;
        idleTask = new IdleTimeoutTask();
    }

    /**
     * Builds the partial-upload file name "(" + len + time + ")" + last segment of name. For
     * len=2048, time=77, name=docs/a.txt it gives "(204877)a.txt". A missing parameter is appended
     * as the text "null". sendCheck and receiveUpload both call this, so a resumed upload with the
     * same parameters finds the same temporary file.
     */
    private String buildFileName(Uri uri)
    {
        String name = uri.getQueryParameter("name");
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(uri.getQueryParameter("len"));
        builder.append(uri.getQueryParameter("time"));
        builder.append(")");
        String prefix = builder.toString();
        return prefix + lastPathSegment(name);
    }

    /**
     * File.getName drops directory parts, so "a/b/c.txt" becomes "c.txt"; null stays null.
     */
    private static String lastPathSegment(String name)
    {
        return name == null ? null : new File(name).getName();
    }

    /**
     * sendFile compares this string with If-Modified-Since by exact text, so both sides must use
     * this same pattern: GMT, US locale, and an unpadded day of month.
     */
    private String formatLastModified(File file) {
        long l = file.lastModified();
        Calendar tcal = Calendar.getInstance();
        tcal.setTimeInMillis(l);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(tcal.getTime());
    }

    /**
     * Accepts null and ignores an IOException from close, so it can be called in cleanup paths.
     */
    private void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onStart()
    {
    }

    /**
     * If a listener exists and a poll is parked, the task is stored and the poll is woken with
     * modeFile when the task's file exists, or with modeUrl when only a url is set. A task with
     * neither sends message 12 without the task. Otherwise the idle timer restarts and message 12
     * carries the task.
     */
    @Override
    public void onItemAdded(SpreadManager.ShareTask task)
    {
        if ((this.listener != null) && (this.waitingCount > 0) && (task != null)) {
            this.currentItem = task;
            if ((this.currentItem.file != null) && (this.currentItem.file.exists())) {
                // pendingAction is written while holding the lock. A woken handler must reacquire
                // the lock to return from wait, so it sees the new value.
                synchronized (lock) {
                    this.pendingAction = this.modeFile;
                    lock.notifyAll();
                }
            } else if (task.url != null) {
                synchronized (lock) {
                    this.pendingAction = this.modeUrl;
                    lock.notifyAll();
                }
            } else {
                Message.obtain(this.handler, 12).sendToTarget();
            }
        } else {
            scheduleIdleCheck();
            Message.obtain(this.handler, 12, task).sendToTarget();
        }
    }

    /**
     * The config is replaced on every call. The listener and server are created, and the server
     * started on config.port, only when no listener exists: on the first call or after release.
     */
    public void setConfig(TransferConfig config)
    {
        this.config = config;
        if (this.listener == null) {
            this.listener = new HttpServerListener() {
                @Override
                public void onClientConnected(String clientAddress)
                {
                    LanFileTransfer.this.sessionToken = clientAddress;
                }

                @Override
                public void onRequestFailed(HttpContext context)
                {
                    // Only the long-poll connection, marked "1001" by /comet, reacts here. It
                    // cancels any pending 11/15 message, reports message 12 with the current item
                    // and restarts the idle timer. Failed downloads are ignored.
                    if ("1001".equals(context.getAttribute("con_id"))) {
                        LanFileTransfer.this.handler.removeMessages(11);
                        LanFileTransfer.this.handler.removeMessages(15);
                        Message.obtain(LanFileTransfer.this.handler, 12, LanFileTransfer.this.currentItem).sendToTarget();
                        LanFileTransfer.this.scheduleIdleCheck();
                    }
                }

                @Override
                public void onRequestHandled(HttpContext context)
                {
                    // After a long-poll reply has been sent, message 11 (file item) or 15 (url
                    // item) follows 200 ms later with the current item. The idle timer also
                    // restarts, so a peer that does not poll again within 4 seconds triggers
                    // message 13.
                    if ("1001".equals(context.getAttribute("con_id"))) {
                        if (LanFileTransfer.this.currentItem != null) {
                            if (LanFileTransfer.this.currentItem.file != null) {
                                Message message = LanFileTransfer.this.handler.obtainMessage(11, LanFileTransfer.this.currentItem);
                                LanFileTransfer.this.handler.sendMessageDelayed(message, 200L);
                            } else if (LanFileTransfer.this.currentItem.url != null) {
                                Message message = LanFileTransfer.this.handler.obtainMessage(15, LanFileTransfer.this.currentItem);
                                LanFileTransfer.this.handler.sendMessageDelayed(message, 200L);
                            }
                        }
                        LanFileTransfer.this.scheduleIdleCheck();
                    }
                }

                // Every response gets the CORS origin and max-age headers first. Then one of three
                // branches runs: no uuid (or no configured uuid) is checked by token; a matching
                // uuid runs session commands; any other uuid gets an empty response, except
                // /comet, which is told to disconnect.
                public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
                    Uri uri = Uri.parse(request.getRequestLine().getUri());
                    String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
                    String path = uri.getPath();
                    String requestUuid = uri.getQueryParameter("uuid");
                    response.addHeader("Access-Control-Allow-Origin", "*");
                    response.addHeader("Access-Control-Max-Age", "1800");
                    String clientToken = LanFileTransfer.this.config.clientToken;
                    String errorMsg;
                    Header requestHeader;
                    // Taken when the request lacks uuid or config.uuid is null. Such a request is
                    // served only if sessionToken equals the clientToken saved at /init. Before
                    // any /init, clientToken is null, so equals fails and the answer is 401.
                    if ((requestUuid == null) || (LanFileTransfer.this.config.uuid == null)) {
                        if ((LanFileTransfer.this.sessionToken != null) && (LanFileTransfer.this.sessionToken.equals(clientToken)) && (path != null)) {
                            if (method.equals("OPTIONS"))
                            {
                                // Preflight for /upload returns a fixed method list; any other
                                // path echoes the requested methods and headers back.
                                if ("/upload".equals(path)) {
                                    response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                                    response.setStatusCode(200);
                                } else {
                                    requestHeader = request.getFirstHeader("Access-Control-Request-Methods");
                                    if (requestHeader != null) {
                                        response.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                    }
                                    requestHeader = request.getFirstHeader("Access-Control-Request-Headers");
                                    if (requestHeader != null) {
                                        response.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                    }
                                    response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                    response.setStatusCode(200);
                                }
                            } else if (method.equals("HEAD")) {
                                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                // HEAD goes through the same range and header logic as GET, but
                                // sendFile is told not to attach a body, so only Content-Length is
                                // set.
                                LanFileTransfer.this.sendFile(request, response, path, false);
                            } else if (method.equals("GET")) {
                                // Marked "1002" so the handled and failed callbacks, which act
                                // only on "1001", ignore finished downloads.
                                context.setAttribute("con_id", "1002");
                                requestHeader = request.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = request.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                LanFileTransfer.this.sendFile(request, response, path, true);
                            } else {
                                response.setStatusCode(501);
                            }
                        }
                        else {
                            response.setStatusCode(401);
                        }
                    }
                    else if (LanFileTransfer.this.config.uuid.equals(requestUuid)) {
                        if (method.equals("GET"))
                        {
                            // /init succeeds only when minver is at most 100. A missing or
                            // non-numeric minver makes Integer.parseInt throw
                            // NumberFormatException out of handle. With minver above 100 the
                            // request falls through to the final else and is handled as a download
                            // of the path /init.
                            if (("/init".equals(path)) && (100 >= Integer.parseInt(uri.getQueryParameter("minver"))))
                            {
                                // Binds the session: the token saved now is the sessionToken of
                                // the client that sent /init, and uuid-less downloads are later
                                // checked against it.
                                LanFileTransfer.this.config.clientToken = LanFileTransfer.this.sessionToken;
                                LanFileTransfer.this.sendInit(response);

                            } else if ("/check".equals(path)) {
                                LanFileTransfer.this.sendCheck(response, uri);
                            } else if ("/comet".equals(path)) {
                                // Marks this connection as the long poll, so onRequestHandled and
                                // onRequestFailed act on its completion.
                                context.setAttribute("con_id", "1001");
                                // Long poll: block until an action is posted, then answer with it
                                synchronized (LanFileTransfer.lock) {
                                    // The increment and the wait sit in one synchronized block,
                                    // and wait releases the lock only once it starts waiting. So a
                                    // notifier that sees waitingCount above 0 cannot call
                                    // notifyAll before this thread is waiting.
                                    LanFileTransfer.this.waitingCount += 1;
                                    try {
                                        // No timeout: the request stays open until notifyAll from
                                        // onItemAdded, onComplete or requestStop, or until the
                                        // thread is interrupted.
                                        LanFileTransfer.lock.wait();
                                    } catch (InterruptedException e) {
                                        // On interrupt, the peer gets a disconnect notice carrying
                                        // the exception text, and the handler gets message 13 with
                                        // false.
                                        errorMsg = e.toString();
                                        LanFileTransfer.this.sendDisconnect(response, errorMsg);
                                        Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(false)).sendToTarget();
                                        return;
                                    }
                                    finally {

                                        // Runs on both the woken and the interrupted path. The
                                        // guard keeps the count from going below 0 after release
                                        // has reset it to 0.
                                        if (LanFileTransfer.this.waitingCount > 0) {
                                            LanFileTransfer.this.waitingCount -= 1;
                                        }
                                    }
                                }

                                // Read after leaving the lock. Every poll woken by one notifyAll
                                // reads the same value and sends the same reply.
                                switch (LanFileTransfer.this.pendingAction) {
                                    case modeFile:
                                        LanFileTransfer.this.sendFileInfo(response);
                                        break;
                                    case modeUrl:
                                        LanFileTransfer.this.sendUrlInfo(response);
                                        break;
                                    case modeClose:
                                        LanFileTransfer.this.sendDisconnect(response, "0");
                                        // modeClose ends the session with message 13 and true;
                                        // modeStop instead sends message 14 with byte 1.
                                        Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(true)).sendToTarget();
                                        break;
                                    case modeStop:
                                        LanFileTransfer.this.sendDisconnect(response, "0");
                                        Message.obtain(LanFileTransfer.this.handler, 14, Byte.valueOf((byte)1)).sendToTarget();
                                        break;
                                }

                            }
                            else if ("/disconnect".equals(path))
                            {
                                // finishSession calls onPause, which sets cancelled, so an upload
                                // still copying stops before its next chunk.
                                LanFileTransfer.this.finishSession(response, "0");
                                Message.obtain(LanFileTransfer.this.handler, 13, Boolean.valueOf(true)).sendToTarget();
                            } else {
                                // Any other GET with the right uuid is a file download, limited by
                                // isSharedItem to the current item's file or snapshot.
                                requestHeader = request.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = request.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                LanFileTransfer.this.sendFile(request, response, path, true);
                            }
                        } else if (method.equals("POST")) {
                            // The status is 200 whatever the outcome; an upload's success is only
                            // in its JSON "ret". POST paths other than /upload and /send get 200
                            // with no body.
                            if ("/upload".equals(uri.getPath())) {
                                LanFileTransfer.this.receiveUpload(request, response, uri);
                            } else if ("/send".equals(path)) {
                                LanFileTransfer.this.receiveUrl(request, response, uri);
                            }
                            response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                            response.setStatusCode(200);
                        } else if (method.equals("OPTIONS")) {
                            if ("/upload".equals(path)) {
                                response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                                response.setStatusCode(200);
                            } else {
                                requestHeader = request.getFirstHeader("Access-Control-Request-Methods");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Methods", requestHeader.getValue());
                                }
                                requestHeader = request.getFirstHeader("Access-Control-Request-Headers");
                                if (requestHeader != null) {
                                    response.addHeader("Access-Control-Allow-Headers", requestHeader.getValue());
                                }
                                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                                response.setStatusCode(200);
                            }
                        } else {
                            response.setStatusCode(501);
                            return;
                        }
                    }
                    else {
                        // A poll carrying a stale or foreign uuid is answered at once with a
                        // disconnect notice instead of being held.
                        if ("/comet".equals(path)) {
                            LanFileTransfer.this.sendDisconnect(response, "0");
                        }

                    }
                }
            };
            // The server is built only here, bound to this listener, and is stopped only by
            // release.
            this.server = new LocalHttpServer(this.listener);
            this.server.start(this.config.port);
        }
    }

    /**
     * Writes the POST body into the temporary file named by buildFileName, starting at byte
     * "start", then renames it to the sent name. A resuming client first asks /check how many
     * bytes are stored and sends that as start. Message 4 marks the start, 5 carries percent
     * progress per chunk, 7 reports success with the final name, and 8 reports a cancel, skip or
     * error.
     */
    void receiveUpload(HttpRequest request, HttpResponse response, Uri uri)
    {
        boolean result = false;
        // Clearing the flag here means an onPause issued before this upload began does not stop
        // it.
        this.cancelled = false;
        Object entity;
        if ((request instanceof HttpEntityEnclosingRequest))
            entity = ((HttpEntityEnclosingRequest)request).getEntity();
        else
            entity = null;

        // Seconds since the epoch, sent as arg2 in every message of this upload.
        int currentTime = (int)(System.currentTimeMillis() / 1000L);

        if (entity != null) {
            long offset = 0;
            long needWrite = 0;
            long dataLen = 0L;
            String fileName = buildFileName(uri).trim();

            RandomAccessFile fis = null;
            InputStream input = null;

            // Data is written to a temporary name and renamed once complete
            File recvFile = new File(BrowserFileHelper.getTempDir(), fileName);
            try {
                // len is required: if it is missing or not numeric, parseLong throws, and the
                // catch sends message 8 with progress 0.
                dataLen = Long.parseLong(uri.getQueryParameter("len"));
                this.handler.obtainMessage(4, 0, currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();

                if (!recvFile.exists()) {
                    recvFile.createNewFile();
                }
                if (uri.getQueryParameter("start") != null) {
                    offset = Long.parseLong(uri.getQueryParameter("start"));
                }
                if (request.getFirstHeader("Content-Length") != null) {
                    needWrite = Long.parseLong(request.getFirstHeader("Content-Length").getValue());
                }

                // If offset is already at or past len, nothing is written and message 8 is sent
                // with 100. If Content-Length is missing or 0, no message is sent and ret stays
                // false.
                if (offset < dataLen) {
                    if (needWrite > 0) {
                        fis = new RandomAccessFile(recvFile, "rw");
                        try {
                            // A seek error is ignored, so writing then starts at byte 0; seeking
                            // past the end is allowed, and the file grows on write.
                            fis.seek(offset);
                        } catch (IOException e) {
                        }

                        input = ((HttpEntity) entity).getContent();
                        byte[] buffer = new byte[1024];
                        long bytesWritten = 0L;

                        while (!cancelled) {
                            int bytestoWrite = input.read(buffer);
                            if (bytestoWrite == -1) {
                                break;
                            }
                            fis.write(buffer, 0, bytestoWrite);
                            bytesWritten += bytestoWrite;
                            // Progress counts only bytes of this request against the whole length.
                            // Resuming at 1000 of 2000 and writing 500 reports 25, not 75.
                            Message.obtain(this.handler, 5, (int)(100L * bytesWritten / dataLen), currentTime, new SpreadManager.ShareTask(recvFile)).sendToTarget();
                        }

                        // Reaching end of stream without cancellation counts as complete, whatever
                        // offset plus bytesWritten adds up to.
                        if (!cancelled) {
                            String name = lastPathSegment(uri.getQueryParameter("name"));
                            // Names that reduce to empty, "." or ".." throw; the catch reports
                            // message 8 with 0, and the data stays under the temporary name.
                            if (name != null && (name.length() == 0 || ".".equals(name) || "..".equals(name))) {
                                throw new IOException("Invalid file name");
                            }
                            String uploadName = FileUtils.renameFileIfExist(BrowserFileHelper.getTempDir().getAbsolutePath(),
                                    name);

                            File uploadFile = new File(BrowserFileHelper.getTempDir(), uploadName);
                            // If renameTo fails, the data keeps its temporary name, but message 7
                            // still reports uploadName as the task's name.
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
                closeQuietly(input);
            }
            // The JSON reply is built after success and failure alike, with ret telling them
            // apart. A request with no entity skips this whole block and gets no body.
            try {
                JSONObject json = new JSONObject();
                json.put("ret", result);
                json.put("timestamp", System.currentTimeMillis());
                entity = new StringEntity(json.toString(), "UTF-8");
                ((StringEntity)entity).setContentEncoding("UTF-8");
                response.setEntity((HttpEntity)entity);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Serves the shared item at the given path, honouring a single Range header. For a 1000-byte
     * file: "bytes=-200" gives offset 800, size 200, "bytes 800-999/1000"; "bytes=100-" gives
     * offset 100, size 900; "bytes=100-199" gives size 100. When isGet is false, only headers and
     * Content-Length are set.
     */
    void sendFile(HttpRequest request, HttpResponse response, String path,
                  boolean isGet) {
        File file = new File(path);
        // Checked before any file access, so a path that is not the current item never reaches the
        // file system and gets 404.
        if (!isSharedItem(file)) {
            response.setStatusCode(404);
            return;
        }

        BufferedInputStream openedStream = null;
        try {
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
            openedStream = input;
            if (file.exists()) {
                long len = file.length();
                long contentLen = len;
                long offset = 0L;
                long size;
                Header header = request.getFirstHeader("Range");
                String rangeValue;
                if (header != null) {
                    rangeValue = header.getValue();
                } else {
                    rangeValue = null;
                }
                // An empty value, or the literal text "null", counts as no range and serves the
                // whole file with the default status.
                if ((rangeValue != null) && (rangeValue.trim().length() > 0) && (!"null".equals(rangeValue))) {
                    response.setStatusCode(206);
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
                        } catch (Exception e) {
                            // If the start or end fails to parse, size falls back to the full
                            // length, while any start already parsed stays as offset.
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

                response.setHeader("Accept-Ranges", "bytes");
                // Content-Range and the skip depend on the header being present, not on its value;
                // an empty Range value still gets a Content-Range starting at 0.
                if (header != null) {
                    response.setHeader("Content-Range", range);
                    try {
                        input.skip(offset);
                    } catch (IOException e) {
                    }
                }
                String fileName = file.getName();
                String lastModify = formatLastModified(file);

                response.addHeader("Content-Type", SpreadManager.getMimeType(fileName));
                response.addHeader("Last-Modified", lastModify);
                try {
                    // Reinterprets the UTF-8 bytes as ISO-8859-1 characters. A header written as
                    // Latin-1 then carries the name's original UTF-8 bytes.
                    fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                }
                response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
                // A size outside 0..len gets 416: "bytes=-1500" on a 1000-byte file gives size
                // 1500, and "bytes=1200-" gives size -200.
                if ((size >= 0L) && (size <= len)) {
                    // Starts true and turns false only on an exact If-Modified-Since match, which
                    // sets 304 and suppresses the body.
                    boolean notModified = true;
                    header = request.getFirstHeader("If-Modified-Since");
                    if ((header != null) && (lastModify != null) && (lastModify.equals(header.getValue()))) {
                        notModified = false;
                        response.setStatusCode(304);
                    }
                    if ((isGet) && (notModified)) {
                        // The entity takes over the open stream, already skipped to offset, and
                        // reads size bytes from it; the stream is not closed here.
                        response.setEntity(new InputStreamEntity(input, size));
                    } else {
                        closeQuietly(input);
                        response.setHeader("Content-Length", String.valueOf(size));
                    }
                } else {
                    response.setStatusCode(416);
                    closeQuietly(input);
                }
            } else {
                closeQuietly(input);
                response.setStatusCode(404);
                // Reports message 12 with the current item when the file is gone at this point.
                Message.obtain(this.handler, 12, this.currentItem).sendToTarget();
            }
        } catch (FileNotFoundException e) {
            closeQuietly(openedStream);
            response.setStatusCode(404);

            // Unlike the other message 12 sends, this one carries the file name as a String, not a
            // ShareTask.
            this.handler.obtainMessage(12, file.getName()).sendToTarget();
        }
    }

    /** Whether the file is the item being shared: its file, or the snapshot of a shared page. */
    private boolean isSharedItem(File file)
    {
        SpreadManager.ShareTask item = this.currentItem;
        try {
            String path = file.getCanonicalPath();
            return (item != null) && (((item.file != null) && path.equals(item.file.getCanonicalPath()))
                    || ((item.mimeType != null) && path.equals(new File(item.mimeType).getCanonicalPath())));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Answers /init with version 100 and clears pendingAction, so a poll woken before any new
     * action finds no action. Success sends message 2, and a JSON or encoding failure sends
     * message 3, each with byte 1.
     */
    void sendInit(HttpResponse response)
    {
        try {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("ver", 100);
            json.put("ret", true);
            json.put("timestamp", System.currentTimeMillis());
            json.put("data", data);
            response.setStatusCode(200);
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            response.setEntity(entity);
            this.pendingAction = -1;
            Message.obtain(this.handler, 2, Byte.valueOf((byte)1)).sendToTarget();
        } catch (Exception e) {
            Message.obtain(this.handler, 3, Byte.valueOf((byte)1)).sendToTarget();
        }
    }

    /**
     * Reports as "start" the size of the partial temporary file for these len, time and name
     * values, or 0 if none exists. The client then sends that as start in /upload. An exception
     * leaves the response without a body.
     */
    void sendCheck(HttpResponse response, Uri uri)
    {
        String fileName = buildFileName(uri);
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
            response.setStatusCode(200);
            StringEntity entity = new StringEntity(retJson.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            response.setEntity(entity);
        } catch (Exception e) {
        }
    }

    /**
     * Body is {"channel":"notify/disconnect","msg":message}; a JSON failure leaves the response
     * without a body.
     */
    void sendDisconnect(HttpResponse response, String message)
            throws UnsupportedEncodingException
    {
        try {
            JSONObject json = new JSONObject();
            json.put("channel", "notify/disconnect");
            json.put("msg", message);
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            response.setEntity(entity);
        } catch (JSONException e) {
        }
    }

    /**
     * Only raises the cancel flag; the upload loop polls it, and no connection is closed.
     */
    @Override
    public void onPause()
    {
        this.cancelled = true;
    }

    /**
     * Reads the whole body byte by byte when type is "url", and sends the text as message 16. A
     * missing type makes type.equals throw NullPointerException. A read error keeps the bytes read
     * so far, and toString decodes them with the platform default charset.
     */
    void receiveUrl(HttpRequest request, HttpResponse response, Uri uri)
    {
        String type = uri.getQueryParameter("type");
        String text = null;
        if ((type.equals("url")) && ((request instanceof HttpEntityEnclosingRequest))) {
            HttpEntity httpEntity = ((HttpEntityEnclosingRequest)request).getEntity();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                InputStream content = httpEntity.getContent();
                for (int i = content.read(); i != -1; i = content.read()) {
                    output.write(i);
                }
            } catch (IllegalStateException | IOException e) {
            }
            text = output.toString();
        }
        if (text != null) {
            Message.obtain(this.handler, 16, text).sendToTarget();
        }
    }

    void sendFileInfo(HttpResponse response)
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
            response.setHeader("Content-Type", "application/json; charset=UTF-8");
            response.setEntity(entity);
        } catch (Exception e) {
            Message.obtain(this.handler, 12, this.currentItem).sendToTarget();
        }
    }

    /**
     * onPause stops any upload in progress; onStart is empty. The reply's ret is the string
     * "true", not a boolean.
     */
    void finishSession(HttpResponse response, String message)
            throws UnsupportedEncodingException
    {
        onPause();
        onStart();
        try {
            JSONObject json = new JSONObject();
            json.put("ret", "true");
            json.put("timestamp", System.currentTimeMillis());
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            entity.setContentEncoding("UTF-8");
            response.setEntity(entity);
        } catch (JSONException e) {
        }
    }

    /**
     * With a poll parked, the item is cleared first, so later downloads fail isSharedItem, and the
     * poll is woken with modeClose. Otherwise message 13 with false is sent at once.
     */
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

    /**
     * Sends the current url on channel "transfer/data". The snapshot link uses the item's mimeType
     * as a path, the same path isSharedItem accepts. Any exception, including a null current item,
     * leaves the response without a body.
     */
    void sendUrlInfo(HttpResponse response)
    {
        try {
            JSONObject json = new JSONObject();
            JSONObject message = new JSONObject();
            JSONObject extra = new JSONObject();
            message.put("data", this.currentItem.url);
            message.put("type", "url");
            json.put("channel", "transfer/data");
            json.put("msg", message);
            extra.put("title", this.currentItem.name);
            extra.put("snapshot", "http://" + this.config.host + ":" + this.config.port + this.currentItem.mimeType);
            message.put("extra", extra);
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            response.setHeader("Content-Type", "application/json; charset=UTF-8");
            response.setEntity(entity);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a server exists. Clearing the listener lets the next setConfig start a
     * new server. Zeroing waitingCount makes isConnected false at once, and the finally guard in
     * /comet keeps later decrements from going negative.
     */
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
        // Removing before posting restarts the 4-second timer, so repeated calls leave one pending
        // check.
        this.handler.removeCallbacks(this.idleTask);
        this.handler.postDelayed(this.idleTask, 4000L);
    }

    /**
     * Wakes every parked poll with modeStop, provided the server's listener exists; there is no
     * check on waitingCount.
     */
    public void requestStop()
    {
        if (this.listener != null) {
            synchronized (lock) {
                this.pendingAction = this.modeStop;
                lock.notifyAll();
            }
        }
    }

    /**
     * True while at least one /comet request is parked on the lock.
     */
    public boolean isConnected()
    {
        return this.waitingCount > 0;
    }
}
