// Stand-in for the outside video engine's export API: its entry point. The engine's dex is not in the
// tree, so its manager is LocalVideoManager.
package com.tencent.mtt.video.browser.export.engine;

import android.content.Context;

import com.tencent.mtt.video.export.VideoHostDefault;

public class QbVideoEngine {
    private static QbVideoEngine instance;

    public static synchronized QbVideoEngine getInstance(Context context) {
        if (instance == null) {
            instance = new QbVideoEngine();
        }
        return instance;
    }

    private VideoHostDefault host;

    /** The browser's host side, which the engine's part asks (cookies, account, screen, going to My Video). */
    public void setVideoEngineProxy(VideoHostDefault host) {
        this.host = host;
    }

    public VideoHostDefault getVideoEngineProxy() {
        return host;
    }

    private final IQbVideoManager manager = new LocalVideoManager();

    public IQbVideoManager getQbVideoManager() {
        return manager;
    }
}
