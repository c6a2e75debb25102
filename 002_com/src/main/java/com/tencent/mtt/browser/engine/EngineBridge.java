package com.tencent.mtt.browser.engine;

/**
 * What the download engine and its plug-ins may reach of the browser engine.
 */
public class EngineBridge {
    public void addConnectivityListener(ConnectivityListener listener) {
        BrowserEngine.getInstance().getBrowserLoader().addListener(listener);
    }
}
