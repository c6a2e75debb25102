/*
 * Runs as the Android service that remote clients bind to for video playback. onBind picks a
 * binder by intent action and uses the intent's data URI as the client token. PlayerBridgeBinder
 * forwards H5 player commands to VideoServiceManager, and SdkVideoBinder forwards SDK client calls
 * to SdkClientRegistry; both carry the token so the managers can tell clients apart. onUnbind
 * removes that token from both managers and stops the service once neither holds a client. The
 * service goes foreground with a notification while players exist.
 */
package com.tencent.mtt.browser.video.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.VideoReceiverHolder;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;
import com.tencent.mtt.video.export.ISdkVideoService;
import com.tencent.smtt.service.IH5VideoPlayerBridge;
import com.tencent.smtt.service.IH5VideoProxyCallBack;

public class H5VideoService extends Service
{
    /**
     * Reused across calls; on API 18 and above it is rebuilt with the builder each time.
     */
    private Notification notification;
    Handler handler;
    VideoReceiverHolder receiverHolder;

    public H5VideoService() {
        handler = new Handler();
    }

    /**
     * The token is the full data URI string. An intent with no data yields null, which onBind
     * treats as no binder.
     */
    String uriFromIntent(Intent intent) {

        String key = null;
        if (intent != null && intent.getData() != null) {
            key = intent.getData().toString();
        }
        return key;
    }

    /**
     * On API 18 and above the service goes foreground only while VideoPlayerManager reports at
     * least one player. Below 18 it always does, using a bare Notification.
     */
    public void updateForegroundNotification() {
        if (notification ==null) {
            notification = new Notification();
        }
        if(DeviceUtils2.getSdkVersion() >= 18)
        {
            String str_5 = ResourceHelper.getStringById(R.string.j);
            String str_6 = ResourceHelper.getStringById(R.string.video_notification_playing_hint);
            // The icon is written to the old object and read back by setSmallIcon on the next
            // line, before the builder result replaces that object.
            notification.icon = com.tencent.mtt.R.drawable.application_icon;
            notification = new Notification.Builder(getApplicationContext()).setSmallIcon(notification.icon)
                    .setContentTitle(str_5).setContentText(str_6).build();
        }
        if(DeviceUtils2.getSdkVersion() >= 18)
        {
            if(VideoPlayerManager.getInstance().getPlayerCount() > 0)
                startForeground(0x20131226, notification);
        } else
        {
            startForeground(0x20131226, notification);
        }
    }

    /**
     * Stops the service only when neither registry holds a client. It then drops foreground status
     * on API 18 and above when no player remains; that second check runs even when the service
     * keeps running.
     */
    protected void stopIfNoActiveVideo() {
        boolean hasPlayers = SdkClientRegistry.getInstance().hasClients() || VideoServiceManager.getInstance().hasCallbacks();
        if (!hasPlayers) {
            stopSelf();
        }
        if(VideoPlayerManager.getInstance().getPlayerCount() <= 0)
            if(DeviceUtils2.getSdkVersion() >= 18)
                stopForeground(true);
    }

    protected void dispatchVideoInfo(Intent intent) {
        Bundle extras = intent.getExtras();
        H5VideoInfo videoInfo = null;
        // Requires both the extra key and a non-null extras bundle; an extra of any other
        // Parcelable type is ignored.
        boolean hasT5Video = intent.hasExtra("video_info") && extras != null;
        if (hasT5Video){
            Parcelable videoInfo2 = extras.getParcelable("video_info");
            if (videoInfo2 instanceof H5VideoInfo)
                videoInfo = (H5VideoInfo)videoInfo2;
        }
        if (videoInfo != null){
            // Play goes to the H5VideoProxyImpl in the video package, not to the one in this
            // service package.
            com.tencent.mtt.browser.video.H5VideoProxyImpl.getInstance().startPlay(videoInfo);
        }
    }

    public IBinder onBind(Intent intent)
    {
        IBinder playerBinder = null;

        String action  = intent != null ? intent.getAction() : null;
        // The two actions are checked separately. An unknown action or a missing token returns
        // null, which refuses the bind.
        if(TextUtils.equals(action, "com.android.browserirob.export.wonderplayer.ACTION_DEFAULT")){
            String token = uriFromIntent(intent);
            if (!TextUtils.isEmpty(token))
                playerBinder = new PlayerBridgeBinder(token);
        }

        if(TextUtils.equals(action, "com.android.browserirob.video.ACTION_REGIST_SDK_CLIENT")){
            String token = uriFromIntent(intent);
            if (!TextUtils.isEmpty(token))
                playerBinder = new SdkVideoBinder(token);
        }

        return playerBinder;
    }

