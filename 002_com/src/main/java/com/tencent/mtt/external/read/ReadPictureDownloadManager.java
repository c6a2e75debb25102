package com.tencent.mtt.external.read;

import MTT.STFlowData;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.imagecache.ImageCache;
import com.tencent.mtt.base.stat.PageStatInfo;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.Insets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadPictureDownloadManager implements TaskListener {
    /**
     * Created lazily by getInstance and cleared when the worker loop quits, so a later getInstance
     * builds a fresh manager and thread.
     */
    public static ReadPictureDownloadManager instance = null;
    private final String tag = "ReadPictureDownloadManager";
    /**
     * Message codes dispatched by the handler built in the constructor.
     */
    private final byte MSG_FLUSH_PENDING = 0;
    private final byte MSG_STOP_ALL = 1;
    private final byte MSG_REQUEST = 2;
    private final byte MSG_FAILED = 3;
    private final byte MSG_SUCCESS = 4;
    private final byte MSG_CLEAR_CALLBACKS = 6;
    private final byte MSG_CANCEL = 7;
    private final byte MSG_QUIT = 8;
    private final byte MSG_PREFETCH_LIST = 9;
    private final byte MSG_CALLBACK = 10;
    private final byte MSG_PRELOAD_LIST = 11;
    private final byte MSG_SUCCESS_LIGHT = 12;
    private final byte MSG_FAILED_LIGHT = 13;
    private final byte MSG_PROGRESS = 14;
    /**
     * Observers of the queued path; unlike per-URL callbacks they are not removed when a download
     * ends.
     */
    private ArrayList<ReadPictureCallback> listeners;
    /**
     * Callbacks waiting on each URL; the entry is removed once that download succeeds or fails, so
     * a callback hears one outcome per request, and addCallback keeps each list free of nulls and
     * duplicates.
     */
    public Map<String, ArrayList<ReadPictureCallback>> callbacksByUrl = null;
    /**
     * When set, failed URLs are reported with ReadUrlHelper.stripImageParams applied.
     */
    private boolean useEncodedUrl = false;
    public Map<String, HttpFetchTask> downloadingTasks = null;
    /**
     * Subset of downloadingTasks started without a callback; cancelSilentDownloads stops only
     * these.
     */
    public Map<String, HttpFetchTask> silentTasks = null;
    /**
     * The browser's shared image cache; callback-path results are stored here, and prefetchList
     * checks it before downloading.
     */
    private ImageCache fileCache;
    private Handler handler = null;
    /**
     * Every queued URL not yet finished, prefix kept, including those already running; a freed
     * slot goes to the first entry here that is not in activeUrls.
     */
    private ArrayList<String> pendingUrls;
    /**
     * Queued URLs currently downloading, in the same prefixed form; addPendingUrl only starts a
     * URL while fewer than eight are listed.
     */
    private ArrayList<String> activeUrls;
    /**
     * The lightAppId each URL in pendingUrls was queued with.
     */
    private Map<String, Integer> pendingAppIds;
    /**
     * Owns the looper every message runs on; once it stops, the posting methods do nothing.
     */
    HandlerThread workerThread = null;
    /**
     * While true, a finished queued slot starts nothing new and listeners are not notified.
     */
    private boolean suspended = false;
    /**
     * resetDownloads acts only while this is false.
     */
    public boolean initialized = false;

    /**
     * Implemented by per-URL callbacks and listeners: progress during a download,
     * onDownloadFinished on failure, and onDownloadBytes on success with the requester type and
     * app id, which is -1 on the callback path.
     */
    public interface ReadPictureCallback {
        public void onDownloadProgress(String url, int progress_percentage);

        public void onDownloadFinished(String url);

        /**
         * appNum receives the requester type, that is, the priority of the task that produced the
         * result.
         */
        public void onDownloadBytes(String url, int appNum, int lightAppId);
    }

    /**
     * Creates the empty maps and lists, then starts the worker thread before building the handler
     * on its looper, because the handler needs that looper; every message then runs on that thread
     * in posting order.
     */
    private ReadPictureDownloadManager() {
        callbacksByUrl = new HashMap<String, ArrayList<ReadPictureCallback>>();
        listeners = new ArrayList();
        downloadingTasks = new HashMap();
        silentTasks = new HashMap();
        pendingUrls = new ArrayList<String>();
        activeUrls = new ArrayList<String>();
        pendingAppIds = new HashMap<String, Integer>();
        fileCache = BrowserEngine.getInstance().getImageCache();
        workerThread = new HandlerThread("ReadPictureDownloadManager");
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLUSH_PENDING:
                        cancelSilentDownloads();
                        break;
                    case MSG_STOP_ALL:
                        stopAllDownloads();
                        break;
                    case MSG_REQUEST: {
                        Bundle b = msg.getData();
                        ReadPictureCallback callback = (ReadPictureCallback) msg.obj;
                        String s1 = b.getString("url");
                        String s3 = b.getString("referUrl");
                        boolean isUsingQProxy = b.getBoolean("isUsingQProxy");
                        boolean needHttpHeader = b.getBoolean("needHttpHeader", false);
                        String s4 = b.getString("httpReferHeader");
                        // Callback requests always run at priority 1 with lightAppId -1, so the
                        // task gets no attachment and its result takes the MSG_SUCCESS or
                        // MSG_FAILED path; a missing httpReferHeader reads as null and adds no
                        // Referer.
                        startDownloadWithReferer(s1, callback, s3, isUsingQProxy, -1, needHttpHeader, s4);
                        break;
                    }
                    case MSG_FAILED: {
                        onDownloadFailed((String) msg.obj);
                        break;
                    }
                    case MSG_SUCCESS: {
                        Bundle bfail = msg.getData();
                        // requesterType is the priority of the finished task, which is 1 on this
                        // path.
                        onDownloadSuccess(bfail.getString("url"), (byte[]) msg.obj, bfail.getInt("requesterType"));
                        break;
                    }
                    case MSG_CLEAR_CALLBACKS: {
                        callbacksByUrl.clear();
                        break;
                    }
                    case MSG_CANCEL: {
                        cancelDownload((String) msg.obj);
                        break;
                    }
                    case MSG_QUIT:
                        // Quitting the looper ends the thread, so isAlive turns false and later
                        // posts are skipped; clearing instance lets getInstance build a new
                        // manager.
                        if (workerThread.getLooper() != null) {
                            workerThread.getLooper().quit();
                        }
                        instance = null;
                        break;
                    case MSG_PREFETCH_LIST:
                        prefetchList((List) msg.obj);
                        break;
                    case MSG_CALLBACK: {
                        Bundle b2 = msg.getData();
                        String url = b2.getString("url");
                        removeCallback(url, (ReadPictureCallback) msg.obj);
                        break;
                    }
                    case MSG_PRELOAD_LIST: {
                        preloadUrls((List) msg.obj, msg.arg1);
                        break;
                    }
                    case MSG_SUCCESS_LIGHT: {
                        Bundle bsucc = msg.getData();
                        // A lightAppId missing from the bundle reads as 0, because Bundle.getInt
                        // defaults to 0.
                        onDownloadSuccessLight(bsucc.getString("url"), (byte[]) msg.obj, bsucc.getInt("requesterType"), bsucc.getInt("lightAppId"));
                        break;
                    }
                    case MSG_FAILED_LIGHT: {
                        Bundle bundle = msg.getData();
                        onLightAppDownloadDone(bundle);
                        break;
                    }
                    case MSG_PROGRESS: {
                        final String url_failed = (String) msg.obj;
                        int percentage = msg.arg1;
                        // Progress leaves the callbacks registered, unlike success and failure.
                        onDownloadProgress(url_failed, percentage);
                    }
                }
            }
        };
    }

    /**
     * Starts a priority-1 fetch with no referer, proxy or extra headers; prefetchList passes a
     * null callback, so the task is tracked as silent.
     */
    private void enqueueDownload(String url, ReadPictureCallback callback, int lightAppId) {
        startDownloadWithReferer(url, callback, null, false, lightAppId, false, null);
    }

    /**
     * Registers the callback, then either joins an existing download of the same URL or creates,
     * configures and runs a new task. The priority set on the task later picks the completion
     * path: 2 or 3 mean the queued path, any other value the callback path.
     */
    private void startDownload(String url, ReadPictureCallback callback, int priority, String referUrl, boolean isUsingQProxy, int lightAppId, boolean needHttpHeader, String httpReferHeader) {
        if (callback != null) {
            addCallback(url, callback);
        }
        HttpFetchTask task;
        if (downloadingTasks.containsKey(url)) {
            // A queued request for a URL already downloading gives its slot back at once.
            // onDownloadSuccessLight with null data saves nothing, but it frees the slot, starts
            // the next pending URL and tells listeners. Because it also drops the map entries, the
            // running task is put back so it still completes normally. Other priorities only add
            // their callback.
            if (priority == 2 || priority == 3) {
                HttpFetchTask running = downloadingTasks.get(url);
                HttpFetchTask runningSilent = silentTasks.get(url);
                onDownloadSuccessLight(url, null, priority, lightAppId);
                downloadingTasks.put(url, running);
                if (runningSilent != null) {
                    silentTasks.put(url, runningSilent);
                }
            }
        } else {
            if (priority == 3) {
                // Priority 3 uses the three-argument constructor, so referUrl and isUsingQProxy
                // are not applied.
                task = new HttpFetchTask(url, this, true);
            } else {
                task = new HttpFetchTask(url, this, false, referUrl, isUsingQProxy);
            }

            if (needHttpHeader) {
                String guid = BrowserEngine.getInstance().getWupFactory().getGuid();
                task.getRequest().addHeader("Q-GUID", guid);
            }

            if (httpReferHeader != null) {
                task.getRequest().addHeader("Referer", httpReferHeader);
            }

            // Read back in onTaskCompleted and onTaskFailed as the requester type.
            task.setPriority(priority);
            task.setConnectionClose();
            // The attachment carries the app id to the completion handlers; a negative id leaves
            // it null, and those handlers then read 0 from the bundle.
            if (lightAppId >= 0) {
                task.attachment = lightAppId;
            }

            downloadingTasks.put(url, task);
            // Tasks without a callback are also tracked as silent, so cancelSilentDownloads can
            // stop them alone.
            if (callback == null) {
                silentTasks.put(url, task);
            }

            TaskManager.getInstance().execute(task);
        }
    }

    private void startDownloadSimple(String url, ReadPictureCallback callback, int priority, boolean isUsingQProxy, int lightAppId, boolean needHttpHeader) {
        startDownload(url, callback, priority, null, isUsingQProxy, lightAppId, needHttpHeader, null);
    }

    /**
     * Queues a URL for the light-app path and starts it at once if fewer than eight are running;
     * otherwise it waits until a finishing slot picks it. For example, preloading ten uncached
     * URLs starts the first eight, and the ninth starts when any of those finishes.
     */
    private void addPendingUrl(String url, int lightAppId) {
        pendingUrls.add(url);
        pendingAppIds.put(url, lightAppId);
        // at most 8 downloads run at once; the rest wait in pendingUrls
        if (activeUrls.size() < 8) {
            activeUrls.add(url);
            String refUrl = url;
            int code = 2;
            if (url.startsWith("headIcon://")) {
                code = 3;
                refUrl = url.replace("headIcon://", "");
            }

            startDownloadSimple(refUrl, null, code, false, lightAppId, false);
        }
    }

    /**
     * Creates the single manager on first use, which also starts its worker thread.
     */
    public static ReadPictureDownloadManager getInstance() {
        if (instance == null) {
            instance = new ReadPictureDownloadManager();
        }

        return instance;
    }

    /**
     * Appends the callback to the URL's list, creating the list on first use; null and already
     * present callbacks are skipped, so each is notified once per outcome.
     */
    private void addCallback(String url, ReadPictureCallback callback) {
        ArrayList<ReadPictureCallback> callbacks = callbacksByUrl.get(url);
        if (callbacks == null) {
            callbacks = new ArrayList<ReadPictureCallback>();
        }

        if (!callbacks.contains(callback) && callback != null) {
            callbacks.add(callback);
        }

        callbacksByUrl.remove(url);
        callbacksByUrl.put(url, callbacks);
    }

    /**
     * Posts removal of the callback from the URL's list to the worker thread; skipped once the
     * thread has stopped.
     */
    private void postCallbackMessage(String url, ReadPictureCallback callback) {
        if (workerThread.isAlive()) {
            Message msg = handler.obtainMessage(MSG_CALLBACK);
            msg.obj = callback;
            Bundle b = new Bundle();
            b.putString("url", url);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Drops every waiting callback on the worker thread; downloads keep running, but no per-URL
     * callback hears of them.
     */
    public void clearCallbacks() {
        if (workerThread.isAlive()) {
            Message msg = handler.obtainMessage(MSG_CLEAR_CALLBACKS);
            handler.sendMessage(msg);
        }
    }

    /**
     * Failure handler for the queued path. It tells the URL's callbacks through onDownloadFailed,
     * then frees the slot the URL held and starts the next pending URL, as onDownloadSuccessLight
     * does on success.
     */
    void onLightAppDownloadDone(Bundle b) {
        String url_light = b.getString("url");
        // Bundle.getInt returns 0 for a missing key, so lightAppId is 0 rather than -1 when the
        // task had no attachment.
        Integer lightAppId_temp = b.getInt("lightAppId");
        int lightAppId = -1;
        if (lightAppId_temp != null) {
            lightAppId = lightAppId_temp;
        }

        downloadingTasks.remove(url_light);
        silentTasks.remove(url_light);
        onDownloadFailed(url_light);
        String slotUrl = url_light;
        // Head icon URLs were fetched without their prefix, so it is put back to match the form
        // held in activeUrls and pendingUrls.
        if (b.getInt("requesterType") == 3) {
            slotUrl = "headIcon://" + url_light;
        }

        if (activeUrls.contains(slotUrl)) {
            activeUrls.remove(slotUrl);
            // remove drops only the first copy; if the URL was queued twice, the other copy stays
            // pending and keeps its app id.
            if (pendingUrls.contains(slotUrl)) {
                pendingUrls.remove(slotUrl);
            }
            if (!pendingUrls.contains(slotUrl)) {
                pendingAppIds.remove(slotUrl);
            }

            // Starts exactly one waiting URL, the first in pendingUrls not already running, to
            // refill the freed slot; it uses that URL's queued app id and falls back to the failed
            // task's id.
            if (pendingUrls.size() > 0 && !suspended) {
                int requesterType = 2;

                for (int i = 0; i < pendingUrls.size(); ++i) {
                    String loadUrl = pendingUrls.get(i);
                    if (loadUrl != null && loadUrl.length() != 0 && !activeUrls.contains(loadUrl)) {
                        activeUrls.add(loadUrl);
                        Integer queuedAppId = pendingAppIds.get(loadUrl);
                        if (loadUrl.startsWith("headIcon://")) {
                            requesterType = 3;
                            loadUrl = loadUrl.replace("headIcon://", "");
                        }

                        startDownloadSimple(loadUrl, null, requesterType, false, queuedAppId != null ? queuedAppId : lightAppId, false);
                        break;
                    }
                }
            }

            // Listeners hear of a failure only when the URL held a queued slot.
            if (listeners != null && !suspended) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ReadPictureCallback candidate = (ReadPictureCallback) iterator.next();
                    if (candidate != null) {
                        candidate.onDownloadFinished(url_light);
                    }
                }
            }
        }

    }

    /**
     * Ends a download without data: forgets its task and tells each waiting callback through
     * onDownloadFinished, removing them so a later request for the URL starts over.
     */
    void onDownloadFailed(String url) {
        downloadingTasks.remove(url);
        silentTasks.remove(url);
        ArrayList<ReadPictureCallback> callbacks = callbacksByUrl.remove(url);
        if (callbacks != null) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                ReadPictureCallback callback = (ReadPictureCallback) iterator.next();
                if (callback != null) {
                    callback.onDownloadFinished(url);
                }
            }
        }
    }

    /**
     * Forwards a progress percentage to the URL's callbacks without removing them.
     */
    void onDownloadProgress(String url_failed, int percentage) {
        ArrayList<ReadPictureCallback> callbacks = callbacksByUrl.get(url_failed);
        if (callbacks != null) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                ReadPictureCallback callback = (ReadPictureCallback) iterator.next();
                if (callback != null) {
                    callback.onDownloadProgress(url_failed, percentage);
                }
            }
        }
    }

    /**
     * Requests a plain download with no referer, proxy, GUID header or Referer header, reporting
     * to the given callback.
     */
    public void requestCallback(String url_temp, ReadPictureCallback callback) {
        sendDownloadRequest(url_temp, callback, null, false, Boolean.valueOf(false), null);
    }

    /**
     * Starts a callback-path download at priority 1.
     */
    void startDownloadWithReferer(String url, ReadPictureCallback callback, String referUrl, boolean isUsingQProxy, int lightAppId, boolean needHttpHeader, String httpReferHeader) {
        startDownload(url, callback, 1, referUrl, isUsingQProxy, lightAppId, needHttpHeader, httpReferHeader);
    }

    /**
     * Posts a download request to the worker thread, which registers the callback and starts or
     * joins the URL's task; nothing happens once the thread has stopped.
     */
    public void sendDownloadRequest(String url, ReadPictureCallback callback, String referUrl, boolean isUsingQProxy, Boolean needHttpHeader, String httpReferHeader) {
        if (workerThread.isAlive()) {
            Message msg = handler.obtainMessage(MSG_REQUEST, callback);
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putString("referUrl", referUrl);
            b.putBoolean("isUsingQProxy", isUsingQProxy);
            b.putBoolean("needHttpHeader", needHttpHeader);
            // Left out when null, so the handler reads null and sets no Referer.
            if (httpReferHeader != null) {
                b.putString("httpReferHeader", httpReferHeader);
            }

            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the bytes in the shared image cache under the URL before any callback is told, so a
     * callback that looks the URL up finds it. It then forgets the task and hands each callback
     * onDownloadBytes once, with lightAppId -1.
     */
    void onDownloadSuccess(String url, byte[] data, int requesterType) {
        fileCache.putImage(url, data);
        downloadingTasks.remove(url);
        silentTasks.remove(url);
        ArrayList<ReadPictureCallback> callbacks = callbacksByUrl.remove(url);
        if (callbacks != null) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                ReadPictureCallback callback = (ReadPictureCallback) iterator.next();
                if (callback != null) {
                    callback.onDownloadBytes(url, requesterType, -1);
                }
            }
        }

    }

    /**
     * Success handler for the queued path. It is also called with null data to release a slot
     * without saving anything, for cached or duplicate URLs. It saves the bytes per app, serves
     * any per-URL callbacks, frees the slot, starts the next pending URL and finally tells
     * listeners.
     */
    void onDownloadSuccessLight(String url, byte[] data, int requesterType, int lightAppId) {
        downloadingTasks.remove(url);
        silentTasks.remove(url);
        if (data != null) {
            BrowserFileHelper.saveCacheBytesAt(url, data, lightAppId);
        }

        // Callbacks that joined a queued download are served through the callback path with
        // requester type 1, which also puts the bytes in the image cache.
        if (data != null && callbacksByUrl.containsKey(url)) {
            onDownloadSuccess(url, data, 1);
        }

        String url_light = url;
        // Head icon slots are keyed with the prefix, so it is restored before the lookup.
        if (requesterType == 3) {
            url_light = "headIcon://" + url;
        }

        if (activeUrls.contains(url_light)) {
            activeUrls.remove(url_light);
            // As on the failure path, only one queued copy is removed, and the app id is kept
            // while another copy waits.
            if (pendingUrls.contains(url_light)) {
                pendingUrls.remove(url_light);
            }
            if (!pendingUrls.contains(url_light)) {
                pendingAppIds.remove(url_light);
            }

            // Example: with ten URLs queued and the first eight running, the first to finish
            // leaves nine in pendingUrls; the scan skips the seven still running and starts the
            // ninth.
            if (pendingUrls.size() > 0 && !suspended) {
                int requesterType_temp = 2;

                for (int i = 0; i < pendingUrls.size(); ++i) {
                    String loadUrl = pendingUrls.get(i);
                    if (loadUrl != null && loadUrl.length() != 0 && !activeUrls.contains(loadUrl)) {
                        activeUrls.add(loadUrl);
                        Integer queuedAppId = pendingAppIds.get(loadUrl);
                        if (loadUrl.startsWith("headIcon://")) {
                            requesterType_temp = 3;
                            loadUrl = loadUrl.replace("headIcon://", "");
                        }

                        startDownloadSimple(loadUrl, null, requesterType_temp, false, queuedAppId != null ? queuedAppId : lightAppId, false);
                        break;
                    }
                }
            }
        }

        // Unlike the failure path, listeners are told even when the URL held no slot, as for
        // already cached URLs reported by preloadUrls.
        if (listeners != null && !suspended) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ReadPictureCallback candidate = (ReadPictureCallback) iterator.next();
                if (candidate != null) {
                    candidate.onDownloadBytes(url, requesterType, lightAppId);
                }
            }
        }

    }

    /**
     * For each summary, takes its cover picture at full size and starts a silent priority-1
     * download unless the image cache already holds it; results go to the cache.
     */
    void prefetchList(List<ReadMeta> prefetchList) {
        for (int i = 0; i < prefetchList.size(); ++i) {
            String mediaUrl = prefetchList.get(i).imageUrl;
            // Size parameters are appended before the cache check, so the lookup uses the same URL
            // that onDownloadSuccess later stores under.
            mediaUrl = ReadUrlHelper.appendSizeParams(mediaUrl, ReadManager.getInstance().createFullPicSize());
            if (!BrowserEngine.getInstance().getImageCache().hasImage(mediaUrl)) {
                enqueueDownload(mediaUrl, null, -1);
            }
        }

    }

    /**
     * Queues a light app's picture URLs. Uncached ones go through addPendingUrl with their prefix
     * kept. Cached ones are reported at once through onDownloadSuccessLight with null data, which
     * tells listeners without downloading.
     */
    void preloadUrls(List<String> listPendingPictures, int lightAppId) {
        Iterator iterator = listPendingPictures.iterator();

        while (iterator.hasNext()) {
            String url = (String) iterator.next();
            int requesterType = 2;
            String url_real = url;
            if (url.startsWith("headIcon://")) {
                requesterType = 3;
                url_real = url.replace("headIcon://", "");
            }

            // The check uses the unprefixed URL and the app id, the same pair that
            // saveCacheBytesAt writes with.
            if (!BrowserFileHelper.hasCacheFile(url_real, lightAppId)) {
                addPendingUrl(url, lightAppId);
            } else {
                onDownloadSuccessLight(url_real, null, requesterType, lightAppId);
            }
        }

    }

    /**
     * Posts the list for prefetchList on the worker thread; null or empty lists are ignored.
     */
    public void queuePrefetch(List<ReadMeta> prefetchList, Insets dummy) {
        if (prefetchList != null && prefetchList.size() > 0) {
            Message msg = handler.obtainMessage(MSG_PREFETCH_LIST);
            msg.obj = prefetchList;
            handler.sendMessage(msg);
        }
    }

    /**
     * While initialized is false, drops all callbacks and cancels every download; the two messages
     * run in this order, so any failure reported after the cancel reaches no per-URL callback.
     */
    public void resetDownloads() {
        if (!initialized) {
            clearCallbacks();
            requestStopAll();
        }
    }

    /**
     * Forgets the URL's task and cancels it through the task manager; callbacks are left as they
     * are.
     */
    void cancelDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpFetchTask task = downloadingTasks.remove(url);
            silentTasks.remove(url);
            TaskManager.getInstance().cancelFetch(task);
        }
    }

    /**
     * Posts a cancel for the URL and then removal of the given callback; both run on the worker
     * thread in that order, and other callbacks of the URL stay registered.
     */
    public void cancelAndNotify(String url, ReadPictureCallback callback) {
        if (workerThread.isAlive()) {
            Message msg = handler.obtainMessage(MSG_CANCEL);
            msg.obj = url;
            handler.sendMessage(msg);
        }

        postCallbackMessage(url, callback);
    }

    /**
     * Takes the URL's list out, drops the callback and puts the list back only if others remain,
     * so no empty list is left in the map.
     */
    void removeCallback(String url, ReadPictureCallback callback) {
        ArrayList<ReadPictureCallback> callbacks = callbacksByUrl.remove(url);
        if (callbacks != null) {
            callbacks.remove(callback);
            if (callbacks.size() > 0) {
                callbacksByUrl.put(url, callbacks);
            }
        }
    }

    /**
     * Posts a request to cancel every running download.
     */
    public void requestStopAll() {
        if (workerThread.isAlive()) {
            Message msg = handler.obtainMessage(MSG_STOP_ALL);
            handler.sendMessage(msg);
        }
    }

    /**
     * Copies the keys first because entries are removed inside the loop, which would break
     * iteration over the live key set; each task is cancelled both directly and through the task
     * manager.
     */
    void stopAllDownloads() {
        Object[] keysNoneList = downloadingTasks.keySet().toArray();

        for (int i = 0; i < keysNoneList.length; ++i) {
            HttpFetchTask task = downloadingTasks.get(keysNoneList[i]);
            if (task != null) {
                task.cancel();
                TaskManager.getInstance().cancelFetch(task);
            }

            downloadingTasks.remove(keysNoneList[i]);
            silentTasks.remove(keysNoneList[i]);
        }

    }

    /**
     * Like stopAllDownloads but limited to tasks without callbacks, removing each from both maps.
     */
    void cancelSilentDownloads() {
        Object[] keysNoneList = silentTasks.keySet().toArray();

        for (int i = 0; i < keysNoneList.length; ++i) {
            HttpFetchTask task = silentTasks.get(keysNoneList[i]);
            if (task != null) {
                task.cancel();
                TaskManager.getInstance().cancelFetch(task);
            }

            downloadingTasks.remove(keysNoneList[i]);
            silentTasks.remove(keysNoneList[i]);
        }

    }

    public void onTaskCreated(NetTask task) {
    }

    public void onTaskStarted(NetTask task) {
    }

    /**
     * Reports traffic statistics for the finished fetch, then hands its bytes to the worker
     * thread: priority 2 or 3 goes to MSG_SUCCESS_LIGHT, any other priority to MSG_SUCCESS.
     * Nothing is done once the worker thread has stopped.
     */
    public void onTaskCompleted(NetTask task) {
        if (task != null && task instanceof HttpFetchTask) {
            if (workerThread.isAlive()) {
                PageStatInfo dlTaskStatInfo = new PageStatInfo();
                dlTaskStatInfo.isPageRequest = false;
                dlTaskStatInfo.apn = task.getApn();
                dlTaskStatInfo.totalFlow = task.getTotalFlow();
                dlTaskStatInfo.url = task.getUrl();
                dlTaskStatInfo.success = true;
                StatManager3.getInstance().reportRequest(dlTaskStatInfo);
                STFlowData dlTaskFlowData = new STFlowData();
                dlTaskFlowData.moduleName = "ReadPictureDownloadManager";
                int status = BrowserEngine.getInstance().getCurrentStatus();
                // Engine status 0 or 3 books the traffic as secondary flow, any other status as
                // primary.
                switch (status) {
                    case 0:
                    case 3:
                        dlTaskFlowData.secondaryRequestFlow = task.getRequestFlow();
                        dlTaskFlowData.secondaryResponseFlow = task.getResponseFlow();
                        break;
                    default:
                        dlTaskFlowData.primaryRequestFlow = task.getRequestFlow();
                        dlTaskFlowData.primaryResponseFlow = task.getResponseFlow();
                }

                StatManager3.getInstance().reportFlowData(dlTaskFlowData);
                HttpFetchTask fetchTask = (HttpFetchTask) task;
                String url = fetchTask.getUrl();

                // The message is built for the callback path first and replaced for queued
                // priorities.
                Message msg = handler.obtainMessage(MSG_SUCCESS, fetchTask.getResponseBytes());
                if (fetchTask.getPriority() == 2 || fetchTask.getPriority() == 3) {
                    msg = handler.obtainMessage(MSG_SUCCESS_LIGHT, fetchTask.getResponseBytes());
                }

                Bundle b = new Bundle();
                b.putString("url", url);
                b.putInt("requesterType", fetchTask.getPriority());
                // Added only when the task carries an app id; otherwise the handler reads 0.
                if (fetchTask.attachment != null) {
                    b.putInt("lightAppId", (Integer) fetchTask.attachment);
                }

                msg.setData(b);
                handler.sendMessage(msg);

                TaskManager.getInstance().detachTask(task);
            }
        }

    }

    /**
     * Sends the failed URL to the worker thread. It goes as a plain message for the callback path,
     * or with its requester type and app id for the queued path so onLightAppDownloadDone can free
     * the slot. The task is detached even when the thread has stopped.
     */
    public void onTaskFailed(NetTask task) {
        if (workerThread.isAlive() && task != null) {
            HttpFetchTask fetchTask = (HttpFetchTask) task;
            String url_failed = fetchTask.getUrl();
            if (useEncodedUrl) {
                url_failed = ReadUrlHelper.stripImageParams(url_failed);
            }

            Message msg = handler.obtainMessage(MSG_FAILED, url_failed);
            if (fetchTask.getPriority() == 2 || fetchTask.getPriority() == 3) {
                msg = handler.obtainMessage(MSG_FAILED_LIGHT);
                Bundle b = new Bundle();
                b.putString("url", url_failed);
                b.putInt("requesterType", fetchTask.getPriority());
                if (fetchTask.attachment != null) {
                    b.putInt("lightAppId", (Integer) fetchTask.attachment);
                }

                msg.setData(b);
            }

            handler.sendMessage(msg);
        }

        TaskManager.getInstance().detachTask(task);
    }

    public void onTaskExtEvent(NetTask task) {
    }

    /**
     * Posts the task's progress percentage so callbacks hear of it on the worker thread.
     */
    public void onTaskProgress(NetTask task) {
        if (workerThread.isAlive() && task != null) {
            HttpFetchTask fetchTask = (HttpFetchTask) task;
            String url_failed = fetchTask.getUrl();
            int progress_percentage = fetchTask.getProgress();
            Message msg = handler.obtainMessage(MSG_PROGRESS, url_failed);
            msg.arg1 = progress_percentage;
            handler.sendMessage(msg);
        }

    }
}
