/*
 * Declares the web view a core hands out, adding to the base calls: loading, history, lifecycle,
 * client hookup, find, snapshots, text input, memory trimming, and video and read-mode hooks.
 * Every member is abstract except the memory helper, which reads this process's PSS straight from
 * Debug.
 */
package com.tencent.smtt.export.internal.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the X5 web engine's IX5WebView, the web view a core hands out. In this build it is
 * served by com.tencent.smtt.webkit.adapter.X5WebViewAdapter over Android's own WebView.
 */
public interface IX5WebView extends IX5WebViewBase {

    View getView();

    IX5WebSettings getSettings();

    IX5WebSettingsExtension getSettingsExtension();

    IX5WebViewExtension getX5WebViewExtension();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> headers);

    void postUrl(String url, byte[] postData);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void reload();

    void stopLoading();

    boolean canGoBack();

    boolean canGoForward();

    boolean canGoBackOrForward(int steps);

    void goBack();

    void goForward();

    void goBackOrForward(int steps);

    void clearHistory();

    void clearCache(boolean includeDiskFiles);

    IX5WebHistoryItem getHistoryItem(int offset);

    void removeHistoryItem(int offset);

    int getCurrentHistoryItemIndex();

    Bundle saveState(Bundle outState);

    Bundle restoreState(Bundle inState);

    void destroy();

    void onPause();

    void onResume();

    void pauseTimers();

    void resumeTimers();

    void active();

    void deactive();

    void onPauseActiveDomObject();

    void onResumeActiveDomObject();

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String name);

    void setWebViewClient(IX5WebViewClient client);

    void setWebChromeClient(IX5WebChromeClient client);

    void setWebViewClientExtension(com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension extension);

    void setWebChromeClientExtension(com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension extension);

    void setDownloadListener(DownloadListener listener);

    void setWebBackForwardListClient(IX5WebBackForwardListClient client);

    void setQQBrowserClient(IX5QQBrowserClient client);

    void setScrollListener(IX5ScrollListener listener);

    void setSelectListener(Object listener);

    HitTestResult getHitTestResult();

    int getContentHeight();

    int getContentWidth();

    int getScrollX();

    int getScrollY();

    boolean pageUp(boolean top, int height);

    boolean pageDown(boolean bottom, int height);

    int findAll(String find);

    void findNext(boolean forward);

    void clearMatches();

    Picture capturePicture();

    boolean capturePageToFile(Bitmap.Config config, String path, boolean onlyVisible, int width, int height);

    Drawable snapshot(int mode, boolean fullScreen);

    void snapshotVisible(Canvas canvas, boolean drawTitleBar, boolean a, boolean b, boolean c);

    void snapshotWholePage(Canvas canvas, boolean a, boolean drawTitleBar);

    boolean drawPreReadBaseLayer(Canvas canvas, boolean flag);

    Drawable wrapDrawableWithNativeBitmap(Drawable drawable, int backgroundColor, Bitmap.Config config);

    void invalidateContent();

    void setBackgroundColor(int color);

    void setInitialScale(int scale);

    void setDrawWithBuffer(boolean buffered);

    void setVerticalTrackDrawable(Drawable drawable);

    void setVerticalScrollBarDrawable(Drawable drawable);

    void setHorizontalScrollBarDrawable(Drawable drawable);

    void setHorizontalScrollBarEnabled(boolean enabled);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setScrollBarDefaultDelayBeforeFade(int delay);

    void setEmbTitleView(View view, ViewGroup.LayoutParams params);

    void setEyeShieldMode(boolean enabled, int color);

    void cancelLongPress();

    String getFocusCandidateText();

    boolean inputNodeIsPasswordType();

    boolean inputNodeIsPhoneType();

    boolean requestFocusForInputNode(int direction);

    void replaceAllInputText(String text);

    void pasteText(CharSequence text);

    void clearTextEntry();

    void clearTextFieldLongPressStatus();

    void enterSelectionMode(boolean selectAll);

    boolean isSelectionMode();

    int seletionStatus();

    Point getSinglePressPoint();

    void replyListBox(int index);

    void replyMultiListBox(int count, boolean[] selected);

    void forceSyncOffsetToCore();

    void dumpDisplayTree();

    void freeMemory();

    void pruneMemoryCache();

    void trimMemory(int level);

    void onAppExit();

    boolean isMobileSite();

    boolean isEnableSetFont();

    boolean isPreReadCanGoForward();

    boolean getSolarMode();

    boolean getAutoPlayFlag();

    void setAutoPlayNextVideo(String url, boolean autoPlay);

    void setSharedVideoTime(int time);

    void setSniffVideoInfo(String url, int appId, String currentUrl, String position);

    <T> ArrayList<T> getAllVideoTime();

    <T> T getActiveVideoProxy();

    boolean isPluginFullScreen();

    void exitPluginFullScreen();

    void updateFullScreenInfo(boolean hideBottom, int screenWidth, int screenHeight, int statusBarHeight);

    void playAudio();

    void pauseAudio();

    void checkX5ReadModeAvailable();

    void checkX5ReadModeAvailable(ValueCallback<Bundle> callback);

    void prepareX5ReadPageData();

    void prepareX5ReadPageData(ValueCallback<Bundle> callback);

    void reloadCustomMetaData();

    void savePageToDisk(String path, Message resultMessage);

    void sendRememberMsg(String url, String username, String password, Message message);

    void sendResumeMsg(String url, String username, String password, Message message);

    void setBackFromSystem();

    void onFingerSearchResult(String text, int type, String extra);

    void doFingerSearchIfNeed();

    void showImage(int x, int y);

    void onFloatAddressBarChanged(boolean shown);

    void onPageTransFormationSettingChanged(boolean enabled);

    /** Memory figures of this process. */
    class UtilitiesMem {
        /** The process's proportional set size in kB. */
        public static long getTotalPss() {
            return Debug.getPss();
        }
    }
}
