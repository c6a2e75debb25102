/*
 * Drives an Android WebView built in the constructor: X5 calls go to it, and the inner
 * ViewClientBridge and ChromeClientBridge pass its callbacks to whichever X5 clients the setters
 * last stored, or take a default (cancel, do not resend, deny) when none is set. Registered Java
 * objects reach pages through JsObjectBridge, whose script is run again at each page start and
 * finish. When getCurrentWebViewPackage() is null, history lives in the adapter's own list and
 * reportLoad posts start, title, progress 100 and finish to the main thread; otherwise
 * reportHistory compares the WebView's list with lastHistoryIndex and lastHistorySize. Many calls
 * have empty bodies or fixed answers.
 */
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the X5 web engine's X5WebViewAdapter, the web view its core hands out: here it runs each call on
 * Android's own WebView (getView()) and turns the WebView's callbacks into the X5 ones. Where the WebView has no renderer
 * behind it (no WebView package), it reports the pages it loads itself (see reportLoad). Engine features that the
 * WebView lacks (native snapshots, read mode, video and audio control, list boxes, selection) do nothing, answer
 * "not there", or fall back to plain drawing. Objects added with addJavascriptInterface reach the page through
 * JsObjectBridge, as the X5 core showed them (every public method, returned objects too).
 */
public class X5WebViewAdapter implements IX5WebView, IX5WebViewExtension, IX5WebSettingsExtension {

    private final WebView webView;
    private final boolean privateMode;
    private final Settings settings;
    private IX5WebViewClient viewClient;
    private IX5WebChromeClient chromeClient;
    private IX5WebViewClientExtension viewClientExtension;
    private IX5WebChromeClientExtension chromeClientExtension;
    private IX5WebBackForwardListClient backForwardListClient;
    private IX5QQBrowserClient qqBrowserClient;
    private IX5ScrollListener scrollListener;
    private PictureListener pictureListener;
    private DownloadListener downloadListener;
    private boolean fitScreen;
    private boolean dayMode = true;
    private boolean selectionMode;
    private boolean active = true;
    private int lastHistoryIndex = -1;
    private int lastHistorySize;
    /** Where no renderer is behind the WebView: the back/forward list, kept here as the X5 core keeps it. */
    private final ArrayList<HistoryItem> history = new ArrayList<HistoryItem>();
    private final JsObjectBridge jsObjects = new JsObjectBridge();

