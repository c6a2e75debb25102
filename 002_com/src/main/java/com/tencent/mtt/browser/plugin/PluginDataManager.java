package com.tencent.mtt.browser.plugin;

import MTT.UniPluginRsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.plugin.jar.PluginInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The plug-in catalog the plug-in service hands out: the jar plug-ins JarPluginLoader knows, each
 * described as a QBPluginItemInfo, with the download folder the service records per plug-in.
 */
public class PluginDataManager
{
    /** The add-on panel (AddonDialog) lists only the plug-ins the user has not hidden. */
    public static final int POS_ADDON_PANEL = 1;

    private static PluginDataManager instance;
    private final SharedPreferences prefs;

    private PluginDataManager(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("plugin_data", Context.MODE_PRIVATE);
    }

    public static synchronized PluginDataManager getInstance(Context context)
    {
        if (instance == null)
            instance = new PluginDataManager(context);
        return instance;
    }

    public void setDownloadDir(String pkgName, String dir)
    {
        if (!TextUtils.isEmpty(pkgName))
            prefs.edit().putString("dir." + pkgName, dir == null ? "" : dir).apply();
    }

    public QBPluginItemInfo getPluginInfo(String pkgName)
    {
        PluginInfo info = JarPluginLoader.getInstance().getPluginInfo(pkgName);
        return info == null ? null : toItem(info);
    }

    public ArrayList<QBPluginItemInfo> getAllPluginList()
    {
        ArrayList<QBPluginItemInfo> list = new ArrayList<QBPluginItemInfo>();
        for (PluginInfo info : JarPluginLoader.getInstance().getPluginList())
            list.add(toItem(info));
        return list;
    }

    public ArrayList<QBPluginItemInfo> getPluginListByType(int type)
    {
        ArrayList<QBPluginItemInfo> list = new ArrayList<QBPluginItemInfo>();
        for (QBPluginItemInfo item : getAllPluginList())
            if (item.mPluginType == type)
                list.add(item);
        return list;
    }

    /** The plug-ins shown at a place: the add-on panel leaves out hidden ones, the settings list shows all. */
    public ArrayList<QBPluginItemInfo> getPluginListByPos(int from)
    {
        ArrayList<QBPluginItemInfo> list = getAllPluginList();
        if (from == POS_ADDON_PANEL)
            for (int i = list.size() - 1; i >= 0; i--)
                if (!JarPluginLoader.getInstance().isPluginVisible(list.get(i).mPackageName))
                    list.remove(i);
        return list;
    }

    /** Shows (usable) or hides a known plug-in; false for one the catalog doesn't hold. */
    public boolean updatePluginState(String pkgName, boolean usable)
    {
        JarPluginLoader loader = JarPluginLoader.getInstance();
        if (!loader.isPluginExist(pkgName))
            return false;
        if (usable)
            loader.enablePlugin(pkgName);
        else
            loader.disablePlugin(pkgName);
        return true;
    }

    /** A list answer names the md5 of the server's list (PluginService keeps it); one without is refused. */
    public boolean handlePluginListRsp(UniPluginRsp rsp)
    {
        return rsp != null && !TextUtils.isEmpty(rsp.md5);
    }

    private QBPluginItemInfo toItem(PluginInfo info)
    {
        QBPluginItemInfo item = new QBPluginItemInfo();
        item.mPackageName = info.packageName;
        item.mTitle = info.packageName;
        item.mUrl = info.url == null ? "" : info.url;
        item.mVersion = String.valueOf(Math.max(info.versionCode, info.updateVersionCode));
        item.mExt = "jar";
        if (info.installPath != null)
        {
            File jar = new File(info.installPath);
            item.mInstallDir = jar.getParent();
            item.mPackageSize = String.valueOf(jar.length());
        }
        item.mDownloadDir = prefs.getString("dir." + info.packageName, "");
        return item;
    }
}
