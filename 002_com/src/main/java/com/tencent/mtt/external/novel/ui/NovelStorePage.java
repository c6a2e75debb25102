package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import org.json.JSONObject;

/**
 * The novel store (qb://ext/novel/store/?url=...): the store's web page under a novel title bar.
 * Its script talks to the app through NovelJsExtension; the bar's fields follow what the script
 * sets (setbartitle), and the place in the store it is at is kept as the anchor.
 */
public class NovelStorePage extends PortalPage {
    private NovelWebView webView;
    private Handler messageHandler;
    private NovelTitleBar titleBar;
    private SkinLinearLayout container;
    private String sourceUrl;
    private String anchor;

    public NovelStorePage(Context context, FrameLayout.LayoutParams params, PageContainer client, Bundle arguments) {
        super(context, params, client, arguments);
        sourceUrl = readUrl(arguments);
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    loadUrl((String) msg.obj);
                }
            }
        };
        initViews();
    }

    /**
     * The page to show: "book_url" (from the shelf) or "url" (from a qb://ext/novel/store/?url=
     * address, decoded once when it came encoded); the store's front page without either.
     */
    static String readUrl(Bundle arguments) {
        String url = arguments == null ? null
                : arguments.containsKey("book_url") ? arguments.getString("book_url") : arguments.getString("url");
        if (TextUtils.isEmpty(url)) {
            return NovelUrls.BASE_URL;
        }
        return url.contains("://") ? url : Uri.decode(url);
    }

    private void initViews() {
        container = new SkinLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        NovelTitleBar.TitleBarConfig config = new NovelTitleBar.TitleBarConfig();
        config.leftFlag = 1;
        config.leftIconName = "novel_nav_titlebar_back_fg_normal";
        config.titleText = ResourceHelper.getStringById(R.string.a61);
        titleBar = new NovelTitleBar(this, config);
        container.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight));
        webView = new NovelWebView(getContext(), sourceUrl, this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(webView);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        containerParams.topMargin = NovelWindowManager.getTopOffset();
        addView(container, containerParams);
    }

    /** Hands a result to the store's script as a "novelpage" event. */
    public void sendToNovelPage(String jsonRes, int seriesCount) {
        String detail = "{data:" + (TextUtils.isEmpty(jsonRes) ? "null" : JSONObject.quote(jsonRes)) + ",count:" + seriesCount + "}";
        loadUrl("javascript:window.dispatchEvent(new CustomEvent('novelpage',{detail:" + detail + "}))");
    }

    @Override
    public void onDataChanged(int field, String data) {
        if (titleBar != null) {
            titleBar.updateItem(field, data);
        }
    }

    /** Script calls arrive here as "javascript:" addresses and are run on the main thread. */
    @Override
    public void onTitleChanged(String title) {
        if (messageHandler != null) {
            messageHandler.obtainMessage(1, title).sendToTarget();
        }
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /** The store address with the anchor last set, so that the store opens where it was left. */
    @Override
    public String getRestoreUrl() {
        if (TextUtils.isEmpty(anchor)) {
            return sourceUrl;
        }
        int hash = sourceUrl.indexOf('#');
        return (hash >= 0 ? sourceUrl.substring(0, hash) : sourceUrl) + "#" + anchor;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void back(boolean anim) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        messageHandler = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 1) {
            getListener().back(false);
        }
    }

    @Override
    public boolean pageDown(boolean isMenu) {
        return false;
    }

    @Override
    public boolean pageUp(boolean isMenu) {
        return false;
    }

    @Override
    public void switchSkin() {
        if (webView != null) {
            webView.switchSkin();
        }
    }
}