    public X5WebViewAdapter(Context context, boolean privateMode) {
        this.privateMode = privateMode;
        this.webView = new WebView(context) {
            @Override
            protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                super.onScrollChanged(left, top, oldLeft, oldTop);
                if (viewClientExtension != null) {
                    viewClientExtension.onScrollChanged(left, top, oldLeft, oldTop);
                    // the sliding title scrolls with the page
                    viewClientExtension.onSlidingTitleOffScreen(left, top);
                }
            }

            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int rangeX, int rangeY,
                                           int maxX, int maxY, boolean isTouchEvent) {
                if (scrollListener != null
                        && scrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, rangeX, rangeY, maxX, maxY, isTouchEvent)) {
                    return true;
                }
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, rangeX, rangeY, maxX, maxY, isTouchEvent);
            }
        };
        this.settings = new Settings(webView.getSettings());
        if (privateMode) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.addJavascriptInterface(jsObjects, JsObjectBridge.NAME);
        webView.setWebViewClient(new ViewClientBridge());
        webView.setWebChromeClient(new ChromeClientBridge());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (downloadListener != null) {
                downloadListener.onDownloadStart(url, "GET", null, userAgent, contentDisposition, mimeType, contentLength,
                        webView.getUrl(), null);
            }
        });
    }

    // ---- IX5WebViewBase / IX5WebView ----

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    @SuppressWarnings("deprecation")
    public float getScale() {
        return webView.getScale();
    }

    @Override
    @SuppressWarnings("deprecation")
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return webView.getHttpAuthUsernamePassword(host, realm);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        webView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPictureListener(PictureListener listener) {
        pictureListener = listener;
        webView.setPictureListener(listener == null ? null : (view, picture) -> {
            if (pictureListener != null) {
                pictureListener.onNewPicture(X5WebViewAdapter.this, picture, false);
                if (view.getContentHeight() > 0) {
                    pictureListener.onNewPictureIfHaveContent(X5WebViewAdapter.this, picture);
                }
            }
        });
    }

    @Override
    public IX5WebSettings getSettings() {
        return settings;
    }

    @Override
    public IX5WebSettingsExtension getSettingsExtension() {
        return this;
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /** A WebView with no WebView package behind it (a host without a renderer) reports no page loads. */
    private static boolean noRenderer() {
        return WebView.getCurrentWebViewPackage() == null;
    }

    /**
     * Where no renderer is behind the WebView, the stand-in reports, as the X5 core does, each page it starts: its
     * start, its new history entry (or, at index, the entry gone back or forward to), the title the WebView gives,
     * its progress to the end and its finish.
     */
    private void reportLoad(final String url, final int index) {
        if (!noRenderer()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ViewClientBridge client = new ViewClientBridge();
            client.onPageStarted(webView, url, null);
            if (index < 0) {
                history.subList(lastHistoryIndex + 1, history.size()).clear();
                history.add(new HistoryItem(url, url, webView.getTitle(), null, ++lastHistoryIndex));
                lastHistorySize = history.size();
                if (backForwardListClient != null) {
                    backForwardListClient.onNewHistoryItem(history.get(lastHistoryIndex));
                }
            } else if (backForwardListClient != null) {
                backForwardListClient.onIndexChanged(history.get(index), index);
            }
            ChromeClientBridge chrome = new ChromeClientBridge();
            chrome.onReceivedTitle(webView, webView.getTitle());
            chrome.onProgressChanged(webView, 100);
            client.onPageFinished(webView, url);
        });
    }

    /** A page that comes in stands at its top, with the sliding title on screen. */
    private void titleOnScreen() {
        if (viewClientExtension != null) {
            viewClientExtension.onSlidingTitleOffScreen(0, 0);
        }
    }

    /** A javascript: URL runs its script in the current page; it is no page load. */
    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.regionMatches(true, 0, "javascript:", 0, 11)) {
            webView.evaluateJavascript(url.substring(11), null);
            return;
        }
        webView.loadUrl(url, headers);
        titleOnScreen();
        reportLoad(url, -1);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
        reportLoad("data:" + mimeType + "," + data, -1);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public boolean canGoBack() {
        return canGoBackOrForward(-1);
    }

    @Override
    public boolean canGoForward() {
        return canGoBackOrForward(1);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        int index = lastHistoryIndex + steps;
        return noRenderer() ? index >= 0 && index < history.size() : webView.canGoBackOrForward(steps);
    }

    @Override
    public void goBack() {
        goBackOrForward(-1);
    }

    @Override
    public void goForward() {
        goBackOrForward(1);
    }

    /** Without a renderer, moves in the stand-in's own list and reports the entry's page as loaded again. */
    @Override
    public void goBackOrForward(int steps) {
        if (!noRenderer()) {
            webView.goBackOrForward(steps);
        } else if (steps != 0 && canGoBackOrForward(steps)) {
            lastHistoryIndex += steps;
            webView.loadUrl(history.get(lastHistoryIndex).getUrl());
            reportLoad(history.get(lastHistoryIndex).getUrl(), lastHistoryIndex);
        }
    }

    /** Drops every entry but the current one. */
    @Override
    public void clearHistory() {
        webView.clearHistory();
        if (noRenderer() && lastHistoryIndex >= 0) {
            HistoryItem current = history.get(lastHistoryIndex);
            history.clear();
            history.add(new HistoryItem(current.url, current.originalUrl, current.title, current.favicon, 0));
            lastHistoryIndex = 0;
            lastHistorySize = 1;
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    /** The entry offset steps from the current one, or null. */
    @Override
    public IX5WebHistoryItem getHistoryItem(int offset) {
        if (noRenderer()) {
            return canGoBackOrForward(offset) ? history.get(lastHistoryIndex + offset) : null;
        }
        WebBackForwardList list = webView.copyBackForwardList();
        int index = list.getCurrentIndex() + offset;
        if (index < 0 || index >= list.getSize()) {
            return null;
        }
        return new HistoryItem(list.getItemAtIndex(index), index);
    }

    /** The WebView keeps its history to itself; an entry cannot be taken out of it. */
    @Override
    public void removeHistoryItem(int offset) {
    }

    @Override
    public int getCurrentHistoryItemIndex() {
        return noRenderer() ? lastHistoryIndex : webView.copyBackForwardList().getCurrentIndex();
    }

    @Override
    public Bundle saveState(Bundle outState) {
        webView.saveState(outState);
        return outState;
    }

    @Override
    public Bundle restoreState(Bundle inState) {
        return webView.restoreState(inState) != null ? inState : null;
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void active() {
        active = true;
        webView.onResume();
    }

    @Override
    public void deactive() {
        active = false;
        webView.onPause();
    }

    @Override
    public void onPauseActiveDomObject() {
        webView.onPause();
    }

    @Override
    public void onResumeActiveDomObject() {
        if (active) {
            webView.onResume();
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Reached through JsObjectBridge, which the page sees from its next start on (and at once, if loaded).
        jsObjects.add(name, object);
        injectJsObjects();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        jsObjects.remove(name);
    }

    /** Defines the page's window objects for the registered Java objects (see JsObjectBridge). */
    void injectJsObjects() {
        if (!jsObjects.isEmpty()) {
            webView.evaluateJavascript(jsObjects.script(), null);
        }
    }

    JsObjectBridge getJsObjects() {
        return jsObjects;
    }

    @Override
    public void setWebViewClient(IX5WebViewClient client) {
        viewClient = client;
    }

    @Override
    public void setWebChromeClient(IX5WebChromeClient client) {
        chromeClient = client;
    }

    @Override
    public void setWebViewClientExtension(IX5WebViewClientExtension extension) {
        viewClientExtension = extension;
    }

    @Override
    public void setWebChromeClientExtension(IX5WebChromeClientExtension extension) {
        chromeClientExtension = extension;
    }

    @Override
    public IX5WebChromeClientExtension getWebChromeClientExtension() {
        return chromeClientExtension;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void setWebBackForwardListClient(IX5WebBackForwardListClient client) {
        backForwardListClient = client;
    }

    @Override
    public void setQQBrowserClient(IX5QQBrowserClient client) {
        qqBrowserClient = client;
    }

    @Override
    public void setScrollListener(IX5ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setSelectListener(Object listener) {
    }

    @Override
    public HitTestResult getHitTestResult() {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return new HitTestResult();
        }
        Object data = null;
        if (result.getType() == HitTestResult.IMAGE_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = result.getExtra();
            data = image;
        } else if (result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageAnchorData image = new HitTestResult.ImageAnchorData();
            image.mPicUrl = result.getExtra();
            data = image;
        } else if (result.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
            HitTestResult.AnchorData anchor = new HitTestResult.AnchorData();
            anchor.mAnchorUrl = result.getExtra();
            data = anchor;
        }
        return new HitTestResult(result.getType(), result.getExtra(), data, null, false);
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public int getContentWidth() {
        return webView.getWidth();
    }

    @Override
    public int getScrollX() {
        return webView.getScrollX();
    }

    @Override
    public int getScrollY() {
        return webView.getScrollY();
    }

    @Override
    public boolean pageUp(boolean top, int height) {
        return webView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom, int height) {
        return webView.pageDown(bottom);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int findAll(String find) {
        return webView.findAll(find);
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void clearMatches() {
        webView.clearMatches();
    }

    @Override
    @SuppressWarnings("deprecation")
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    /** Draws the visible page into a bitmap file; false when the view has no size or the file cannot be written. */
    @Override
    public boolean capturePageToFile(Bitmap.Config config, String path, boolean onlyVisible, int width, int height) {
        Bitmap bitmap = drawToBitmap(width > 0 ? width : webView.getWidth(), height > 0 ? height : webView.getHeight(), config);
        if (bitmap == null) {
            return false;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private Bitmap drawToBitmap(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public Drawable snapshot(int mode, boolean fullScreen) {
        Bitmap bitmap = drawToBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap == null ? null : new BitmapDrawable(webView.getResources(), bitmap);
    }

    @Override
    public void snapshotVisible(Canvas canvas, boolean drawTitleBar, boolean a, boolean b, boolean c) {
        canvas.save();
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        canvas.restore();
    }

    @Override
    public void snapshotWholePage(Canvas canvas, boolean a, boolean drawTitleBar) {
        webView.draw(canvas);
    }

    @Override
    public boolean drawPreReadBaseLayer(Canvas canvas, boolean flag) {
        return false;
    }

    @Override
    public Drawable wrapDrawableWithNativeBitmap(Drawable drawable, int backgroundColor, Bitmap.Config config) {
        return drawable;
    }

    @Override
    public void invalidateContent() {
        webView.invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public void setInitialScale(int scale) {
        webView.setInitialScale(scale);
    }

    @Override
    public void setDrawWithBuffer(boolean buffered) {
        webView.setLayerType(buffered ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void setVerticalTrackDrawable(Drawable drawable) {
        webView.setVerticalScrollbarTrackDrawable(drawable);
    }

    @Override
    public void setVerticalScrollBarDrawable(Drawable drawable) {
        webView.setVerticalScrollbarThumbDrawable(drawable);
    }

    @Override
    public void setHorizontalScrollBarDrawable(Drawable drawable) {
        webView.setHorizontalScrollbarThumbDrawable(drawable);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setScrollBarDefaultDelayBeforeFade(int delay) {
        webView.setScrollBarDefaultDelayBeforeFade(delay);
    }

    /** The WebView has no title bar slot; the view is not shown inside the page. */
    @Override
    public void setEmbTitleView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setEyeShieldMode(boolean enabled, int color) {
        webView.setBackgroundColor(enabled ? color : 0xFFFFFFFF);
    }

    @Override
    public void cancelLongPress() {
        webView.cancelLongPress();
    }

    @Override
    public String getFocusCandidateText() {
        return "";
    }

    @Override
    public boolean inputNodeIsPasswordType() {
        return false;
    }

    @Override
    public boolean inputNodeIsPhoneType() {
        return false;
    }

    @Override
    public boolean requestFocusForInputNode(int direction) {
        return webView.requestFocus(direction);
    }

    /** Runs a script on the page's focused input; value is the JSON-quoted text. */
    private void editFocusedInput(String text, boolean replace) {
        String value = org.json.JSONObject.quote(text == null ? "" : text);
        webView.evaluateJavascript("(function(){var e=document.activeElement;if(!e||!('value' in e))return;"
                + (replace ? "e.value=" + value + ";"
                : "var s=e.selectionStart,t=e.selectionEnd;if(s==null){e.value+=" + value + ";}else{e.value=e.value.slice(0,s)+"
                + value + "+e.value.slice(t);e.selectionStart=e.selectionEnd=s+" + value + ".length;}")
                + "e.dispatchEvent(new Event('input',{bubbles:true}));})()", null);
    }

    @Override
    public void replaceAllInputText(String text) {
        editFocusedInput(text, true);
    }

    /** Puts the text into the page's focused input at the caret, replacing any selection. */
    @Override
    public void pasteText(CharSequence text) {
        editFocusedInput(text == null ? null : text.toString(), false);
    }

    @Override
    public void clearTextEntry() {
    }

    @Override
    public void clearTextFieldLongPressStatus() {
    }

    @Override
    public void enterSelectionMode(boolean selectAll) {
        selectionMode = true;
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int seletionStatus() {
        return selectionMode ? 1 : 0;
    }

    @Override
    public Point getSinglePressPoint() {
        return null;
    }

    @Override
    public void replyListBox(int index) {
    }

    @Override
    public void replyMultiListBox(int count, boolean[] selected) {
    }

    @Override
    public void forceSyncOffsetToCore() {
    }

    @Override
    public void dumpDisplayTree() {
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public void pruneMemoryCache() {
    }

    @Override
    public void trimMemory(int level) {
    }

    @Override
    public void onAppExit() {
    }

    @Override
    public boolean isMobileSite() {
        String url = webView.getUrl();
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.startsWith("m.") || host.startsWith("wap.") || host.startsWith("3g."));
    }

    @Override
    public boolean isEnableSetFont() {
        return true;
    }

    @Override
    public boolean isPreReadCanGoForward() {
        return false;
    }

    @Override
    public boolean getSolarMode() {
        return !dayMode;
    }

    @Override
    public boolean getAutoPlayFlag() {
        return false;
    }

    @Override
    public void setAutoPlayNextVideo(String url, boolean autoPlay) {
    }

    @Override
    public void setSharedVideoTime(int time) {
    }

    @Override
    public void setSniffVideoInfo(String url, int appId, String currentUrl, String position) {
    }

    @Override
    public <T> ArrayList<T> getAllVideoTime() {
        return null;
    }

    @Override
    public <T> T getActiveVideoProxy() {
        return null;
    }

    @Override
    public boolean isPluginFullScreen() {
        return false;
    }

    @Override
    public void exitPluginFullScreen() {
    }

    @Override
    public void updateFullScreenInfo(boolean hideBottom, int screenWidth, int screenHeight, int statusBarHeight) {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void checkX5ReadModeAvailable() {
    }

    /** Read mode is the core's; the WebView never offers it. */
    @Override
    public void checkX5ReadModeAvailable(ValueCallback<Bundle> callback) {
        callback.onReceiveValue(null);
    }

    @Override
    public void prepareX5ReadPageData() {
    }

    @Override
    public void prepareX5ReadPageData(ValueCallback<Bundle> callback) {
        callback.onReceiveValue(null);
    }

    @Override
    public void reloadCustomMetaData() {
    }

    /** Saves the page as a web archive; the message carries the saved path, or null on failure. */
    @Override
    public void savePageToDisk(String path, Message resultMessage) {
        webView.saveWebArchive(path, false, value -> {
            if (resultMessage != null) {
                resultMessage.obj = value;
                resultMessage.sendToTarget();
            }
        });
    }

    @Override
    public void sendRememberMsg(String url, String username, String password, Message message) {
        if (message != null) {
            message.sendToTarget();
        }
    }

    @Override
    public void sendResumeMsg(String url, String username, String password, Message message) {
        if (message != null) {
            message.sendToTarget();
        }
    }

    @Override
    public void setBackFromSystem() {
    }

    @Override
    public void onFingerSearchResult(String text, int type, String extra) {
    }

    /** Finger search is the core's; the WebView has none. */
    @Override
    public void doFingerSearchIfNeed() {
    }

    /** Shows the image at the point by loading its address, when the point is on an image. */
    @Override
    public void showImage(int x, int y) {
        HitTestResult result = getHitTestResult();
        if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            webView.loadUrl(result.getExtra());
        }
    }

    @Override
    public void onFloatAddressBarChanged(boolean shown) {
    }

    @Override
    public void onPageTransFormationSettingChanged(boolean enabled) {
    }

    // ---- IX5WebViewExtension ----

    @Override
    public boolean isEditingMode() {
        return false;
    }

    @Override
    public void setTextFieldInLongPressStatus(boolean inLongPress) {
    }

    // ---- IX5WebSettingsExtension ----

    @Override
    public void setDayOrNight(boolean day) {
        dayMode = day;
    }

    @Override
    public void setFitScreen(boolean fit) {
        fitScreen = fit;
        webView.getSettings().setLoadWithOverviewMode(fit);
        webView.getSettings().setUseWideViewPort(fit);
    }

    @Override
    public boolean isFitScreen() {
        return fitScreen;
    }

    @Override
    public void setPreFectch(boolean enabled) {
    }

    @Override
    public void setWapSitePreferred(boolean preferred) {
    }

    @Override
    public void setShouldTrackVisitedLinks(boolean track) {
    }

    @Override
    public void setRememberScaleValue(boolean remember) {
    }

    @Override
    public void setEnableUnderLine(boolean underline) {
    }

    @Override
    public void setOnlyDomTreeBuild(boolean only) {
    }

    @Override
    public void setReadModeWebView(boolean readMode) {
    }

    @Override
    public void setPageSolarEnableFlag(boolean enabled) {
    }

    // ---- the WebView's callbacks, passed on in the X5 form ----

    /** Tells the back/forward client what changed in the WebView's history since the last look. */
    private void reportHistory() {
        if (backForwardListClient == null) {
            return;
        }
        WebBackForwardList list = webView.copyBackForwardList();
        int index = list.getCurrentIndex();
        int size = list.getSize();
        if (index < 0) {
            return;
        }
        HistoryItem current = new HistoryItem(list.getItemAtIndex(index), index);
        if (size > lastHistorySize && index == size - 1) {
            backForwardListClient.onNewHistoryItem(current);
        } else if (index != lastHistoryIndex) {
            backForwardListClient.onIndexChanged(current, index);
        }
        lastHistoryIndex = index;
        lastHistorySize = size;
    }

    private class ViewClientBridge extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (viewClientExtension != null && viewClientExtension.preShouldOverrideUrlLoading(X5WebViewAdapter.this, url)) {
                return true;
            }
            return viewClient != null && viewClient.shouldOverrideUrlLoading(X5WebViewAdapter.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectJsObjects();
            if (viewClient != null) {
                viewClient.onPageStarted(X5WebViewAdapter.this, 0, 0, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectJsObjects();
            if (viewClient != null) {
                viewClient.onPageFinished(X5WebViewAdapter.this, 0, 0, url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (viewClient != null) {
                viewClient.doUpdateVisitedHistory(X5WebViewAdapter.this, url, isReload);
            }
            reportHistory();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (viewClient != null) {
                viewClient.onLoadResource(X5WebViewAdapter.this, url);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (viewClient != null) {
                viewClient.onReceivedError(X5WebViewAdapter.this, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (viewClient != null) {
                viewClient.onScaleChanged(X5WebViewAdapter.this, oldScale, newScale);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (viewClient != null) {
                viewClient.onFormResubmission(X5WebViewAdapter.this, dontResend, resend);
            } else {
                dontResend.sendToTarget();
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (viewClient != null) {
                viewClient.onUnhandledKeyEvent(X5WebViewAdapter.this, event);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return viewClient != null && viewClient.shouldOverrideKeyEvent(X5WebViewAdapter.this, event);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (viewClient != null) {
                viewClient.onReceivedLoginRequest(X5WebViewAdapter.this, realm, account, args);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = viewClient == null ? null : viewClient.shouldInterceptRequest(X5WebViewAdapter.this, url);
            return response == null ? null
                    : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final android.webkit.HttpAuthHandler handler, String host, String realm) {
            if (viewClient == null) {
                handler.cancel();
                return;
            }
            viewClient.onReceivedHttpAuthRequest(X5WebViewAdapter.this, new HttpAuthHandler() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }

                @Override
                public boolean useHttpAuthUsernamePassword() {
                    return handler.useHttpAuthUsernamePassword();
                }
            }, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
            if (viewClient == null) {
                handler.cancel();
                return;
            }
            viewClient.onReceivedSslError(X5WebViewAdapter.this, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }

                @Override
                public String getUrl() {
                    return error.getUrl();
                }

                @Override
                public SslCertificate getCertificate() {
                    return error.getCertificate();
                }

                @Override
                public boolean hasError(int code) {
                    return error.hasError(code);
                }
            });
        }
    }

    private class ChromeClientBridge extends WebChromeClient {
        private JsResult wrap(final android.webkit.JsResult result) {
            return new JsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (chromeClient != null) {
                chromeClient.onProgressChanged(X5WebViewAdapter.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(X5WebViewAdapter.this, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (chromeClient != null) {
                chromeClient.onReceivedIcon(X5WebViewAdapter.this, icon);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null && chromeClient.onJsAlert(X5WebViewAdapter.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null && chromeClient.onJsConfirm(X5WebViewAdapter.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null && chromeClient.onJsBeforeUnload(X5WebViewAdapter.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  final android.webkit.JsPromptResult result) {
            return chromeClient != null && chromeClient.onJsPrompt(X5WebViewAdapter.this, url, message, defaultValue,
                    new JsPromptResult() {
                        @Override
                        public void confirm(String value) {
                            result.confirm(value);
                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }
                    });
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
            if (chromeClient == null) {
                return false;
            }
            MessageLevel level = message.messageLevel();
            return chromeClient.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(), message.lineNumber(),
                    ConsoleMessage.MessageLevel.valueOf(level.name())));
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (chromeClient != null) {
                chromeClient.onCloseWindow(X5WebViewAdapter.this);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            if (chromeClient != null) {
                chromeClient.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (chromeClient != null) {
                chromeClient.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback::onCustomViewHidden);
            }
        }

        @Override
        public void onHideCustomView() {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            if (chromeClient == null) {
                return false;
            }
            String[] types = params.getAcceptTypes();
            chromeClient.openFileChooser(filePathCallback, types != null && types.length > 0 ? types[0] : "",
                    params.isCaptureEnabled() ? "*" : "", params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
            return true;
        }
    }

    private static class HistoryItem implements IX5WebHistoryItem {
        private final String url;
        private final String originalUrl;
        private final String title;
        private final Bitmap favicon;
        private final int index;

        HistoryItem(WebHistoryItem item, int index) {
            this(item.getUrl(), item.getOriginalUrl(), item.getTitle(), item.getFavicon(), index);
        }

        HistoryItem(String url, String originalUrl, String title, Bitmap favicon, int index) {
            this.url = url;
            this.originalUrl = originalUrl;
            this.title = title;
            this.favicon = favicon;
            this.index = index;
        }

        @Override
        public int getId() {
            return index;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getOriginalUrl() {
            return originalUrl;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Bitmap getFavicon() {
            return favicon;
        }

        @Override
        public boolean getIsSubmitForm() {
            return false;
        }

        @Override
        public boolean canDrawBaseLayer() {
            return false;
        }
    }

    /** The X5 settings over the WebView's own. */
    private static class Settings implements IX5WebSettings {
        private final WebSettings settings;

        Settings(WebSettings settings) {
            this.settings = settings;
        }

        @Override
        public void setJavaScriptEnabled(boolean enabled) {
            settings.setJavaScriptEnabled(enabled);
        }

        @Override
        public void setLoadsImagesAutomatically(boolean enabled) {
            settings.setLoadsImagesAutomatically(enabled);
        }

        @Override
        public void setSupportZoom(boolean support) {
            settings.setSupportZoom(support);
        }

        @Override
        public void setBuiltInZoomControls(boolean enabled) {
            settings.setBuiltInZoomControls(enabled);
        }

        @Override
        public void setUseWideViewPort(boolean use) {
            settings.setUseWideViewPort(use);
        }

        @Override
        public void setLoadWithOverviewMode(boolean overview) {
            settings.setLoadWithOverviewMode(overview);
        }

        @Override
        public void setDomStorageEnabled(boolean enabled) {
            settings.setDomStorageEnabled(enabled);
        }

        @Override
        public void setDatabaseEnabled(boolean enabled) {
            settings.setDatabaseEnabled(enabled);
        }

        /** The WebView picks its own database folder. */
        @Override
        public void setDatabasePath(String path) {
        }

        /** The WebView has no application cache any more. */
        @Override
        public void setAppCachePath(String path) {
        }

        /** The WebView picks its own geolocation database. */
        @Override
        public void setGeolocationDatabasePath(String path) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setAllowFileAccessFromFileURLs(boolean allow) {
            settings.setAllowFileAccessFromFileURLs(allow);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setAllowUniversalAccessFromFileURLs(boolean allow) {
            settings.setAllowUniversalAccessFromFileURLs(allow);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setSavePassword(boolean save) {
            settings.setSavePassword(save);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setSaveFormData(boolean save) {
            settings.setSaveFormData(save);
        }

        @Override
        public void setTextSize(TextSize size) {
            int[] zoom = {50, 75, 100, 150, 200};
            settings.setTextZoom(zoom[size.ordinal()]);
        }

        @Override
        public void setUserAgent(String userAgent) {
            settings.setUserAgentString(userAgent);
        }
    }
}
