package com.tencent.mtt.plugin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.tencent.mtt.extension.IPluginCallback;

/** A plug-in the browser runs from an installed plug-in package: the calls the host makes on every kind. */
public interface IPluginBase
{
    /** Binds the plug-in to its package (apkPath, loaded by dexClassLoader) and to the host. */
    void init(String apkPath, Activity outActivity, ClassLoader dexClassLoader, PackageInfo packageInfo,
            IPluginCallback callback);

    String getPackageName();

    void onCreate(android.os.Bundle savedInstanceState);

    void onConfigurationChanged(Configuration config);

    void onPause();

    void onRestart();

    void onStop();

    void onDestroy();

    void onScreenOff();

    void onScreenOn();

    void onHiddenInputMethod();
}
