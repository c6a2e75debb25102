package com.tencent.mtt.base.init;

import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * The one-time set-up that waits for the end of the launch, started by the engine's background
 * executor: the QR-code plug-in gets the host's resources. A second start does nothing.
 */
public class InitManager {
    private static InitManager instance;
    private boolean started = false;

    public static synchronized InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            BrowserEngine.getInstance().initQrcodeRes();
        }
    }
}
