// Stand-in for the outside video engine's export API: the host side the browser fills in for the
// engine (cookies, account, screen, navigation).
package com.tencent.mtt.video.export;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;

import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class VideoHostDefault {
    public abstract int getVideoHostType();

    public abstract void activeReadPageIfNeed();

    public abstract boolean checkCanSwitchScreen();

    public abstract String getAccountInfo();

    public abstract String getCookie(String url, boolean incognito);

    public abstract Context getCurrentContext();

    public abstract String getCurrentUserName(String account);

    public abstract DBHelper getDbHelper();

    public abstract String getLocalIp();

    public abstract int getMainState();

    public abstract float getStatusBarHeight();

    public abstract String getUa();

    public abstract String getVideoCacheDir();

    public abstract void goToMyVideo(boolean alreadyInMyVideo, int source);

    public abstract boolean handleBackPress();

    public abstract boolean handleEnterLiteWnd();

    public abstract boolean isCacheUsing(String url);

    public abstract boolean isCanAttachVideoToWebView(IH5VideoProxy proxy);

    public abstract boolean isEnableLoadImage();

    public abstract boolean isIncognito();

    public abstract boolean isNightMode();

    public abstract boolean isPlayerInMyVideo(View view);

    public abstract boolean isUrlInBackList(String url, String pageUrl);

    public abstract void matchEpisodeInfo(H5VideoInfo info);

    public abstract void onNoSpace(boolean noSpaceOnSdcard);

    public abstract void onPlayerFullScreen();

    public abstract void onVideoCanNotSupport(String url);

    public abstract void openUrl(String url, boolean openInNewWindow);

    public abstract void play(H5VideoInfo info);

    public abstract void reqMoveTaskBackground();

    public abstract boolean reqMoveTaskForeground();

    public abstract void reqStatusBar(int mode);

    public abstract boolean reqSwitchProxy(IMTTVideoPlayer player, H5VideoInfo info);

    public abstract void requestScreen(int mode, Activity activity);

    public abstract void setCookie(URL url, Map<String, List<String>> headers, boolean incognito);

    public abstract void showToast(String text, int duration);

    public abstract void sniffHtml5Video(String url, int type, ISnifferObserver observer);

    public abstract boolean supportGoToMyVideo();

    public abstract void switchMttProxy(H5VideoEpisodeInfo info);
}
