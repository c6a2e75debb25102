package com.tencent.mtt.browser.plugin.jar;

import android.os.Bundle;

/** Opens jar plug-ins for the user: starts an installed one, or offers to download it first. */
public class JarPluginSession
{
    private final JarPluginLoader loader;

    JarPluginSession(JarPluginLoader loader)
    {
        this.loader = loader;
    }

    /** Starts packageName with event; a plug-in not installed yet is downloaded first. */
    public boolean openPlugin(String packageName, Bundle event)
    {
        if (loader.isInstalled(packageName))
            return loader.startPlugin(packageName, event);
        loader.getDownloadHelper().download(packageName, null, false);
        return false;
    }
}
