package com.tencent.mtt.browser.plugin.local;

import java.io.File;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.browser.plugin.jar.PluginInfo;

/**
 * The local plug-ins installed by PluginInstaller: for each, its version, its folder and the
 * package it came from, so that a damaged install can be made again.
 */
public class LocalPluginManager
{
    static final String PREFS = "local_plugins";
    private static LocalPluginManager instance;
    private SharedPreferences prefs;

    public static synchronized LocalPluginManager getInstance()
    {
        if (instance == null)
            instance = new LocalPluginManager();
        return instance;
    }

    public void init(Context context)
    {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void onInstalled(String pkgName, int version, String installDir, String packagePath)
    {
        if (prefs != null)
            prefs.edit().putInt(pkgName + ".version", version).putString(pkgName + ".dir", installDir)
                    .putString(pkgName + ".package", packagePath).apply();
    }

    /** The installed plug-in, or null. */
    public PluginInfo getPluginInfo(String pkgName)
    {
        if (prefs == null || !prefs.contains(pkgName + ".dir"))
            return null;
        PluginInfo info = new PluginInfo(pkgName);
        info.versionCode = prefs.getInt(pkgName + ".version", 0);
        info.updateVersionCode = prefs.getInt(pkgName + ".update", 0);
        info.installPath = prefs.getString(pkgName + ".dir", null);
        return info;
    }

    /** Installed, and its folder still holds files. */
    public boolean hasLocalPlugin(String pkgName)
    {
        PluginInfo info = getPluginInfo(pkgName);
        if (info == null || info.installPath == null)
            return false;
        String[] files = new File(info.installPath).list();
        return files != null && files.length > 0;
    }

    /** The version offered when newer than the installed one, else 0. */
    public int getUpdateVersion(String pkgName)
    {
        PluginInfo info = getPluginInfo(pkgName);
        return info != null && info.updateVersionCode > info.versionCode ? info.updateVersionCode : 0;
    }

    /** Installs the plug-in again from the package it came from; false when that package is gone. */
    public boolean recoverPlugin(Context context, String pkgName)
    {
        if (prefs == null)
            init(context);
        String pkg = prefs.getString(pkgName + ".package", null);
        if (pkg == null || !new File(pkg).isFile())
            return false;
        return PluginInstaller.install(context, pkg, pkgName, true, false, prefs.getInt(pkgName + ".version", 0));
    }
}
