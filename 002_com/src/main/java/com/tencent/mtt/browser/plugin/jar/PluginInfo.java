package com.tencent.mtt.browser.plugin.jar;

/**
 * A jar plug-in the browser knows: its package, the version installed and the newer one offered,
 * where it was installed from and where it lives, and whether the user declined it.
 */
public class PluginInfo
{
    public String packageName;
    public int versionCode;
    public int updateVersionCode;
    /** Where the plug-in is downloaded from. */
    public String url;
    /** The installed jar, or null while it isn't installed. */
    public String installPath;
    /** The class that runs the plug-in, inside the jar. */
    public String entryClass;
    public boolean userCancelled;

    public PluginInfo(String packageName)
    {
        this.packageName = packageName;
    }
}
