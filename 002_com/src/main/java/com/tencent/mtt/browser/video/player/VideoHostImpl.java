/*
 * Implements the callbacks the video player makes into the browser: account and cookie data,
 * current activity and window state, fullscreen and orientation, navigation and sniffing. Most
 * methods branch on VideoPlayerManager.featureLimited. When it is set, the host turns off
 * browser-window features (night mode, local IP, URL opening, sniffing, attaching to web views)
 * and works through the current activity directly, for example finishing it on back or starting
 * VideoActivity to come to the front. isNormalWindow is simply the negation of that flag. The
 * static helpers fillVideoInfo and readMhtFrom support matchEpisodeInfo and isUrlInBackList: they
 * map stored episode data into an H5VideoInfo and recover the source address of a saved .mht page.
 */
package com.tencent.mtt.browser.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.location.LocationHelper;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.browser.video.VideoActivity;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.browser.video.radar.VideoHomeController;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.external.read.ReadCallback2;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoHostDefault;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoHostImpl extends VideoHostDefault {
   @Override
   public int getVideoHostType() {
      // Host type 2 in limited mode, 1 otherwise.
      return VideoPlayerManager.featureLimited?2:1;
   }

   @Override
   public void activeReadPageIfNeed() {
      if(!VideoPlayerManager.featureLimited) {
         BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
         // The page is reactivated only when it implements ReadCallback2 and the current activity
         // is MainActivity; it is then cast to PageContainer.
         if(page instanceof ReadCallback2) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity instanceof MainActivity) {
               ((PageContainer)page).active();
            }
         }
      }
   }

   @Override
   public boolean checkCanSwitchScreen() {
      // Limited mode always allows switching; normal mode allows it only while the multi-window
      // card view is hidden.
      return !this.isNormalWindow() || !MultiWindowManager.getInstance().isCardVisible();
   }

   @Override
   public String getAccountInfo() {
      AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentUserInfo();
      String qbId = info.qbId;
      String nickName = info.nickName;
      String iconUrl = info.iconUrl;
      int accountType;
      String uin;
      String token;
      // WeChat accounts send openid and access_token with type 2; all others send qq and sid with
      // type 1.
      if(info.isWXAccount()) {
         uin = info.openid;
         token = info.access_token;
         accountType = 2;
      } else {
         uin = info.qq;
         token = info.sid;
         accountType = 1;
      }

      String result;
      // JSON is built only when uin, qbid and token are all non-empty. Example: a QQ account with
      // an empty sid returns null. Any failure while building also returns null.
      if(!TextUtils.isEmpty(uin) && !TextUtils.isEmpty(qbId) && !TextUtils.isEmpty(token)) {
         try {
            JSONObject json = new JSONObject();
            json.put("qbid", qbId);
            json.put("uin", uin);
            json.put("token", token);
            json.put("nickname", nickName);
            json.put("head", iconUrl);
            json.put("type", accountType);
            result = json.toString();
         } catch (Throwable e) {
            result = null;
         }
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public String getCookie(String url, boolean incognito) {
      return EngineConfig.getInstance().getCookie(url, incognito);
   }

   @Override
   public Context getCurrentContext() {
      return FunctionWindowManager.getInstance().getCurrentActivity();
   }

   @Override
   public String getCurrentUserName(String account) {
      // Returns the current user name only while someone is logged in; otherwise null.
      return BrowserEngine.getInstance().getAccountManager().isUserLoggedIn()?BrowserEngine.getInstance().getAccountManager().getCurrentUserName():null;
   }

   @Override
   public DBHelper getDbHelper() {
      return MainDatabase.getInstance();
   }

   @Override
   public String getLocalIp() {
      return VideoPlayerManager.featureLimited?null:LocationHelper.getLocalIpv4();
   }

   @Override
   public int getMainState() {
      // In limited mode the status is -1 unless the current activity is VideoActivity.
      if(VideoPlayerManager.featureLimited) {
         if(!(FunctionWindowManager.getInstance().getCurrentActivity() instanceof VideoActivity)) {
            return -1;
         }
      }

      return BrowserEngine.getInstance().getCurrentStatus();
   }

   @Override
   public float getStatusBarHeight() {
      return BrowserEngine.getInstance().getStatusBarHeightInternal();
   }

   @Override
   public String getUa() {
      return SettingsPaths.getUserAgent();
   }

   @Override
   public String getVideoCacheDir() {
      return BrowserFileHelper.getCategoryDirThreePath();
   }

   @Override
   public void goToMyVideo(boolean alreadyInMyVideo, int source) {
      // Already inside My Video: the current activity's window is cast to VideoHomeController to
      // switch to the follow page. Otherwise function window 112 opens on the "follow" subpath,
      // and source 102 adds screen mode 4.
      if(alreadyInMyVideo) {
         ((VideoHomeController)((MttFunctionActivity)FunctionWindowManager.getInstance().getCurrentActivity()).getmWindow()).showFollowPage();
      } else {
         Bundle bundle = new Bundle();
         bundle.putString("subpath", "follow");
         if(source == 102) {
            bundle.putInt("screenmode", 4);
         }
         FunctionWindowManager.getInstance().openFunctionWindow(112, bundle);
      }
   }

   protected boolean isNormalWindow() {
      return !VideoPlayerManager.featureLimited;
   }

   @Override
   public boolean handleBackPress() {
      // Returning false leaves back handling to the player in normal mode; limited mode finishes
      // the top activity and reports the press as consumed.
      if(!VideoPlayerManager.featureLimited) {
         return false;
      } else {
         FunctionWindowManager.getInstance().finishTopActivity();
         return true;
      }
   }

   @Override
   public boolean handleEnterLiteWnd() {
      // Limited mode sends the whole app to the background instead of opening a lite window and
      // reports it as handled.
      if(!this.isNormalWindow()) {
         this.moveAppToBack();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean isCacheUsing(String url) {
      // True when the plugin manager already has a task for this URL.
      return url != null && BrowserEngine.getInstance().getPluginManager().findTaskByUrl(url) != null;
   }

   @Override
   public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy) {
      boolean canAttach = false;
      // Attaching needs normal mode, a proxy whose context is the current activity, and an active
      // proxy.
      if(!VideoPlayerManager.featureLimited) {
         Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
         if(proxy.getContext() == activity) {
            canAttach = proxy.isActive();
         }
      }

      return canAttach;
   }

   @Override
   public boolean isEnableLoadImage() {
      return BrowserEngine.getInstance().getTabsController().isLoadImageEnabled();
   }

   @Override
   public boolean isIncognito() {
      return BrowserEngine.getInstance().getSettings().isIncognito();
   }

   @Override
   public boolean isNightMode() {
      return VideoPlayerManager.featureLimited?false:BrowserEngine.getInstance().getLoader().isNightMode();
   }

   @Override
   public boolean isPlayerInMyVideo(View view) {
      Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if(activity instanceof MttFunctionActivity) {
         View decorView = activity.getWindow().getDecorView();
         // True only when the given view is the decor view of a function activity whose window is
         // a VideoHomeController.
         if(((MttFunctionActivity)activity).getmWindow() instanceof VideoHomeController && decorView != null && view == decorView) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean isUrlInBackList(String url, String pageUrl) {
      // Limited mode returns true without checking the URL.
      if(VideoPlayerManager.featureLimited) {
         return true;
      } else {
         if(FileUtils.isLocalFile(url)) {
            url = readMhtFrom(URLDecoder.decode(url));
         } else if(TextUtils.isEmpty(url) || url.toLowerCase().startsWith("qb://")) {
            url = pageUrl;
         }

         return VideoUrlHelper.isDownloadableHost(url);
      }
   }

   @Override
   public void matchEpisodeInfo(H5VideoInfo info) {
      // Fills in data only when the info has no web URL, using the download task found by the
      // video URL.
      if(TextUtils.isEmpty(info.mWebUrl)) {
         DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().getTaskByUrl(info.mVideoUrl);
         if(task != null) {
            // An episode id of -1 means the task has no stored episode; otherwise fillVideoInfo
            // copies the episode's web URL, title and type data.
            if(task.getEpisodeId() != -1) {
               IVideoDataManager dataManager = BrowserEngine.getInstance().getVideoDataManager();
               if(dataManager != null) {
                  fillVideoInfo(dataManager.getEpisodeInfo(task.getEpisodeId()), info);
               }
            }

            // The task's own web URL is used only if the episode lookup left the web URL empty.
            if(TextUtils.isEmpty(info.mWebUrl) && !TextUtils.isEmpty(task.getWebUrl())) {
               info.mWebUrl = task.getWebUrl();
            }
         }
      }

   }

   public void moveAppToBack() {
      Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if(activity != null) {
         // Passing true moves the whole task back even when this activity is not the task's root.
         activity.moveTaskToBack(true);
      }

   }

   @Override
   public void onNoSpace(boolean noSpaceOnSdcard) {
      // No space on the SD card opens function window 104; other storage opens 105.
      if(noSpaceOnSdcard) {
         FunctionWindowManager.getInstance().startFunctionWindow(104);
      } else {
         FunctionWindowManager.getInstance().startFunctionWindow(105);
      }

   }

   @Override
   public void onPlayerFullScreen() {
      if(!VideoPlayerManager.featureLimited) {
         // Hides the multi-window view first, then the address bar, but only while the main
         // activity exists; any failure while hiding the address bar is ignored.
         if(this.isNormalWindow() && MultiWindowManager.isShowing()) {
            MultiWindowManager.getInstance().hide2();
         }

         if(this.isNormalWindow()) {
            try {
               if(FunctionWindowManager.getInstance().getMainActivity() != null) {
                  AddressBarController.getInstance().hideAddressBarDelayed(false, true, 0, 0);
               }
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   @Override
   public void onVideoCanNotSupport(String url) {
      List<IntentFilter> filters = new ArrayList<>();
      IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
      filter.addCategory("android.intent.category.HOME");
      filters.add(filter);
      Context context = FunctionWindowManager.getInstance().getCurrentActivity();
      String packageName = context.getPackageName();
      List<ComponentName> activities = new ArrayList<>();
      // Collects this package's preferred activities for the HOME intent; the URL is passed to
      // FileOpenHelper only when none are found.
      context.getPackageManager().getPreferredActivities(filters, activities, packageName);
      if(activities.size() <= 0) {
         FileOpenHelper.openLocalOrUrl(url, false);
      }

   }

   @Override
   public void openUrl(String url, boolean openInNewWindow) {
      // Does nothing in limited mode. Function activities are closed first so the opened page is
      // visible; a new window uses open flag 2, the current window 33.
      if(this.isNormalWindow()) {
         FunctionWindowManager.getInstance().closeAllFunctionActivities();
         if(openInNewWindow) {
            BrowserEngine.getInstance().openUrl(url, (byte)1, 2);
         } else {
            BrowserEngine.getInstance().openUrl(url, (byte)1, 33);
         }
      }

   }

   @Override
   public void play(H5VideoInfo info) {
      H5VideoProxyImpl.getInstance().startPlay(info);
   }

   @Override
   public void reqMoveTaskBackground() {
      this.moveAppToBack();
   }

   @Override
   public boolean reqMoveTaskForeground() {
      if(VideoPlayerManager.featureLimited) {
         // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is started
         // from the engine context and not from an activity. This path returns false.
         Intent intent = new Intent(BrowserEngine.getInstance().getContext(), VideoActivity.class);
         intent.addFlags(268435456);
         BrowserEngine.getInstance().getContext().startActivity(intent);
         return false;
      } else {
         return super.reqMoveTaskForeground();
      }
   }

   @Override
   public void reqStatusBar(int mode) {
      // Mode 2 hides the status bar and mode 1 shows it again; other modes do nothing. Limited
      // mode sets or clears FLAG_FULLSCREEN (1024) on the current window; normal mode goes through
      // FullscreenManager.
      if(mode == 2) {
         if(VideoPlayerManager.featureLimited) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity != null) {
               activity.getWindow().setFlags(1024, 1024);
            }
         } else {
            FullscreenManager.getInstance().addWindowFlag(null, 1);
         }
      }

      if(mode == 1) {
         if(VideoPlayerManager.featureLimited) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity != null) {
               activity.getWindow().clearFlags(1024);
            }
         } else {
            FullscreenManager.getInstance().removeWindowFlag(null, 1);
         }
      }

   }

   @Override
   public boolean reqSwitchProxy(IMTTVideoPlayer player, H5VideoInfo info) {
      // Links the player and the singleton proxy both ways before returning; the result is always
      // true.
      H5VideoProxyImpl proxy = H5VideoProxyImpl.getInstance();
      proxy.setVideoPlayer(player);
      proxy.setVideoInfo(info);
      player.setVideoProxy(proxy);
      return true;
   }

   @Override
   public void requestScreen(int mode, Activity activity) {
      // Mode 2 sets the orientation on the current activity, but mode 1 resets it on the activity
      // passed in.
      if(mode == 2) {
         RotateScreenManager2.getInstance().setActivityOrientation(FunctionWindowManager.getInstance().getCurrentActivity(), 4, 2);
      }

      if(mode == 1) {
         RotateScreenManager2.getInstance().resetActivityOrientation(activity, 4, 2);
      }

   }

   @Override
   public void setCookie(URL url, Map<String, List<String>> headers, boolean incognito) {
      EngineConfig.getInstance().setCookie(url, headers, incognito);
   }

   @Override
   public void showToast(String text, int duration) {
      ToastHelper.showBottomToast(text, duration);
   }

   @Override
   public void sniffHtml5Video(String url, int type, ISnifferObserver observer) {
      // Sniffing runs only in normal mode; in limited mode the observer is never called.
      if(this.isNormalWindow()) {
         (new SniffTask(observer)).sendSniff(url, type);
      }

   }

   @Override
   public boolean supportGoToMyVideo() {
      return this.isNormalWindow();
   }

   @Override
   public void switchMttProxy(H5VideoEpisodeInfo info) {
      H5VideoProxyImpl.getInstance().playEpisode(info);
   }

   /**
    * A null episode returns info unchanged, which may be null; a non-null episode with null info
    * creates a new H5VideoInfo.
    */
   public static H5VideoInfo fillVideoInfo(H5VideoEpisodeInfo episode, H5VideoInfo info) {
      if(episode != null) {
         if(info == null) {
            info = new H5VideoInfo();
         }

         info.mWebUrl = episode.mWebUrl;
         info.mWebTitle = episode.mTitle;
         if(episode.mVideoUrl != null && episode.mVideoUrl.startsWith("qvod://") || 6 == episode.mDramaType) {
            info.mMimeType = "application/qvod-plugin";
         } else if(episode.mVideoUrl != null && episode.mVideoUrl.startsWith("bdhd://") || 7 == episode.mDramaType) {
            info.mMimeType = "application/player-activex";
         }

         // Drama types 3 and 4 set mFromWhere 2, types 1 and 2 set 1, and any other type leaves it
         // as it was.
         if(episode.mDramaType == 4 || episode.mDramaType == 3) {
            info.mFromWhere = 2;
         }

         if(episode.mDramaType == 1 || episode.mDramaType == 2) {
            info.mFromWhere = 1;
         }
      }

      return info;
   }

   // Reads the source address from the "From: <...>" first line of a saved .mht file.
   public static String readMhtFrom(String path) {
      // Returns "" when the path is empty, is not a .mht, cannot be read, or its first line lacks
      // the "From: <" prefix.
      String from = "";
      FileInputStream stream = null;
      if(!TextUtils.isEmpty(path) && path.endsWith(".mht")) {
         if(path.startsWith("file:///")) {
            path = path.replace("file://", "");
         } else if(path.startsWith("FILE:///")) {
            path = path.replace("FILE://", "");
         }

         try {
            stream = FileUtils.openInputStream(path);
            // Only the first line is read.
            String line = (new DataInputStream(stream)).readLine();
            if(!TextUtils.isEmpty(line) && line.startsWith("From: <")) {
               from = line.replace("From: <", "").replace(">", "").trim();
            }
         } catch (IOException e) {
            ;
         } finally {
            // The stream is closed in the finally block on every path, and errors while closing
            // are ignored.
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  ;
               }
            }
         }
      }

      return from;
   }
}
