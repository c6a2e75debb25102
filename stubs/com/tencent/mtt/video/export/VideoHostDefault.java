// Stand-in for the outside video engine's export API: the host side the browser fills in for the
// engine (cookies, account, screen, navigation); each answer here is the neutral default.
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

public class VideoHostDefault {
    public int getVideoHostType() {
        return 0;
    }

    public void activeReadPageIfNeed() {
    }

    public boolean checkCanSwitchScreen() {
        return false;
    }

    public String getAccountInfo() {
        return null;
    }

    public String getCookie(String url, boolean incognito) {
        return null;
    }

    public Context getCurrentContext() {
        return null;
    }

    public String getCurrentUserName(String account) {
        return null;
    }

    public DBHelper getDbHelper() {
        return null;
    }

    public String getLocalIp() {
        return null;
    }

    public int getMainState() {
        return 0;
    }

    public float getStatusBarHeight() {
        return 0f;
    }

    public String getUa() {
        return null;
    }

    public String getVideoCacheDir() {
        return null;
    }

    public void goToMyVideo(boolean alreadyInMyVideo, int source) {
    }

    public boolean handleBackPress() {
        return false;
    }

    public boolean handleEnterLiteWnd() {
        return false;
    }

    public boolean isCacheUsing(String url) {
        return false;
    }

    public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy) {
        return false;
    }

    public boolean isEnableLoadImage() {
        return false;
    }

    public boolean isIncognito() {
        return false;
    }

    public boolean isNightMode() {
        return false;
    }

    public boolean isPlayerInMyVideo(View view) {
        return false;
    }

    public boolean isUrlInBackList(String url, String pageUrl) {
        return false;
    }

    public void matchEpisodeInfo(H5VideoInfo info) {
    }

    public void onNoSpace(boolean noSpaceOnSdcard) {
    }

    public void onPlayerFullScreen() {
    }

    public void onVideoCanNotSupport(String url) {
    }

    public void openUrl(String url, boolean openInNewWindow) {
    }

    public void play(H5VideoInfo info) {
    }

    public void reqMoveTaskBackground() {
    }

    public boolean reqMoveTaskForeground() {
        return false;
    }

    public void reqStatusBar(int mode) {
    }

    public boolean reqSwitchProxy(IMTTVideoPlayer player, H5VideoInfo info) {
        return false;
    }

    public void requestScreen(int mode, Activity activity) {
    }

    public void setCookie(URL url, Map<String, List<String>> headers, boolean incognito) {
    }

    public void showToast(String text, int duration) {
    }

    public void sniffHtml5Video(String url, int type, ISnifferObserver observer) {
    }

    public boolean supportGoToMyVideo() {
        return false;
    }

    public void switchMttProxy(H5VideoEpisodeInfo info) {
    }
}
