package com.tencent.mtt.browser.video.config;

import com.tencent.mtt.browser.video.player.VideoPlayerManager;

/** Player options the host decides. */
public class VideoConfig {
    /**
     * The "see it in My Video" link after following a show needs the browser's own My Video window,
     * which a player started in feature-limited mode (from another app) does not have.
     */
    public static boolean isMyVideoHintDisabled() {
        return VideoPlayerManager.isFeatureLimited();
    }
}