    public void onCreate()
    {
        super.onCreate();
        BrowserEngine.getInstance().getLoader();
        VideoPlayerManager.enableFeatureLimit();
        receiverHolder = BrowserEngine.getInstance().getBrowserLoader();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiverHolder.getReceiver(), receiverHolder.getIntentFilter());
    }

    public void onDestroy()
    {
        super.onDestroy();
        stopForeground(true);
        if(receiverHolder != null)
            unregisterReceiver(receiverHolder.getReceiver());
    }

    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    public int onStartCommand(Intent intent, int i1, int i2)
    {
        int startCmd;
        // A null intent occurs when the system restarts the service after killing it; START_STICKY
        // asks for restarts to continue.
        if(intent == null)
            startCmd = START_STICKY;
        else
        {
            dispatchVideoInfo(intent);
            // With an intent, any video info extra is played first and the base class result is
            // returned.
            startCmd = super.onStartCommand(intent, i1, i2);
        }
        return startCmd;
    }

    public boolean onUnbind(Intent intent)
    {
        // Cleanup runs in order: the callback is removed, then the proxy is released unless
        // another token is active, then the SDK client is removed. Only then does the stop check
        // run, since it reads both registries.
        String token = uriFromIntent(intent);
        VideoServiceManager.getInstance().unregisterCallback(token);
        VideoServiceManager.getInstance().releaseProxy(token);
        SdkClientRegistry.getInstance().unregisterClient(token);
        stopIfNoActiveVideo();
        return super.onUnbind(intent);
    }

    /**
     * Each bound H5 client gets its own instance holding its token. Every call is passed on with
     * that token, so VideoServiceManager can ignore clients that are not current.
     */
    public class PlayerBridgeBinder extends IH5VideoPlayerBridge.Stub {
        VideoServiceManager manager = null;
        String tokenId;

        public PlayerBridgeBinder(String token) {
            tokenId = token;
            manager = VideoServiceManager.getInstance();
        }

        @Override
        public void active() throws RemoteException {
            manager.activatePlayer(tokenId);
        }

        @Override
        public void deactive() throws RemoteException {
            manager.deactivatePlayer(tokenId);
        }

        @Override
        public String getPlayerId() throws RemoteException {
            return manager.getPlayerId(tokenId);
        }

        @Override
        public int getScreenMode() throws RemoteException {
            return manager.getScreenMode(tokenId);
        }

        @Override
        public boolean handlePluginTag(String pluginType, String url, boolean b, String objectAttr) throws RemoteException {
            return false;
        }

        @Override
        public boolean isVideoPlaying() throws RemoteException {
            return manager.isVideoPlaying(tokenId);
        }

        /**
         * Any exception while unmarshalling or running a call is swallowed and reported as not
         * handled, so one bad call does not crash the service process.
         */
        @Override
        public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3) throws RemoteException {
            boolean flag = false;
            try {
                flag = super.onTransact(arg0, arg1, arg2, arg3);
            } catch (Exception exception) {
            }
            return flag;
        }

        @Override
        public void pause(boolean pauseFrame) throws RemoteException {
            manager.pauseVideo(pauseFrame, tokenId);
        }

        @Override
        public void playInfo(com.tencent.smtt.export.internal.wonderplayer.H5VideoInfo otherInfo) throws RemoteException {
            H5VideoInfo info = new H5VideoInfo();
            info.mVideoUrl = otherInfo.mVideoUrl;
            info.mWebTitle = otherInfo.mWebTitle;
            info.mPostion = otherInfo.mPostion;
            info.mWebUrl = otherInfo.mWebUrl;
            info.mUA = otherInfo.mUA;
            info.mScreenMode = otherInfo.mScreenMode;
            if (!TextUtils.isEmpty(info.mWebUrl)) {
                info.mFromWhere = 1;
            }
            manager.playVideo(info, tokenId);
        }

        @Override
        public boolean renderRelease() throws RemoteException {
            return manager.renderRelease(tokenId);
        }

        @Override
        public void reqSwitchScreen(int mode) throws RemoteException {
            manager.switchScreen(mode, tokenId);
        }

        @Override
        public void seek(int pos) throws RemoteException {
            manager.seekVideo(pos, tokenId);
        }

        @Override
        public void setCallBack(IH5VideoProxyCallBack callback, int arg1) throws RemoteException {
            // Records this client as the current one; after that, guarded calls from every other
            // token become no-ops in VideoServiceManager until this token unbinds.
            VideoServiceManager.getInstance().setActiveCallback(callback, tokenId);
        }

        @Override
        public void unmountProxy() throws RemoteException {
            manager.unbindToken(tokenId);
        }
    }

    public class SdkVideoBinder extends ISdkVideoService.Stub
    {
        String tokenId;
        SdkClientRegistry registry = null;

        public SdkVideoBinder(String token){
            registry = SdkClientRegistry.getInstance();
            tokenId = token;
        }

        /**
         * As in PlayerBridgeBinder, exceptions are swallowed and reported as not handled.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException
        {
            boolean flag = false;
            try
            {
                flag = super.onTransact(i, parcel, parcel1, j);
            }
            catch (Exception exception)
            {}

            return flag;
        }

        public void registClient(ISdkVideoClient iSdkVideoClient, int i) throws RemoteException {
            registry.registerClient(iSdkVideoClient, tokenId);
        }

        /**
         * Raises the foreground notification before the registry tells every other SDK client to
         * deactivate.
         */
        public void requestActive() throws RemoteException{
            updateForegroundNotification();
            registry.onClientActivated(tokenId);
        }

        public void switchServicePlay(H5VideoInfo h5videoinfo) throws RemoteException {
            // Not tied to this token: the info is played whichever client sent it.
            registry.playVideo(h5videoinfo);
        }

        public void unRegistClient() throws RemoteException {
            registry.unregisterClient(tokenId);
            stopIfNoActiveVideo();
        }
    }

}
