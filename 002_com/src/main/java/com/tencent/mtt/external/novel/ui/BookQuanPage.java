/*
 * Hosts a web view under a novel title bar: it first loads the URL passed as
 * "book_quan_post_info_url", and its right button opens "book_quan_info_url". The constructor
 * reads the arguments before it builds the views, because the first load and the right button text
 * both depend on them. Title change callbacks go through a main-looper Handler, which loads the
 * string they carry into the web view on the main thread. Back handling, canGoBack and the title
 * rule in onDataChanged all use the same test: an active selection or web history is consumed
 * first.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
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
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

/**
 * 书圈页面
 */
public class BookQuanPage extends PortalPage {
    private NovelWebView webView;
    private Handler messageHandler;
    /**
     * Empty until "book_quan_info_url" is read; it decides whether the right button text is set
     * and is the page the right button loads.
     */
    private String infoUrl = "";
    /**
     * Empty until "book_quan_post_info_url" is read; the web view starts on it and setArguments
     * reloads it.
     */
    private String postInfoUrl = "";

    private NovelTitleBar titleBar;
    private SkinLinearLayout container;

    /**
     * The order matters: the handler must exist before any title callback, and both URLs must be
     * read before isForceNotFullscreen builds the web view and title bar from them.
     */
    public BookQuanPage(Context context, FrameLayout.LayoutParams params, PageContainer client, Bundle arguments) {
        super(context, params, client);
        initHandler();
        readArguments(arguments);
        isForceNotFullscreen();
    }

    /**
     * Keys that are absent leave the previous value in place, so a later setArguments without a
     * key reloads the old URL; arguments must be non-null.
     */
    private void readArguments(Bundle arguments) {
        if(arguments.containsKey("book_quan_post_info_url"))
            postInfoUrl = arguments.getString("book_quan_post_info_url");
        if(arguments.containsKey("book_quan_info_url"))
            infoUrl = arguments.getString("book_quan_info_url");
    }

    private void initHandler(){
        // Bound to the main looper, so messages posted from any thread are handled on the UI
        // thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A message with a null obj is dropped; otherwise the string is passed to
                        // loadUrl as a URL.
                        if(msg.obj != null){
                            String title = (String)msg.obj;
                            loadUrl(title);
                        }
                        break;
                }
            }
        };
    }

    /**
     * When the web view cannot go back, field 0 is replaced by the fixed page title, so the root
     * page keeps its own title whatever the web content reports.
     */
    @Override
    public void onDataChanged(int field, String data) {
        if(field == 0 && !canGoBack()){
            data = ResourceHelper.getStringById(R.string.a61);
        }
        if(titleBar!= null)
            titleBar.updateItem(field,data);
    }

    /**
     * Posts the string as message 1 instead of loading it directly, so the load always happens on
     * the main looper.
     */
    @Override
    public void onTitleChanged(String title) {
        Message msg = messageHandler.obtainMessage(1, title);
        messageHandler.sendMessage(msg);
    }

    /**
     * Stops the current load and reloads postInfoUrl, then reapplies the window's top offset to
     * the container; the title bar is not rebuilt, so its right text still reflects infoUrl as it
     * was at construction.
     */
    @Override
    public void setArguments(Bundle arguments, Object extras) {
        super.setArguments(arguments, extras);
        readArguments(arguments);
        if(webView != null) {
            webView.stop();
            webView.loadUrl(postInfoUrl);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)container.getLayoutParams();
        params.topMargin = NovelWindowManager.getTopOffset();
        updateViewLayout(container, params);
    }

    /**
     * A selection is cleared before history is used, so one back press does only one of the two;
     * with neither, the call does nothing.
     */
    @Override
    public void back(boolean anim) {
        if (webView != null) {
            if (webView.isSelectMode()) {
                webView.clearSelection();
                return;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
    }

    /**
     * True exactly when back() would consume the press, under the same two conditions.
     */
    @Override
    public boolean canGoBack(){
        return (webView != null && (webView.canGoBack() || webView.isSelectMode()));
    }

    /**
     * After this call, the view fields and the handler are null.
     */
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

    public void isForceNotFullscreen() {
        container = new SkinLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        NovelTitleBar.TitleBarConfig config = new NovelTitleBar.TitleBarConfig();
        config.leftFlag = 1;
        config.rightFlag = 2;
        config.leftIconName = "novel_nav_titlebar_back_fg_normal";
        config.titleText = ResourceHelper.getStringById(R.string.a61);
        config.subtitleText = ResourceHelper.getStringById(R.string.aq6);
        // The right button text appears only if an info URL was supplied at construction.
        if(!TextUtils.isEmpty(infoUrl)){
            config.rightText = ResourceHelper.getStringById(R.string.ap7);
        }
        titleBar =  new NovelTitleBar(this, config);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight);
        container.addView(titleBar, params);

        // The web view is created on postInfoUrl and reports back to this page as its listener.
        webView = new NovelWebView(getContext(), postInfoUrl, this);
        webView.setSelectMode(true);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        container.addView(webView);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Offsets the content below the novel window's top area; setArguments recomputes the same
        // margin.
        containerParams.topMargin = NovelWindowManager.getTopOffset();
        this.addView(container, containerParams);
    }

    @Override
    public void loadUrl(String title) {
        if (webView != null) {
            webView.loadUrl(title);
        }
    }

    /**
     * Id 1 reports "AKH4" only when there is no web history, then leaves the page through the
     * listener without animation; id 2 opens the info URL.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case 1:
                if( webView!= null && !webView.canGoBack() )
                    StatManager3.getInstance().reportBehaviorOnce("AKH4");
                getListener().back(false);
                break;

            case 2: {
                // The channel-applied URL is stored back into infoUrl, so each click applies the
                // channel id to the result of the last one.
                infoUrl = NovelUrlUtils.applyChannelId(infoUrl, null);
                loadUrl(infoUrl);
                StatManager3.getInstance().reportBehaviorOnce("AKH5");
                break;
            }

            default:
                break;
        }
    }

    /**
     * Null after destroy, when the web view has been released.
     */
    @Override
    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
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
