package com.tencent.mtt.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.SignatureUtils;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The native side of one page's JavaScript APIs: which page it is (url, title), whether that page may use an API, and
 * the way back into the page (callJs, sendResult and the other callbacks through window.qb_bridge). Subclasses serve
 * the X5 web view (X5JsHost), the system WebView (SysJsBridge) or forward to another host (DelegatingWebClient).
 *
 * A page may use the APIs when it is one of the browser's own (qb:// and the app's asset and data files) or when its
 * host is on a domain list the server sent (SecurityRecord.getUrlPermission); only the browser's own pages are fully
 * trusted.
 */
public class JsBridgeHost {

    /** Told when the page's web view goes away. */
    public interface JsListener {
        void onWebViewDestroyed();
    }

    /** A question put to the user before a page may do something (add a shortcut, install an app). */
    public interface JsCallback {
        /** The question; null when there is nothing to ask about, which counts as "no". */
        String getMessage();

        void onResult(boolean result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, JsListener> listeners = new HashMap<String, JsListener>();
    private IX5WebView x5View;
    private BrowserWebView browserView;
    private WebView systemView;
    private String url;
    private String title;
    private float progress;
    private boolean released;

    public JsBridgeHost() {
    }

    protected void attach(IX5WebView webView) {
        this.x5View = webView;
        onAttached();
    }

    protected void attachWebView(BrowserWebView webView) {
        this.browserView = webView;
        onAttached();
    }

    protected void attachSystemWebView(WebView webView) {
        this.systemView = webView;
        onAttached();
    }

    /** Called once a view is attached. */
    public void onAttached() {
        released = false;
    }

    public void onDetached() {
    }

    public void init() {
    }

    // ---- the page ----

    public String getUrl() {
        if (x5View != null) {
            return x5View.getUrl();
        }
        if (systemView != null) {
            return systemView.getUrl();
        }
        if (browserView != null) {
            return browserView.getUrl();
        }
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /** The page moved to another address. */
    public void updateUrl(String url) {
        setUrl(url);
    }

    public String getTitle() {
        if (x5View != null) {
            return x5View.getTitle();
        }
        if (systemView != null) {
            return systemView.getTitle();
        }
        if (browserView != null) {
            return browserView.getTitle();
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getScale() {
        return 1.0F;
    }

    public void onReceivedError(String description, int errorCode, String failingUrl, String mimeType) {
    }

    /** The view the page runs in, as a key for data kept per page. */
    public Object getViewObject() {
        if (x5View != null) {
            return x5View;
        }
        return systemView != null ? systemView : browserView;
    }

    /** The address the view shows, which its cookies are kept under (x5mtt.getQCookie). */
    public String getViewId() {
        return getUrl();
    }

    private View getView() {
        if (x5View != null) {
            return x5View.getView();
        }
        return systemView != null ? systemView : browserView;
    }

    private Activity getActivity() {
        View view = getView();
        Context context = view == null ? null : view.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** True while the host serves a page that has not gone away. */
    public boolean isAlive() {
        return !released && getViewObject() != null;
    }

    public boolean isAvailable() {
        return isAlive();
    }

    /** True for a page in a browser tab, false for one in a card or dialog. */
    public boolean isTab() {
        View view = getView();
        for (Object parent = view == null ? null : view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof X5PageContainer) {
                return true;
            }
        }
        return false;
    }

    /** True for a page on the home screen's cards (qb:// pages not in a tab). */
    public boolean isNaviCardHost() {
        return !isTab() && isInternalPage();
    }

    public boolean isNightMode() {
        return BrowserEngine.getInstance().getSkinManager().isNightMode();
    }

    // ---- permissions ----

    /** The browser's own pages: qb:// and the app's own files. */
    protected boolean isInternalPage() {
        String page = getUrl();
        if (page == null) {
            return false;
        }
        if (page.startsWith("qb://") || page.startsWith("file:///android_asset/")) {
            return true;
        }
        Context context = BrowserEngine.getInstance().getContext();
        return context != null && page.startsWith("file://" + context.getApplicationInfo().dataDir);
    }

    /** The page's host is on a domain list the server sent. */
    private boolean isListedPage() {
        String page = getUrl();
        return page != null && UrlUtils.isHttpUrl(page)
                && BrowserEngine.getInstance().getSecurityManager().isUrlAllowed(page);
    }

    /** 1 when the page may call the API (a key such as "x5mtt.share"), else 0. */
    public int getJsApiPermission(String api) {
        if (isInternalPage()) {
            return 1;
        }
        String page = getUrl();
        return page == null ? 0 : BrowserEngine.getInstance().getSecurityManager().getUrlPermission(page, api);
    }

    public int getApiPermission(String api) {
        return getJsApiPermission(api);
    }

    public int checkApiPermission(String api) {
        return getJsApiPermission(api);
    }

    public int getMethodPermission(String api) {
        return getJsApiPermission(api);
    }

    public int queryPermission(String api) {
        return getJsApiPermission(api);
    }

    /** Only the browser's own pages. */
    public boolean isFullyTrusted() {
        return isInternalPage();
    }

    public boolean isTrustedPage() {
        return isInternalPage() || isListedPage();
    }

    public boolean isTrustedDomain() {
        return isTrustedPage();
    }

    public boolean isTrustedHost() {
        return isTrustedPage();
    }

    public boolean isShareTrusted() {
        return isTrustedPage();
    }

    public boolean hasPermission() {
        return isTrustedPage();
    }

    /** A named right ("login", ...) of the page. */
    public boolean hasPermission(String right) {
        return getJsApiPermission(right) == 1 || isTrustedPage();
    }

    public boolean canAccessHistory() {
        return isTrustedPage();
    }

    public boolean isLocationAllowed() {
        return isTrustedPage();
    }

    /** Any web page may ask to share itself. */
    public boolean isShareEnabled() {
        String page = getUrl();
        return isInternalPage() || (page != null && UrlUtils.isHttpUrl(page));
    }

    /** 1 when the page may share to the target ({"to_app": n}), -1 when not (see x5mtt.canShareTo). */
    public int canShareTo(String params) {
        return isShareEnabled() ? new JsExtensions(this).canShareTo(params) : -1;
    }

    // ---- into the page ----

    public void setJsEnabled(boolean enabled) {
        if (x5View != null) {
            x5View.getSettings().setJavaScriptEnabled(enabled);
        } else if (systemView != null) {
            systemView.getSettings().setJavaScriptEnabled(enabled);
        } else if (browserView != null) {
            browserView.getWebSettings().setJavaScriptEnabled(enabled);
        }
    }

    public void loadUrl(String url) {
        if (x5View != null) {
            x5View.loadUrl(url);
        } else if (systemView != null) {
            systemView.loadUrl(url);
        } else if (browserView != null) {
            browserView.loadUrl(url);
        }
    }

    public void loadUrlAndReload(String url) {
        loadUrl(url);
    }

    /** Runs a script in the page ("javascript:" URL), on the main thread. */
    public void executeScript(final String script) {
        if (script == null || released) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    public void callJs(String script) {
        executeScript(script);
    }

    /** Calls a page function with arguments, each given as JSON (strings quoted). */
    public void callJs(String function, Object[] args) {
        StringBuilder script = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(toJs(args[i]));
        }
        executeScript(script.append(')').toString());
    }

    static String toJs(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /** Answers a qb_bridge.nativeExec call: the page's callback gets the result and stays registered. */
    public void sendResult(String callbackId, JSONObject result) {
        callJs("window.qb_bridge && qb_bridge.callbackFromNative", new Object[]{callbackId, result, Boolean.TRUE, Boolean.TRUE});
    }

    /** Answers a qb_bridge.nativeExec call with an error; the page's callback is then dropped. */
    public void sendError(String callbackId, JSONObject error) {
        callJs("window.qb_bridge && qb_bridge.callbackFromNative", new Object[]{callbackId, error, Boolean.FALSE, Boolean.FALSE});
    }

    public void sendSuccess(String callbackId, JSONObject result) {
        sendResult(callbackId, result);
    }

    public void sendFailure(String callbackId, JSONObject error) {
        sendError(callbackId, error);
    }

    /** Fires a page event (qb_bridge.fireEvent), such as "onvolumeup". */
    public void fireEvent(String event, String data) {
        callJs("window.qb_bridge && qb_bridge.fireEvent", new Object[]{event, data});
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** The payload signed with the browser's key (mac, imsi, version and guid checks of the video player). */
    public String sign(String payload) {
        return SignatureUtils.sign(payload);
    }

    // ---- asking the user ----

    /** Asks the user the callback's question under a key; the answer goes to the callback. */
    public void putCallback(String key, final JsCallback callback) {
        final String message = callback.getMessage();
        if (message == null) {
            callback.onResult(false);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                DialogBuilder builder = new DialogBuilder();
                builder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bv), CommonDialog.ButtonType.GREEN);
                builder.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be), CommonDialog.ButtonType.DEFAULT);
                final CommonDialog dialog = builder.build();
                dialog.addContentText(message, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal),
                        ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hn));
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.onResult(v.getId() == 100);
                    }
                });
                dialog.show();
            }
        });
    }

    // ---- page features ----

    public void share(JSONObject params) {
        ShareInfo info = new ShareInfo(0);
        info.setTargetApp(params.optInt("to_app", -1));
        info.setTitle(params.optString("title", getTitle()));
        info.setUrl(params.optString("url", getUrl()));
        info.setDescription(params.optString("description"));
        info.setImageUrl(params.optString("img_url"));
        BrowserEngine.getInstance().sendShareMessage(info);
    }

    /** Downloads {"url", "name", "mimetype"} for the page. */
    public void downloadFile(JSONObject params) {
        String fileUrl = params.optString("url");
        if (fileUrl.length() == 0) {
            return;
        }
        DownloadTask task = new DownloadTask();
        task.url = fileUrl;
        task.fileName = params.optString("name", UrlUtils.guessFileName(fileUrl, null, params.optString("mimetype", null)));
        task.mimeType = params.optString("mimetype", null);
        task.referer = getUrl();
        task.webUrl = getUrl();
        task.webTitle = getTitle();
        BrowserEngine.getInstance().getPluginManager().startDownload(task);
    }

    public void lockPortrait() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void lockLandscape() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void unlockOrientation() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void setOrientation(int orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public void requestFullScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void exitFullScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // ---- video (the X5 core's; X5JsHost overrides) ----

    public void setSniffVideoInfo(String url, int appId, String currentUrl, String position) {
    }

    public boolean isAutoPlayEnabled() {
        return false;
    }

    public void setAutoPlayNext(String url, boolean autoPlay) {
    }

    /** Opens a page's video in the browser's player page. */
    public void redirectVideo(String videoUrl, int videoId, String poster, String title) {
        if (videoUrl != null && videoUrl.length() > 0) {
            BrowserEngine.getInstance().openUrl(videoUrl, (byte) 0, 1);
        }
    }

    // ---- lifetime ----

    public void addListener(String name, JsListener listener) {
        listeners.put(name, listener);
    }

    /** The page's view is gone: listeners are told and no more scripts run. */
    public void release() {
        released = true;
        for (JsListener listener : listeners.values()) {
            listener.onWebViewDestroyed();
        }
        listeners.clear();
        x5View = null;
        systemView = null;
        browserView = null;
        onDetached();
    }
}
