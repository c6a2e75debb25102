/*
 * Saves the current page as an .mht file in the collect folder and reports the result to a
 * MhtCacheListener. savePage() asks the web view whether read mode is available. If so, it
 * extracts title, content and first image URL, renders them into a template in a second view and
 * saves that; if not, it saves the page itself with an empty digest. saveToFile() names the file
 * from the current time, starts the save with a message for a main-looper handler, and stores the
 * listener under that name. When the message comes back, the handler finds the listener, calls it
 * with the path, summary, first image and success flag, and removes it.
 */
package com.tencent.mtt.browser.x5.extension.collect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.webkit.ValueCallback;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.extension.mht.MhtCacheListener;
import com.tencent.mtt.browser.x5.readmode.ReadModeView;
import com.tencent.mtt.browser.x5.x5webview.X5JsExtensions;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadModePageSaver {
    private static ReadModePageSaver instance = null;
    private Context context = null;
    private final String mhtSuffix = ".mht";

    /**
     * Listeners waiting for a save result, keyed by the final file name that also travels in the
     * result message; each entry is removed once its result arrives.
     */
    HashMap<String, MhtCacheListener> pendingCallbacks = null;

    private ReadModePageSaver() {
        // The handler is created lazily by getHandler(), on the main looper.
        handler = null;
        context = BrowserEngine.getInstance().getContext();
        pendingCallbacks = new HashMap<String, MhtCacheListener>();
    }

    public static ReadModePageSaver getInstance() {
        if (instance == null) {
            instance = new ReadModePageSaver();
        }
        return instance;
    }

    /**
     * Converts HTML to plain text and drops the U+FFFC object replacement characters that
     * Html.fromHtml leaves for images, so the digest holds only text; empty input gives an empty
     * string.
     */
    protected String stripHtml(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Spanned text = Html.fromHtml(html);
        String result = text.toString();
        result = result.replaceAll("\ufffc", "");
        if (StringUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    public void savePage(X5PageContainer webview, MhtCacheListener callback) {
        savePage(webview.getWebView(), callback);
    }

    public void savePage(final IX5WebView webview, final MhtCacheListener callback) {
        webview.checkX5ReadModeAvailable(new ValueCallback<Bundle>() {
            @Override
            public void onReceiveValue(Bundle valueBundle) {
                // The flag arrives as a string, so any value other than true, ignoring case,
                // selects the plain save.
                boolean result = Boolean.parseBoolean(valueBundle.getString("available"));
                if (result) {
                    webview.prepareX5ReadPageData(new ValueCallback<Bundle>() {
                        @Override
                        public void onReceiveValue(Bundle value) {
                            String title = value.getString("title");
                            String content = ReadModeView.formatContent(value.getString("content"));

                            String firstPicUrl = null;
                            // Splitting on the url: marker leaves an empty first piece, so the
                            // first non-empty piece is the first image. Example:
                            // "url:a.jpgurl:b.jpg" gives pieces "", "a.jpg", "b.jpg" and picks
                            // a.jpg.
                            String imgUrl = value.getString("imageurllist");
                            String[] ls = imgUrl.split("url:");
                            for (String a : ls) {
                                if (!StringUtils.isEmpty(a)) {
                                    firstPicUrl = a;
                                    break;
                                }
                            }
                            renderAndSaveMht(title, content, firstPicUrl, webview, callback);
                        }
                    });
                } else {
                    // Without read mode the live page is saved with no digest or image.
                    saveToFile(webview.getTitle(), "", "", webview, callback);
                }
            }
        });
    }

    /**
     * Renders the extracted content into the asset template in a separate web view, then saves
     * that view and destroys it once the save reports back. File access from file URLs is turned off.
     */
    protected void renderAndSaveMht(final String title, final String content, final String imageUrl,
                                    final IX5WebView sourceWebView, final MhtCacheListener callback) {
        // Requires the current engine to be an X5WebCoreEngine whose wizard exists; getInstance()
        // returns null otherwise.
        final IX5WebView webview = X5WebCoreEngine.getInstance().getWizard().createWebview(context);
        IX5WebSettings webSettings = webview.getSettings();
        IX5WebSettingsExtension websettingsExt = webview.getSettingsExtension();
        webSettings.setAppCachePath(context.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(context.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());

        // Image loading and underlining follow the browser's current settings.
        webSettings.setLoadsImagesAutomatically(BrowserEngine.getInstance().getTabsController().isImageLoadEnabled());
        websettingsExt.setEnableUnderLine(BrowserEngine.getInstance().getPreferences().isUnderlineEnabled());
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setUserAgent(SettingsPaths.getUserAgent());
        websettingsExt.setOnlyDomTreeBuild(true);
        // Scripts in the template reach X5JsExtensions under the name x5mtt.
        webview.addJavascriptInterface(new X5JsExtensions(webview), "x5mtt");

        webview.setWebViewClient(new X5ProxyWebViewClient(X5WebCoreEngine.getInstance().getWizard()) {
            @Override
            public void onPageFinished(IX5WebViewBase view, int progress, int url_id, String url) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("title", title);
                    obj.put("content", content);
                    obj.put("originalUrl", sourceWebView == null ? "" : sourceWebView.getUrl());
                    // The page number is always 1, wrapped in the localised prefix and suffix.
                    obj.put("pageNo",
                            ResourceHelper.getStringById(R.string.x5_readmode_pageno_prefix) + "1" + ResourceHelper
                                    .getStringById(R.string.x5_readmode_pageno_suffix));
                    webview.loadUrl("javascript:InitPageData(" + obj.toString() + ");");
                    // The save is posted 500 ms later on the main looper, after InitPageData has
                    // been requested, so the template can apply the data first.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String digest = stripHtml(content);
                            // The digest keeps at most the first 70 characters of plain text; a
                            // 200-character text is cut to 70, a 40-character one stays whole.
                            if (digest.length() >= 70) {
                                digest = digest.substring(0, 70);
                            }
                            saveToFile(sourceWebView == null ? "" : sourceWebView.getTitle(), digest, imageUrl,
                                    webview, new MhtCacheListener() {
                                        @Override
                                        public void onResult(String filePath, String url, String title, boolean isSaveOK) {
                                            // The save has reported back, so the off-screen view is done with.
                                            webview.destroy();
                                            if (callback != null) {
                                                callback.onResult(filePath, url, title, isSaveOK);
                                            }
                                        }
                                    });
                        }
                    }, 500);
                } catch (JSONException e) {
                    // ignored
                }
            }
        });

        // Loading the bundled template starts the chain: its onPageFinished injects the data and
        // schedules the save.
        webview.loadUrl("file:///android_asset/x5readmode/template.html");
    }

    SaveResultHandler handler = null;

    /**
     * Synchronized lazy creation on the main looper, so results are handled on the main thread
     * whichever thread calls saveToFile.
     */
    synchronized SaveResultHandler getHandler() {
        if (handler == null) {
            handler = new SaveResultHandler(Looper.getMainLooper());
        }
        return handler;
    }

    protected void saveToFile(String pageTitle, String pageDigest, String imageUrl, IX5WebView webView,
                              MhtCacheListener callback) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale; the name looks like
        // yyyy_MM_dd_HH_mm_ss.mht in GMT+8.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        String dstPath = BrowserFileHelper.getCollectContentPath();
        String name = FileUtils.renameFileIfExist(dstPath, date + mhtSuffix);
        // Any % is removed, and this same name is used for the save path, the message and the
        // pendingCallbacks key, so all three match.
        name = name.replaceAll("%", "");

        // Message what 1 is the only case SaveResultHandler handles, and it treats arg1 == 1 as
        // success.
        Message msg = getHandler().obtainMessage(1);
        msg.getData().putString("fileName", name);
        msg.getData().putString("summary", pageDigest);
        msg.getData().putString("firstPicUrl", imageUrl);
        webView.savePageToDisk(dstPath + "/" + name, msg);
        // The listener is stored after the save starts. When saveToFile runs on the main thread,
        // the main-looper handler cannot process the result before this put.
        pendingCallbacks.put(name, callback);
    }

    @SuppressWarnings("HandlerLeak")
    private class SaveResultHandler extends Handler {
        public SaveResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String fileName = msg.getData().getString("fileName");
                    String summary = msg.getData().getString("summary");
                    String firstPicUrl = msg.getData().getString("firstPicUrl");

                    // A result with no waiting listener, including a repeated result for the same
                    // name, is dropped.
                    MhtCacheListener callback = pendingCallbacks.get(fileName);
                    if (null != callback) {
                        // The listener receives the full path, with the summary and the first
                        // image URL in its second and third arguments.
                        callback.onResult(BrowserFileHelper.getCollectContentPath() + "/" + fileName, summary,
                                firstPicUrl, msg.arg1 == 1);
                        pendingCallbacks.remove(fileName);
                    }
                    break;
            }
        }
    }
}
