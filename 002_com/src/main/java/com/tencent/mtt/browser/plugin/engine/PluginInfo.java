/*
 * Gathers name, version, label, icon, meta-data-bearing ApplicationInfo and resources for one
 * installed package. Fields read from the PackageInfo are set first and outside the try; the
 * PackageManager lookups come after, so if one of them fails the fields after it stay null.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class PluginInfo 
{
    protected Drawable icon;
    
    protected String packageName;
    
    protected String versionName;
    protected String label;    
    /**
     * Stays -1 only if the constructor never sets it.
     */
    protected int versionCode = -1;
    /**
     * PluginManager stores the 1-based index of the matching known signature here.
     */
    protected int state = 0;
    protected ApplicationInfo appInfo;
    protected Resources resources;
    
    protected PluginInfo(Context context, PackageInfo packageInfo) 
     {
        packageName = packageInfo.packageName;
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        PackageManager pm = context.getPackageManager();
        try
        {
            // GET_META_DATA fills metaData, which MetaPluginInfo reads for its descriptors.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);            
            label = pm.getApplicationLabel(appInfo).toString();
            icon = pm.getApplicationIcon(packageName);
            this.appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            
            this.resources =  pm.getResourcesForApplication(packageName);
        }
        catch(Throwable t)
        {

        }
    }

    
    public String getPackageName()
    {
        return this.packageName;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }
    
    @Override
    public String toString()
    {
        return " - " + packageName + " - " + versionName;
    }
}
