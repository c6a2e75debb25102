// Stand-in for the outside video engine's export API: where the engine's player gets the browser's
// abilities, and the ability kinds it names.
package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;

import java.util.ArrayList;

public interface IH5VideoQbAbilityControllerHolder {
    /** Told the errors the player meets. */
    interface IH5VideoErrorController {
        void onNotFoundVideoUrl(String url);

        void onSdcardNoSpace(boolean noSpace);
    }

    /** Downloading (caching) the playing video. */
    abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaCacheAbilityController(Context context, IH5VideoMediaController mediaController) {
            super(context, mediaController);
        }

        public abstract void showDownloadController();
    }

    /** Casting the playing video to a DLNA renderer. */
    abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaDlnaAbilityController(Context context, IH5VideoMediaController mediaController) {
            super(context, mediaController);
        }

        public abstract void dlnaPlay(int position, int callerType);

        public abstract ArrayList<String> getDeviceList();

        public abstract boolean getSearchStartStatus();

        public abstract void setSearchStartStatus(boolean start);

        public abstract void removeDevice(int position);

        public abstract void searchDlnaDevice();
    }

    VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController controller);

    VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController controller);

    VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController controller);

    VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController controller);

    IH5VideoErrorController getErrorController(IH5VideoMediaController controller);

    VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController controller);

    ILocalFileLister getLocalFileLister(String url);

    IMiUIFloatWndHinter getMiUIFloatWndHinter(IMiUISettingListener listener);

    IPlayerAccountController getPlayerAccountController();

    IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener listener);

    IPlayerDanmuHeadController getPlayerDanmuHeadController();

    VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController controller);

    IVideoCpInfoController getVideoCpInfoController();
}
