package com.tencent.mtt.browser.plugin.jar;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The context a plug-in package runs in: the host activity's, with the package's own class loader
 * and, where the package file can be read, its own resources.
 */
public class PluginContext extends ContextWrapper
{
    private final String apkPath;
    private final ClassLoader classLoader;
    private Resources resources;

    public PluginContext(Context base, int theme, String apkPath, ClassLoader classLoader)
    {
        super(base);
        this.apkPath = apkPath;
        this.classLoader = classLoader;
        if (theme != 0)
            base.setTheme(theme);
    }

    public String getApkPath()
    {
        return apkPath;
    }

    @Override
    public ClassLoader getClassLoader()
    {
        return classLoader != null ? classLoader : super.getClassLoader();
    }

    /** The package's resources; the host's when the package has none that can be read. */
    @Override
    public Resources getResources()
    {
        if (resources == null)
        {
            Resources host = super.getResources();
            resources = host;
            if (apkPath != null)
            {
                android.content.pm.PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (info != null && info.applicationInfo != null)
                {
                    info.applicationInfo.sourceDir = apkPath;
                    info.applicationInfo.publicSourceDir = apkPath;
                    try
                    {
                        resources = getPackageManager().getResourcesForApplication(info.applicationInfo);
                    }
                    catch (Exception e)
                    {
                        resources = host;
                    }
                }
            }
        }
        return resources;
    }

    @Override
    public AssetManager getAssets()
    {
        return getResources().getAssets();
    }
}
