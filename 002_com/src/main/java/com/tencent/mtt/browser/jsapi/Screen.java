/*
 * Forwards the page's fullscreen and orientation requests to the host, which changes the
 * activity's window.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/** x5mtt.screen(): the page asks for fullscreen or a fixed orientation. */
public class Screen {
    private final JsBridgeHost host;
    private final String namespace;
    /**
     * Set only by the request and cancel calls here, so fullscreen changes made elsewhere are not
     * seen.
     */
    private boolean fullScreen;

    public Screen(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    public void requestPageFullScreen() {
        fullScreen = true;
        host.requestFullScreen();
    }

    public void cancelPageFullScreen() {
        fullScreen = false;
        host.exitFullScreen();
    }

    public void requestScreenLandscape() {
        host.lockLandscape();
    }

    public void requestScreenPortrait() {
        host.lockPortrait();
    }

    public void cancelScreenOrientation() {
        host.unlockOrientation();
    }

    /** The page's height in fullscreen: the whole screen's while fullscreen, else 0. */
    public int innerHeightAfterRequestPageFullScreen() {
        // Gives the whole screen's height only between requestPageFullScreen and
        // cancelPageFullScreen, and 0 otherwise.
        return fullScreen ? BrowserEngine.getInstance().getScreenHeight() : 0;
    }
}
