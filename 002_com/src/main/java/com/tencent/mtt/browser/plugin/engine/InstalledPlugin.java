/*
 * Holds the fixed description of one installed plug-in package, set once by the constructor and
 * read through getters. Only getPath looks outside the object: each call asks the package manager
 * where the package is installed now.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.browser.engine.BrowserEngine;

/** An installed plug-in package that declared the player permission: what it plays and how to start it. */
public class InstalledPlugin
{
    private final String packageName;
    private final String versionName;
    private final String mimeType;
    private final String action;
    private final int versionCode;
    private final String linkId;
    private final String activityName;
    private final String signature;

    /**
     * Arguments come in the order package, version name, mime type, action, version code, link id,
     * activity name, signature. The version code is the only int, so string arguments given in the
     * wrong order still compile.
     */
    public InstalledPlugin(String packageName, String versionName, String mimeType, String action, int versionCode,
            String linkId, String activityName, String signature)
    {
        this.packageName = packageName;
        this.versionName = versionName;
        this.mimeType = mimeType;
        this.action = action;
        this.versionCode = versionCode;
        this.linkId = linkId;
        this.activityName = activityName;
        this.signature = signature;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /** Plug-ins are known by their package name. */
    public String getName()
    {
        return packageName;
    }

    /**
     * Returns the numeric version code; PluginHost fills its records from getVersionName instead.
     */
    public int getVersion()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getAction()
    {
        return action;
    }

    public String getLinkId()
    {
        return linkId;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public String getSignature()
    {
        return signature;
    }

    /** The installed package file, or null when the package is gone. */
    public String getPath()
    {
        try
        {
            // Resolves through the browser engine's context, so the path reflects an update or
            // removal made after this object was built.
            ApplicationInfo info = BrowserEngine.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return info.sourceDir;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
