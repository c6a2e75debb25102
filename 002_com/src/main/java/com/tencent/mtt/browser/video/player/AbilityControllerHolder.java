/*
 * Hands the video player its optional ability controllers. Download, collect, DLNA, episode,
 * error, live and share controllers are built on first request from the media controller passed in
 * and are then cached on this holder. Later calls return the same object and ignore their
 * argument. The CP info controller is cached too. The local file lister, MiUI float window hinter,
 * account, play confirm and danmu head controllers are built anew on every call.
 * VideoPlayerManager gives each non-crossed player its own new holder, so this caching is per
 * player.
 */
package com.tencent.mtt.browser.video.player;

import com.tencent.mtt.browser.video.controller.CollectController;
import com.tencent.mtt.browser.video.controller.DownloadController;
import com.tencent.mtt.browser.video.controller.ShareController;
import com.tencent.mtt.browser.video.controller.VideoCpInfoController;
import com.tencent.mtt.browser.video.controller.VideoErrorController;
import com.tencent.mtt.browser.video.dlna.DlnaController;
import com.tencent.mtt.browser.video.episode2.EpisodeController;
import com.tencent.mtt.browser.video.live.LiveMediaController;
import com.tencent.mtt.browser.video.ui.DanmuHeadController;
import com.tencent.mtt.browser.video.ui.LocalVideoLister;
import com.tencent.mtt.browser.video.ui.MiuiFloatWndHinter;
import com.tencent.mtt.browser.video.ui.PlayConfirmController;
import com.tencent.mtt.browser.video.ui.PlayerAccountController;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IMiUISettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

public class AbilityControllerHolder implements IH5VideoQbAbilityControllerHolder
{
    /**
     * Null until getCacheVideoController first runs, then returned on every call even if a
     * different media controller is passed.
     */
    private DownloadController cacheController;
    private CollectController collectController;
    private DlnaController dlnaController;
    private EpisodeController episodeController;
    private VideoErrorController errorController;
    private LiveMediaController liveController;
    private ShareController shareController;
    private IVideoCpInfoController cpInfoController;
    
    @Override
    public VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController controller)
    {
        // Only the first caller's media controller is bound to the download controller.
        if (cacheController == null)
            cacheController = new DownloadController(controller);
        return cacheController;
    }
    
    @Override
    public VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController controller)
    {
        if (collectController == null)
            collectController = new CollectController(controller);
        return collectController;
    }
    
    @Override
    public VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController controller)
    {
        // The DLNA controller likewise keeps the media controller from its first request.
        if (dlnaController == null)
            dlnaController = new DlnaController(controller);
        return dlnaController;
    }

    @Override
    public VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController controller)
    {
        // The cached episode controller keeps the media controller from the first call.
        if (episodeController == null)
            episodeController = new EpisodeController(controller);
        return episodeController;
    }

    @Override
    public IH5VideoErrorController getErrorController(IH5VideoMediaController controller)
    {
        // Returned through the IH5VideoErrorController interface, but the same cached instance is
        // reused.
        if (errorController == null)
            errorController = new VideoErrorController(controller);
        return errorController;
    }
    
    @Override
    public VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController controller)
    {
        if (liveController == null)
            liveController = new LiveMediaController(controller);
        return liveController;
    }

    /**
     * Not cached: each call builds a new lister for the given URL.
     */
    @Override
    public ILocalFileLister getLocalFileLister(String url)
    {
        return new LocalVideoLister(url);
    }

    @Override
    public IMiUIFloatWndHinter getMiUIFloatWndHinter(IMiUISettingListener listener)
    {
        return new MiuiFloatWndHinter(listener);
    }

    @Override
    public IPlayerAccountController getPlayerAccountController()
    {
        // A fresh account controller per call; nothing is stored on the holder.
        return new PlayerAccountController();
    }

    @Override
    public IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener listener)
    {
        return new PlayConfirmController(listener);
    }

    @Override
    public IPlayerDanmuHeadController getPlayerDanmuHeadController()
    {
        return new DanmuHeadController();
    }
    
    @Override
    public VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController controller)
    {
        if (shareController == null)
            shareController = new ShareController(controller);
        return shareController;
    }
    
    @Override
    public IVideoCpInfoController getVideoCpInfoController()
    {
        // Built once with the fixed argument 2 and reused; unlike the other cached controllers it
        // takes no media controller.
        if (cpInfoController == null)
            cpInfoController = new VideoCpInfoController(2);
        return cpInfoController;
    }
}
