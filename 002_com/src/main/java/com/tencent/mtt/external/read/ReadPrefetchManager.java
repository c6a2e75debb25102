/*
 * Warms up the read feature in two ways. startPrefetch builds a read instance for a fixed portal
 * channel, creates its article model and registers itself as a listener. It then tells the
 * PictureUrlCallback, with a null URL, when the summary changes or the pending count runs out. As
 * a startup task, execute loads a fixed page in a BrowserWebView on the main thread when the
 * settings ask for a preload. It destroys the view once loading reports progress and clears the
 * setting so later runs skip it.
 */
package com.tencent.mtt.external.read;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.StartupTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.ArticleModelFactory;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReadPrefetchManager implements StartupTask, SummaryListener, ReadUrlListener {
    private final String tag = "ReadPrefetchManager";
    private SummaryController prefetchManager;
    private ReadInstance prefetchRequest;
    /**
     * Told with a null URL when loading settles; set through setCallback.
     */
    private PictureUrlCallback callback;
    final int STATE_LOAD = 0;
    final int STATE_DESTROY = 1;
    /**
     * Counted down by onUrlChanged; starting at 0, the first change already brings it to -1 and
     * fires the callback.
     */
    private int pendingCount = 0;
    /**
     * The preload view, alive between STATE_LOAD and STATE_DESTROY.
     */
    BrowserWebView webView;

    /**
     * Creates the model for the portal channel described by the bundle, adds this object as a
     * secondary listener and reports the model visible, so summary results arrive through
     * onSummaryChanged.
     */
    public void startPrefetch() {
        Bundle bundle = new Bundle();
        bundle.putString("qburl",
                "qb://ext/read/portal?cid=10858&mtttitle=%E5%A4%B4%E6%9D%A1&mttappid=14460");
        bundle.putString("url", "qb://ext/read?cid=10858&type=0&isPortal=1&newsType=1");
        bundle.putString("title", "\u5934\u6761");
        bundle.putInt("appid", -1);
        bundle.putString("outter_stat_channel", "001700");
        bundle.putString("inner_stat_channel", "10858");
        prefetchRequest = new ReadInstance(bundle, 13872, null);
        prefetchRequest.markLoaded(0);
        prefetchManager = ArticleModelFactory.createArticleModel(prefetchRequest, 1);
        prefetchManager.postAddSecondaryListener(this);
        prefetchManager.onVisibilityChanged(true);
    }

    public void setCallback(PictureUrlCallback argCallback) {
        callback = argCallback;
    }

    /**
     * Fires the callback once the count reaches zero or below; every later call fires it again,
     * since the count only keeps falling.
     */
    @Override
    public void onUrlChanged(String url) {
        --pendingCount;
        if (pendingCount <= 0 && callback != null) {
            callback.onFinished(null);
        }

    }

    @Override
    public void onSummaryUpdated(boolean summaryWithImages, int flags, boolean isCached, boolean isAppend, boolean isRefresh,
                                 CopyOnWriteArrayList<ReadItemInfo> list) {
    }

    /**
     * Every summary change is reported as finished, whatever the list holds.
     */
    @Override
    public void onSummaryChanged(boolean summaryWithImages, int flags, boolean isCached,
                                 CopyOnWriteArrayList<ReadItemInfo> list) {
        if (callback != null) {
            callback.onFinished(null);
        }

    }

    /**
     * Runs only when the settings ask for a read-page preload; the work is posted to a main-looper
     * handler, so the view is created and destroyed on the main thread.
     */
    @Override
    public void execute() {
        if (BrowserEngine.getInstance().getSettings().needPreloadReadPage()) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case STATE_LOAD: {
                            webView = new BrowserWebView(BrowserEngine.getInstance().getContext());
                            webView.setPageClient(new DefaultWebViewClient() {
                                @Override
                                public void onReceivedError(BrowserWebView view, int errorCode, String description,
                                                            String failingUrl) {
                                    super.onReceivedError(view, errorCode, description, failingUrl);
                                }

                                @Override
                                public void onPageLoadProgress(BrowserWebView view, String url, int progress) {
                                    super.onPageLoadProgress(view, url, progress);
                                    // Progress fires repeatedly, and each call posts
                                    // STATE_DESTROY; clearing the flag here stops execute from
                                    // preloading again.
                                    sendEmptyMessage(STATE_DESTROY);
                                    BrowserEngine.getInstance().getSettings().setNeedPreloadReadPage(false);
                                }
                            });
                            webView.active();
                            webView.loadUrl("http://static.example/reader/content/v2/index.htm#articleId=17043376");
                            break;
                        }
                        case STATE_DESTROY: {
                            // The null check makes the repeated destroy messages harmless after
                            // the first.
                            if (webView != null) {
                                webView.destroy();
                                webView = null;
                            }
                        }
                    }
                }
            };
            handler.sendEmptyMessage(STATE_LOAD);
        }

    }
}
