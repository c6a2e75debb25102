/*
 * Process-wide link between the browser and the video engine. getInstance builds one instance. Its
 * constructor initialises the engine with its dex directories, loads the video dex, installs a
 * VideoHostImpl as the engine proxy, binds the data manager and WUP resolver, and registers for
 * screen rotation. Most instance methods fetch the engine's IQbVideoManager on each call and
 * forward to it, doing nothing or returning 0, false or null when there is none. Static helpers
 * keep danmu, barrage and update values in the "qb_video_settings" preferences. createVideoPlayer
 * chooses the feature flags and the ability holder for each new player.
 */
package com.tencent.mtt.browser.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.video.VideoDexLoader;
import com.tencent.mtt.browser.video.episode.VideoWupResolver;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.engine.QbVideoEngine;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayerManager implements ShutdownHandler, RotateScreenManager2.OrientationListener, IH5VideoPlayerManager
{
    /**
     * Created lazily under the class lock in getInstance; hasInstance lets callers check for it
     * without starting the engine.
     */
    private static VideoPlayerManager instance = null;
    
    /**
     * Static, and set only by enableFeatureLimit, which can only turn it on; createVideoPlayer
     * picks the reduced flag set for players made after that.
     */
    static boolean featureLimited = false;
    
    public static synchronized VideoPlayerManager getInstance()
    {
        if (instance == null)
            instance = new VideoPlayerManager();
        return instance;
    }

    public static void saveDanmuConfig(int config)
    {
        SharedPreferences pref = BrowserEngine.getInstance().getApplicationContext().getSharedPreferences("qb_video_settings", Context.MODE_PRIVATE);
        if (pref == null)
            return;
        // commit writes synchronously and its result is ignored, while setBarrageCount below uses
        // apply, which writes in the background.
        pref.edit().putInt("video_qb_danmu_config", config).commit();
    }


    /** The server's limit on barrage (danmu) lines, kept beside the danmu setting for the player. */
    public static void setBarrageCount(int count)
    {
        SharedPreferences pref = BrowserEngine.getInstance().getApplicationContext().getSharedPreferences("qb_video_settings", Context.MODE_PRIVATE);
        if (pref == null)
            return;
        pref.edit().putInt("video_qb_barrage_count", count).apply();
    }

    public static void enableFeatureLimit()
    {
        featureLimited = true;
    }
    
    @Deprecated
    public static boolean isFeatureLimited()
    {
        return featureLimited;
    }
    
    public static synchronized boolean hasInstance()
    {
        return instance != null;
    }
    
    /**
     * An OutOfMemoryError while reading the preferences is swallowed and reported as false.
     */
    public static boolean hasNewVideo()
    {
        try
        {
            SharedPreferences perf = BrowserEngine.getInstance().getApplicationContext().getSharedPreferences("qb_video_settings",  Context.MODE_PRIVATE);
            return perf.getBoolean("key_video_updated", false);
        }
        catch (OutOfMemoryError e)
        {
        }
        
        return false;
    }
    
    /**
     * History counts as enabled when the video_drama_visit table has at least one row; any
     * exception gives false.
     */
    public static boolean isHistoryEnabled()
    {
        try
        {
            int count =MainDatabase.getInstance().getRowCount("video_drama_visit");
            return count > 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Returns null while the engine has no manager; the context falls back from the argument to
     * the current activity, then to the application context.
     */
    public IMusicPlayer createMusicPlayer(Context context)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return null;
        
        if (context == null)
            context = FunctionWindowManager.getInstance().getCurrentActivity();
        
        if (context == null)
            context = BrowserEngine.getInstance().getApplicationContext();

        return manager.createMusicPlayer(context);
    }
    
    public IMTTVideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo videoInfo)
    {
        return createVideoPlayer(context, proxy, videoInfo, null);
    }
    
    /**
     * Without a manager no player is made: for proxies whose type is not 1, the video URL goes to
     * VideoUrlHelper.openInVideoPlayer, and null is returned either way.
     */
    public IMTTVideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo videoInfo, FeatureSupport fSupport)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
        {
            if (proxy.getProxyType() != 1 && videoInfo != null && !TextUtils.isEmpty(videoInfo.mVideoUrl))
                VideoUrlHelper.openInVideoPlayer(videoInfo.mVideoUrl);
            return null;
        }
        
        if (context == null)
            context = FunctionWindowManager.getInstance().getCurrentActivity();
        
        if (context == null)
            context = BrowserEngine.getInstance().getApplicationContext();
        
        // Read from the extras Bundle; a missing key leaves it false.
        boolean isCrossed = false;
        if (videoInfo != null && videoInfo.mExtraData.containsKey("isCrossed"))
        {
            isCrossed = videoInfo.mExtraData.getBoolean("isCrossed");
        }
        
        // A caller-supplied FeatureSupport is used as given, except for the sniff-domain check
        // below. Without one, mask 1855 applies, or 962 once featureLimited is set, with bit 64
        // also cleared for crossed players.
        if (fSupport == null)
        {
            fSupport = new FeatureSupport();
            if (!featureLimited)
            {
                fSupport.setFeatureFlag(1855L);
            }
            else
            {
                fSupport.setFeatureFlag(962L);

                if (isCrossed) 
                {
                    fSupport.clearFeatrueFlag(64L);
                }
            }
        }

        // Also runs on caller-supplied flags and changes that object; bit 8 stays only when the
        // page URL is a sniff domain.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.mWebUrl))
        {
            if (!SniffTask.isSniffDomain(videoInfo.mWebUrl))
                fSupport.clearFeatrueFlag(8L);
        }
        
        
        IMTTVideoPlayer player = (IMTTVideoPlayer) (manager.createVideoPlayer(context, proxy, videoInfo, fSupport));
        
        // Crossed players get no ability holder; every other player gets a new one, so cached
        // controllers are not shared between players.
        if (!isCrossed)
            player.setQbAbilityHolder(new AbilityControllerHolder());
        
        return player;
    }
    
    public IMTTVideoPlayer createVideoPlayer(IH5VideoProxy proxy, H5VideoInfo videoInfo)
    {
        return createVideoPlayer(null, proxy, videoInfo, null);
    }
    
    public IMTTVideoPlayer getActivePlayer(String url)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return null;
        return manager.getActiveVideoPlayer(url);
    }
    
    public void exitFullScreenPlayers(byte onlyActive)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.exitFullScreenPlayers(onlyActive);
    }
    
    public void setConfirmExpireTime(long tm)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        // Goes through the generic settings channel: the time sits in a Bundle under "value", with
        // the setting name as the key.
        Bundle bundle = new Bundle();
        bundle.putLong("value", tm);
        manager.putSettingValues("set2g3gConfirmExpireTime", bundle);
    }

    public void onActivityResume(Activity activity)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.onResume(activity);
    }
    
    @Override
    public void onOrientationChanged(Activity activity, int orientation)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.onScreenChange(BrowserEngine.getInstance().isLandscape(), MultiWindowManager.isShowing());
    }
    
    public void onActivityPause(Activity activity)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.onPause(activity);
    }
    
    public void enterFullScreen(String url)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.requestFullscreen(url);
    }
    
    public void onActivityDestroy(Activity activity)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.doOnActivityDestroy(activity);
    }
    
    public void leaveFullScreen(String url)
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        manager.exitFullScreen(url);
    }
    
    public boolean isInFullScreen()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return false;
        
        return manager.isVideoInFullScreen();
    }
    
    public void destroyAllPlayers()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        manager.destroyPlayers();
    }
    
    public int getPlayerCount()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return 0;
        
        return manager.getVideoPlayerList().size();
    }
    
    @Override
    public IH5VideoPlayer getVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo videoInfo)
    {
        return createVideoPlayer(context, proxy, videoInfo);
    }
    
    public String getVideoUrl()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return null;
        
        // The current page's URL, or null when there is no page, is what the manager's lookup
        // receives.
        String webUrl = null;
        if (BrowserEngine.getInstance().getCurrentPage() != null)
            webUrl = BrowserEngine.getInstance().getCurrentPage().getUrl();
        return manager.getCurrentVideoUrl(webUrl);
    }
    
    public ArrayList<IMTTVideoPlayer> getPlayerList()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return null;
        
        return manager.getVideoPlayerList();
    }
    
    public void onAppStop()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        manager.onApplicationStop();
    }
    
    public boolean hasActivePlayer()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return false;
        
        return manager.hasPlayerActive();
    }
    
    public void releaseLitePlayers()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        manager.destroyLitePlayers();
    }
    
    /**
     * Set once in the constructor; every method reaches the manager through it, and because that
     * manager can be null, each caller checks it.
     */
    QbVideoEngine videoEngine = null;
    VideoWupResolver wupResolver = null;
    /**
     * Holds the proxy that was installed on the engine, keeping it referenced by this manager.
     */
    private VideoHostImpl engineProxy;
    private VideoPlayerManager()
    {
        Context ctx = BrowserEngine.getInstance().getApplicationContext();
 
        // The engine is initialised with its dex output directories before the dex is loaded and
        // before QbVideoEngine.getInstance is called.
        VideoEngine.init(ctx, ctx,
                new File(ctx.getDir("x5_share", 0), "videoDexOutput").getAbsolutePath(),
                ctx.getDir("videoDexOutput", 0).getAbsolutePath());
        
        // load video dex
        VideoDexLoader.getInstance(ctx).load();
        
        videoEngine = QbVideoEngine.getInstance(ctx);
        
        engineProxy = new VideoHostImpl();
        videoEngine.setVideoEngineProxy(engineProxy);

        // Returns early while the manager is null; getVideoDataManager and getWupResolver call it
        // again later.
        initComponents();
        
        RotateScreenManager2.getInstance().addListener(this);
        
        // The plugin service is registered only in the browser's own process.
        if (ThreadUtils.isQQBrowserProcess(BrowserEngine.getInstance().getApplicationContext()))
            BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());
    }
    
    /**
     * Can still return null when the engine has no manager.
     */
    public IVideoDataManager getVideoDataManager()
    {
        initComponents();
        return dataManager;
    }
    
    private IVideoDataManager dataManager;
    
    public IQbVideoManager getQbVideoManager()
    {
        return videoEngine.getQbVideoManager();
    }
    
    /**
     * Can be called repeatedly: the data manager and resolver are created once, but the resolver
     * is set on the data manager on every call.
     */
    protected void initComponents()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        if (dataManager == null)
            dataManager = manager.getDataManager();
        
        if (wupResolver == null)
            wupResolver = new VideoWupResolver(dataManager);
        
        dataManager.setWupResolver(wupResolver);
    }
    
    public VideoWupResolver getWupResolver()
    {
        initComponents();
        
        return wupResolver;
    }
    
    public void quitService()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return;
        
        manager.quitQvodService();
    }
    
    @Override
    public void requestActive(IH5VideoPlayer player)
    {
        // Do nothing here
    }
    
    /**
     * Yields 0 when there is no manager, no bundle or no "value" entry.
     */
    public int getBarrageStatus()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager == null)
            return 0;
        
        Bundle bd = manager.getSettingValues("getCurrentBarrageStatus");
        if (bd != null)
            return bd.getInt("value", 0);
        return 0;
    }
    
    public void onAppExit()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager != null)
            manager.onAppExit();
    }
    
    @Override
    public void shutdown()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager != null)
            manager.shutdown();
    }
    
    /**
     * Both fallbacks give 0, which isConfirmExpired treats as a confirmation long past.
     */
    public long getConfirmTime()
    {
        IQbVideoManager manager = videoEngine.getQbVideoManager();
        if (manager != null)
        {
            Bundle tm =  manager.getSettingValues("getCheck2g3gConfirmTime");
            if (tm != null)
                return tm.getLong("value", 0);
            return 0;
        }
        return 0;
    }
    
    /**
     * A confirm time 13 hours ago gives a diff of 46,800,000 ms, above the limit, so the result is
     * true; when getConfirmTime returns 0, the diff is the whole current epoch time and the result
     * is true.
     */
    public boolean isConfirmExpired()
    {
        long now = System.currentTimeMillis();
        long diff = now - getConfirmTime();
        
        // 12 hours
        long interval =  43200000L;
        return (diff > interval);
    }
}
