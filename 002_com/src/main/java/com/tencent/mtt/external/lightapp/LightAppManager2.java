/*
 * Keeps one shared LightAppManager2 that passes light-app queries to the start-page snapshot and
 * the browser's light-app loader, and runs per-app listeners after a launch. launch and
 * launchWithIcon register a listener under the app id, ask the loader to load the app, then call
 * and drop every listener queued for that id, all on the caller's thread. LaunchParams is the
 * mutable record that LightAppIntents and the dispatcher pass around.
 */
package com.tencent.mtt.external.lightapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LightAppManager2 {
    private static LightAppManager2 instance = null;
    /**
     * Per-app queues of listeners waiting for a launch; each queue is removed once its listeners
     * have run.
     */
    private ConcurrentHashMap<Integer, ConcurrentLinkedQueue<OnFinishedListener>> listeners = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<OnFinishedListener>>();

    Context context = null;

    private LightAppManager registry = null;

    private LightAppManager2(Context context) {
        this.context = context;
        registry = LightAppManager.getInstance();
    }

    /**
     * Created on the first call under the class lock, taking the engine's context at that moment.
     */
    synchronized public static LightAppManager2 getInstance() {
        if (instance == null)
            instance = new LightAppManager2(BrowserEngine.getInstance().getContext());
        return instance;
    }

    /**
     * Negative ids and null listeners are ignored, and a listener already queued for the id is not
     * added twice.
     */
    private void addListener(int appId, OnFinishedListener listener) {
        if (appId >= 0 && listener != null) {
            ConcurrentLinkedQueue<OnFinishedListener> queue = listeners.get(appId);
            if (queue == null)
                queue = new ConcurrentLinkedQueue<OnFinishedListener>();
            if (!queue.contains(listener))
                queue.add(listener);
            // For a new queue this put is what stores it; for an existing one it stores the same
            // queue again.
            listeners.put(appId, queue);
        }
    }

    /**
     * False for a null entry; otherwise asks the loader by the entry's app id.
     */
    public static boolean isEntryLoaded(LightAppManager.CacheEntry entry) {
        return entry!=null?BrowserEngine.getInstance().getLightAppLoader().isAppLoaded(entry.getAppId()):false;
    }
    
    
    /** True when the light app stands on the start page (its link is neither deleted nor removed). */
    public static boolean isAppLoaded(int appid){
        return getInstance().getAccountInfo(appid) != null;
    }

    /** The start-page link of this light app, or null when it is not there. */
    public AccountInfo2 getAccountInfo(int appId) {
        AccountInfo2 item = SnapshotManager.getInstance().getItem(appId);
        return item != null && item.isTouchable() ? item : null;
    }

    /** The start-page link that opens this url, or null. */
    public AccountInfo2 getAppInfoByUrl(String url) {
        AccountInfo2 item = SnapshotManager.getInstance().findByUrl(url);
        return item != null && item.isTouchable() ? item : null;
    }

    /** Fetches the light app's data afresh, naming the version its cache holds. */
    public void loadApp(int appId) {
        LightAppManager.CacheEntry entry = registry.getCache(appId);
        registry.loadLightAppData(appId, entry.getName(), entry.getVersion());
    }

    /**
     * Each queued listener runs once, then the whole queue is removed, so a listener must register
     * again for the next launch.
     */
    private void notifyListeners(int appId) {
        if (listeners.isEmpty() || appId < 0)
            return;
        ConcurrentLinkedQueue<OnFinishedListener> queue = listeners.get(appId);
        if (queue != null) {
            for (OnFinishedListener listener : queue) {
                listener.onFinished(appId);
            }
            listeners.remove(appId);
        }
    }

    public void launch(LaunchParams lauchParams, final OnFinishedListener listener) {
        if (lauchParams == null)
            return;

        addListener(lauchParams.appId, listener);

        BrowserEngine.getInstance().getLightAppLoader().loadApp(lauchParams.appId);

        // Listeners run as soon as the loader's loadApp returns.
        notifyListeners(lauchParams.appId);

    }

    /**
     * Same sequence as launch: register the listener, load through the loader, notify.
     */
    public void launchWithIcon(LaunchParams lauchParams, final String iconUrl, Bitmap iconbm,
            final OnFinishedListener listener) {
        if (lauchParams == null)
            return;

        addListener(lauchParams.appId, listener);

        BrowserEngine.getInstance().getLightAppLoader().loadApp(lauchParams.appId);
        notifyListeners(lauchParams.appId);
    }

    /**
     * Defaults mark unset values: appId and forwardAppId are -1, which buildUrl and launchApp
     * treat as absent, and empty strings make buildUrl skip their keys.
     */
    public static class LaunchParams {
        public boolean loading = false;
        /**
         * When false, launchApp stays silent on a non-positive app id.
         */
        public boolean showErrorToast = true;
        public String title = "";
        // referer for reporter.
        public String referer = "";
        // open url
        public String openUrl = "";
        // origin for reporter.
        public String origin = "";

        public int source = 0;

        public String tag = "";

        public String action = "";

        public String url = "";

        public int appId = -1;

        public int forwardAppId = -1;

        public boolean needSplash = true;
        
        /**
         * launchApp sets this to 2 before opening; buildUrl always writes it.
         */
        public int mode = 0;

        public String icon = "";

        public boolean fromDesktop = false;

        public boolean openByMtt = false;

        public LightAppManager.LightAppCallback callback = null;

        /**
         * The mttlightapp URL; buildIntent and launchApp build it from the other fields when it is
         * empty.
         */
        public String rawUrl = "";

        /**
         * Set by parseIntent to the intent the params came from.
         */
        public Intent intent = null;

        public byte type = 3;

        public String versionFlag = "";
    }

    public boolean checkAppLoaded(int appId) {
        return BrowserEngine.getInstance().getLightAppLoader().isAppLoaded(appId);
    }

    public interface OnFinishedListener {
        void onFinished(int appId);
    }
}
