package com.tencent.mtt.browser.plugin.engine;

import java.util.List;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Runs installed plug-in packages (those in the registry): starts a plug-in's activity with the
 * event it should handle, and tells plug-ins about events and package changes by broadcast.
 */
public class PluginHost
{
    public static final String FLASH_PACKAGE = "com.microrapid.flash";
    public static final String ACTION_PACKAGE_ADDED = "com.tencent.mtt.extension.PLUGIN_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = "com.tencent.mtt.extension.PLUGIN_REMOVED";

    private final Context context;
    private final PluginManager registry;

    public PluginHost(Context context, PluginManager registry)
    {
        this.context = context;
        this.registry = registry;
    }

    /** Starts the activity of plug-in name with data; false when it can't be started. */
    public boolean launchPlugin(String name, String path, Bundle data)
    {
        InstalledPlugin plugin = registry.findPlugin(name);
        if (plugin == null || TextUtils.isEmpty(plugin.getActivityName()))
            return false;
        Intent intent = new Intent().setClassName(plugin.getPackageName(), plugin.getActivityName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(plugin.getAction()))
            intent.setAction(plugin.getAction());
        if (data != null)
            intent.putExtras(data);
        if (path != null)
            intent.putExtra("PluginPath", path);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    public InstalledPlugin getFlashPlugin(String packageName)
    {
        return registry.findPlugin(packageName);
    }

    /** Plays flash content (the url's query in data) with the flash plug-in. */
    public boolean openFlashPlayer(Bundle data)
    {
        InstalledPlugin flash = getFlashPlugin(FLASH_PACKAGE);
        return flash != null && launchPlugin(flash.getName(), flash.getPath(), data);
    }

    /** The installed plug-in that plays mimeType, as a record; null when none does. */
    public PluginRecord findPluginByMimeType(String mimeType)
    {
        List<InstalledPlugin> plugins = registry.getPlugins();
        if (plugins == null || mimeType == null)
            return null;
        for (InstalledPlugin p : plugins)
        {
            if (mimeType.equalsIgnoreCase(p.getMimeType()))
            {
                PluginRecord r = new PluginRecord();
                r.packageName = p.getPackageName();
                r.version = p.getVersionName();
                r.title = p.getName();
                return r;
            }
        }
        return null;
    }

    /** Sends action with bundle to every installed plug-in. */
    public void dispatchEvent(String action, Bundle bundle)
    {
        List<InstalledPlugin> plugins = registry.getPlugins();
        if (plugins == null || TextUtils.isEmpty(action))
            return;
        for (InstalledPlugin p : plugins)
        {
            Intent intent = new Intent(action).setPackage(p.getPackageName());
            if (bundle != null)
                intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    public void notifyPackageAdded(String packageName)
    {
        context.sendBroadcast(new Intent(ACTION_PACKAGE_ADDED).putExtra("package", packageName)
                .setPackage(context.getPackageName()));
    }

    public void notifyPackageRemoved(String packageName)
    {
        context.sendBroadcast(new Intent(ACTION_PACKAGE_REMOVED).putExtra("package", packageName)
                .setPackage(context.getPackageName()));
    }
}
