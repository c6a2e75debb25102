package com.tencent.mtt.plugin;

/** A plug-in shown over the browser's windows (a panel or dialog) that follows the browser's state. */
public interface IPluginAddon extends IPluginBase
{
    void onBrowserRestart();

    /** True when the add-on hid itself (and so used the back key). */
    boolean onHide();

    void onSkinChanged(int fromSkin, boolean isNightMode);

    void onBrowserWindowClosed(int windowId);

    void onBrowserWindowChanged(int windowId);
}
