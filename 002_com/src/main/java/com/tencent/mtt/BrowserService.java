package com.tencent.mtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.HiddenPageSaver;

/**
 * The browser's own service: its binder is CommonServiceImpl (state and GUID callbacks for the
 * other processes). A push prefetch request loads its page off-screen and saves it.
 */
public class BrowserService extends Service {
    private final CommonServiceImpl binder = new CommonServiceImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        if (BrowserEngine.getInstance().getContext() == null) {
            BrowserEngine.getInstance().setContext(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.android.browserirob.ACTION_PUSH_PREFETCH".equals(intent.getAction())) {
            String url = intent.getStringExtra("pre-url");
            if (url != null) {
                HiddenPageSaver.openHiddenPage(url);
            }
        }
        return START_NOT_STICKY;
    }
}
