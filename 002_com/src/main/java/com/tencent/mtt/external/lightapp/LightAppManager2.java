package com.tencent.mtt.external.lightapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LightAppManager2 {
    private static LightAppManager2 instance = null;
    private ConcurrentHashMap<Integer, ConcurrentLinkedQueue<OnFinishedListener>> listeners = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<OnFinishedListener>>();

    Context context = null;

    private LightAppManager registry = null;

    private LightAppManager2(Context context) {
        this.context = context;
        registry = LightAppManager.getInstance();
    }

    synchronized public static LightAppManager2 getInstance() {
        if (instance == null)
            instance = new LightAppManager2(BrowserEngine.getInstance().getContext());
        return instance;
    }

    private void addListener(int appId, OnFinishedListener listener) {
        if (appId >= 0 && listener != null) {
            ConcurrentLinkedQueue<OnFinishedListener> queue = listeners.get(appId);
            if (queue == null)
                queue = new ConcurrentLinkedQueue<OnFinishedListener>();
            if (!queue.contains(listener))
                queue.add(listener);
            listeners.put(appId, queue);
        }
    }

    public static boolean isEntryLoaded(LightAppManager.CacheEntry entry) {
        return entry!=null?BrowserEngine.getInstance().getLightAppLoader().isAppLoaded(entry.getAppId()):false;
    }
    
    
    public static boolean isAppLoaded(int appid){
        return BrowserEngine.getInstance()
        .getLightAppLoader().isAppLoaded(appid);
    }

    private void notifyListeners(int appId) {
        if (listeners.isEmpty() || appId <= 0)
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

        notifyListeners(lauchParams.appId);

    }

    public void launchWithIcon(LaunchParams lauchParams, final String iconUrl, Bitmap iconbm,
            final OnFinishedListener listener) {
        if (lauchParams == null)
            return;

        addListener(lauchParams.appId, listener);

        BrowserEngine.getInstance().getLightAppLoader().loadApp(lauchParams.appId);
        notifyListeners(lauchParams.appId);
    }

    public static class LaunchParams {
        public boolean loading = false;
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
        
        public int mode = 0;

        public String icon = "";

        public boolean fromDesktop = false;

        public boolean openByMtt = false;

        public LightAppManager.LightAppCallback callback = null;

        public String rawUrl = "";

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
