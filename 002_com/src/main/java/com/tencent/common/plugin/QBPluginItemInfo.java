package com.tencent.common.plugin;

/** A plugin as the plugin service lists it: identity, download and install places, and kind. */
public class QBPluginItemInfo {
    public String mPackageName = "";
    public String mTitle = "";
    public String mDetailSumary = "";
    public String mIconUrl = "";
    public String mUrl = "";
    public String mVersion = "0";
    /** Size in bytes, as text. */
    public String mPackageSize = "0";
    /** The file extension of the package, such as "apk", "jar" or "zip". */
    public String mExt = "";
    public String mDownloadDir = "";
    public String mInstallDir = "";
    public int mPluginType = 0;
}
