package com.tencent.mtt.external.market.inhost;

import MTT.PkgSoftBase;
import MTT.PkgUpdateInfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.StartupTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.push.tips.PushSettingListener;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.setting.PushSettingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that lazily loads the market plugin. Every call into the plugin catches linkage
 * errors, because its classes may not match the host.
 */
public class QQMarketManager
  implements StartupTask, Loadable, ShutdownHandler, PushSettingListener
{
  private static QQMarketManager sInstance = null;
  /**
   * Once true, loadInterface never tries again for this instance.
   */
  public boolean versionCheckFailed;
  private IQQMarketInterface marketInterface = null;

  public QQMarketManager()
  {
    this.versionCheckFailed = false;
  }

  public static int getModeValue(EngineConfig config)
  {
    // 9 when config is present and enabled, otherwise 8, including for null.
    return ((config != null) && (config.isEnabled())) ? 9 : 8;
  }

  public static final synchronized QQMarketManager getInstance()
  {
    if (sInstance == null)
      sInstance = new QQMarketManager();
    return sInstance;
  }

  /**
   * Compares the previous recent-task list (class names joined by ';') with the current one to
   * find packages used since. Returns "key_used_pkgs" and "key_recent_pkgs", or an empty map when
   * nothing counts as used. paramString must not be null.
   */
  public static HashMap<String, String> collectUsedPackages(String paramString, List<ActivityManager.RecentTaskInfo> paramList)
  {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    String[] arrayOfString = paramString.split(";");
    if (arrayOfString.length >= 0)
    {
      ArrayList<TaskEntry> localArrayList1 = new ArrayList<TaskEntry>();
      ArrayList<TaskEntry> localArrayList2 = new ArrayList<TaskEntry>();
      for (int j = 0; j < arrayOfString.length; j++)
      {
        TaskEntry localTaskEntry = new TaskEntry();
        localTaskEntry.className = arrayOfString[j];
        localArrayList2.add(localTaskEntry);
      }
      ArrayList<TaskEntry> localArrayList3 = new ArrayList<TaskEntry>();
      for (ActivityManager.RecentTaskInfo localRecentTaskInfo : paramList)
      {
        TaskEntry localTaskEntry = new TaskEntry();
        ComponentName localComponentName = localRecentTaskInfo.baseIntent.getComponent();
        localTaskEntry.className = localComponentName.getClassName();
        localTaskEntry.packageName = localComponentName.getPackageName();
        localArrayList3.add(localTaskEntry);
      }
      long l = System.currentTimeMillis();
      // A recent task counts as used, together with all tasks before it, when it is new or moved ahead of another task
      for (int i = 0; i < localArrayList3.size(); i++)
      {
        TaskEntry localTaskEntry1 = localArrayList3.get(i);
        if (localArrayList1.contains(localTaskEntry1))
          continue;
        // TaskEntry equality is class name ignoring case, so indexOf and contains match on class
        // name only.
        int k = localArrayList2.indexOf(localTaskEntry1);
        if (k != -1)
        {
          for (TaskEntry localTaskEntry6 : localArrayList3)
          {
            if (!localTaskEntry1.equals(localTaskEntry6))
            {
              int n = localArrayList2.indexOf(localTaskEntry6);
              int i1 = localArrayList3.indexOf(localTaskEntry6);
              // Example: previous "A;B", current [B, A]. For B, k=1; A has n=0 and i1=1 > i=0. So
              // B moved ahead, and B plus every task before it is marked used.
              if ((!localArrayList1.contains(localTaskEntry6)) && (k > n) && (i < i1))
              {
                for (int i3 = 0; i3 <= i; i3++)
                {
                  TaskEntry localTaskEntry7 = localArrayList3.get(i3);
                  localTaskEntry7.lastUsedTime = l;
                  if (!localArrayList1.contains(localTaskEntry7))
                    localArrayList1.add(localTaskEntry7);
                }
                break;
              }
            }
          }
          continue;
        }
        // A task absent from the previous list is new, so it and every earlier task are marked
        // used.
        for (int i2 = 0; i2 <= i; i2++)
        {
          TaskEntry localTaskEntry4 = localArrayList3.get(i2);
          localTaskEntry4.lastUsedTime = l;
          if (!localArrayList1.contains(localTaskEntry4))
            localArrayList1.add(localTaskEntry4);
        }
      }
      if (!localArrayList1.isEmpty())
      {
        // Collapses entries to one per package, where the later entry wins. The resulting order
        // follows the HashMap, not recency.
        HashMap<String, TaskEntry> localHashMap1 = new HashMap<String, TaskEntry>();
        Iterator<TaskEntry> localIterator3 = localArrayList1.iterator();
        while (localIterator3.hasNext())
        {
          TaskEntry localTaskEntry3 = localIterator3.next();
          localHashMap1.put(localTaskEntry3.packageName, localTaskEntry3);
        }
        localArrayList1.clear();
        localArrayList1.addAll(localHashMap1.values());
        StringBuilder localStringBuilder1 = new StringBuilder();
        Iterator<TaskEntry> localIterator2 = localArrayList1.iterator();
        while (localIterator2.hasNext())
        {
          TaskEntry localTaskEntry2 = localIterator2.next();
          localStringBuilder1.append(localTaskEntry2.packageName).append(";");
        }
        String str1 = localStringBuilder1.toString();
        String str2 = str1;
        if (!TextUtils.isEmpty(str2))
          str2 = str2.substring(0, -1 + str2.length());
        StringBuilder localStringBuilder2 = new StringBuilder();
        Iterator<TaskEntry> localIterator4 = localArrayList3.iterator();
        while (localIterator4.hasNext())
          localStringBuilder2.append(localIterator4.next().className).append(";");
        String str3 = localStringBuilder2.toString();
        String str4 = str3;
        if (!TextUtils.isEmpty(str4))
          str4 = str4.substring(0, -1 + str4.length());
        localHashMap.put("key_used_pkgs", str2);
        // All current class names in recent order, in the same ';' format as paramString.
        localHashMap.put("key_recent_pkgs", str4);
      }
    }
    return localHashMap;
  }

  private synchronized void loadInterface()
  {
    if ((this.marketInterface == null) && (!this.versionCheckFailed))
    {
      // The flag is still set when the previous load never finished
      boolean bool = PushSettingStore.getBoolean("key_loading_jar_flag", false);
      if (bool)
      {
        HashMap<String, String> localHashMap2 = new HashMap<String, String>();
        localHashMap2.put("errorType", "thread block error");
        // Removes the output jar left behind by the interrupted load. A delete failure is added to
        // the report.
        File localFile = new File(BrowserEngine.getInstance().getContext().getDir("dynamic_jar_output", 0), "com.tencent.mtt.market.jar");
        if ((localFile.exists()) && (!localFile.delete()))
          localHashMap2.put("outFileDelFaild", "true");
        StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", localHashMap2);
      }
      // Set before loading and cleared in finally. If the process dies mid-load the flag survives,
      // and the next call reports it.
      PushSettingStore.putBoolean("key_loading_jar_flag", true);
      Object localObject;
      try
      {
        // 5006 must stay in step with the string checked against curDexVersion below.
        localObject = DexPluginLoader.invokeMethod("com.tencent.mtt.market.jar", "com.tencent.mtt.external.market.outhost.QQMarketInterfaceImpl", "getInstance", 5006, new Class[0]);
      }
      catch (Throwable localThrowable2)
      {
        HashMap<String, String> localHashMap3 = new HashMap<String, String>();
        localHashMap3.put("errorType", "DexLoadUtils_Throwable");
        if (localThrowable2 != null)
          localHashMap3.put("Throwable", localThrowable2.toString());
        StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", localHashMap3);
        localObject = null;
      }
      finally
      {
        PushSettingStore.putBoolean("key_loading_jar_flag", false);
      }
      if ((localObject != null) && ((localObject instanceof IQQMarketInterface)))
      {
        IQQMarketInterface localIQQMarketInterface = (IQQMarketInterface)localObject;
        // If curDexVersion throws, the empty string fails the check.
        String str2 = "";
        try
        {
          str2 = localIQQMarketInterface.curDexVersion();
        }
        catch (Throwable localThrowable1)
        {
        }
        if (TextUtils.equals(str2, "5006"))
        {
          this.marketInterface = localIQQMarketInterface;
        }
        else
        {
          // A version mismatch stops all later loads. A load exception does not, so it is retried
          // on the next call.
          this.versionCheckFailed = true;
          HashMap<String, String> localHashMap1 = new HashMap<String, String>();
          localHashMap1.put("errorType", "versioncheck_faild");
          StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", localHashMap1);
        }
      }
    }
  }

  @Override
  public void onPushSettingChanged(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    IQQMarketInterface localIQQMarketInterface = getMarketInterface();
    if (localIQQMarketInterface != null)
    {
      try
      {
        localIQQMarketInterface.onPushSettingChange(paramInt1, paramInt2, paramBoolean);
      }
      catch (NoClassDefFoundError | NoSuchMethodError localError)
      {
      }
    }
  }

  /**
   * May return null. Each call retries loading until it succeeds or the version check fails.
   */
  public IQQMarketInterface getMarketInterface()
  {
    loadInterface();
    return this.marketInterface;
  }

  /** The updates the market plug-in has found; 0 while it cannot be loaded. */
  public int getUpdateCount()
  {
    IQQMarketInterface market = getMarketInterface();
    if (market != null)
    {
      try
      {
        return market.getUpdateCount();
      }
      catch (NoClassDefFoundError | NoSuchMethodError localError)
      {
      }
    }
    return 0;
  }

  public void checkUpdateIfNeeded()
  {
    if (!BrowserEngine.getInstance().getSettings().bindAccountListeners())
    {
      long l = System.currentTimeMillis();
      long l1 = PushSettingStore.getLong("key_qqmarket_update_time_4_1");
      // At most once a week on 2G, once a day otherwise
      if (((!Apn.is2GMode()) || (l - l1 >= 604800000L))
          && ((Apn.is2GMode()) || (l - l1 >= 86400000L))
          && (BrowserEngine.getInstance().getPushSettings().isPushEnabled(9206))
          && (PushManager.getInstance().isTipsEnabled(9206)))
      {
        // The first check is delayed 30 s on 2G and 5 s otherwise.
        if (Apn.is2GMode())
        {
          RoutineDaemon2.getInstance().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              IQQMarketInterface localIQQMarketInterface = QQMarketManager.this.getMarketInterface();
              if (localIQQMarketInterface != null)
              {
                try
                {
                  localIQQMarketInterface.checkUpdate(false, true);
                }
                catch (NoClassDefFoundError | NoSuchMethodError localError)
                {
                }
              }
            }
          }, 30000L);
        }
        else
        {
          RoutineDaemon2.getInstance().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              IQQMarketInterface localIQQMarketInterface = QQMarketManager.this.getMarketInterface();
              if (localIQQMarketInterface != null)
              {
                try
                {
                  localIQQMarketInterface.autoCheckUpdate();
                }
                catch (NoClassDefFoundError | NoSuchMethodError localError)
                {
                }
              }
            }
          }, 5000L);
        }
      }
    }
  }

  @Override
  public void execute()
  {
    // execute and load split by network: on 2G the check runs from load, otherwise from execute.
    if (!Apn.is2GMode())
      checkUpdateIfNeeded();
  }

  @Override
  public void load()
  {
    if (Apn.is2GMode())
      checkUpdateIfNeeded();
  }

  @Override
  public void shutdown()
  {
    // Only shuts down a plugin that is already loaded, so shutdown never triggers a load.
    if (this.marketInterface != null)
    {
      IQQMarketInterface localIQQMarketInterface = getMarketInterface();
      if (localIQQMarketInterface != null)
      {
        try
        {
          localIQQMarketInterface.shutdown();
        }
        catch (NoClassDefFoundError | NoSuchMethodError localError)
        {
        }
      }
    }
  }

  public static final class TaskEntry
  {
    public String className = "";
    public String packageName = "";
    public long lastUsedTime;
    public int status;

    public TaskEntry()
    {
      this.lastUsedTime = 0L;
      this.status = 0;
    }

    @Override
    public boolean equals(Object paramObject)
    {
      boolean bool = false;
      if ((paramObject instanceof TaskEntry))
      {
        TaskEntry localTaskEntry = (TaskEntry)paramObject;
        bool = this.className.equalsIgnoreCase(localTaskEntry.className);
      }
      return bool;
    }
  }

  public static class SoftInfo
  {
    public String pkgName = null;
    public byte downloadState = 12;
    public byte errorCode = 15;
    public byte installState = 12;
    public byte installedState = 12;
    public String md5 = "";
    public byte reportState = 12;
    public byte statusCode = 12;
    public byte updateState = 12;
    public String extraInfo = "";

    public String getExtraInfo()
    {
      return this.extraInfo;
    }
  }

  public static class SoftWrapper
  {
    public PkgSoftBase softBase = null;
    public PkgUpdateInfo updateInfo = null;
    public String extraInfo = null;
    public QQMarketManager.TaskEntry taskEntry = null;

    public SoftWrapper(PkgSoftBase paramPkgSoftBase)
    {
      this.softBase = paramPkgSoftBase;
    }

    public SoftWrapper(PkgUpdateInfo paramPkgUpdateInfo)
    {
      this.updateInfo = paramPkgUpdateInfo;
      // paramPkgUpdateInfo must not be null.
      this.softBase = this.updateInfo.softBase;
    }

    public String getVersionName()
    {
      String str = "";
      if (this.updateInfo != null)
        str = this.updateInfo.versionName;
      return str;
    }

    /**
     * Clearing updateInfo makes the update getters return their empty defaults.
     */
    public synchronized void setSoftBase(PkgSoftBase paramPkgSoftBase)
    {
      this.softBase = paramPkgSoftBase;
      this.updateInfo = null;
    }

    public synchronized void setSoftInfo(PkgSoftBase paramPkgSoftBase, PkgUpdateInfo paramPkgUpdateInfo)
    {
      this.softBase = paramPkgSoftBase;
      this.updateInfo = paramPkgUpdateInfo;
    }

    public String getMd5()
    {
      String str = "";
      if (this.updateInfo != null)
        str = this.updateInfo.md5;
      return str;
    }

    public String getDownloadUrl()
    {
      String str = "";
      if (this.updateInfo != null)
        str = this.updateInfo.downloadUrl;
      return str;
    }

    public long getFileSize()
    {
      long l = 0L;
      if (this.updateInfo != null)
        l = this.updateInfo.fileSize;
      return l;
    }

    public String getNewFeature()
    {
      String str = "";
      if (this.updateInfo != null)
        str = this.updateInfo.newFeature;
      return str;
    }

    /**
     * Equal when package name and version code match. softBase must be non-null on both sides.
     */
    @Override
    public boolean equals(Object paramObject)
    {
      boolean bool = false;
      if ((paramObject instanceof SoftWrapper))
      {
        SoftWrapper localSoftWrapper = (SoftWrapper)paramObject;
        bool = false;
        if (TextUtils.equals(this.softBase.pkgName, localSoftWrapper.softBase.pkgName))
        {
          bool = false;
          if (this.softBase.versionCode == localSoftWrapper.softBase.versionCode)
            bool = true;
        }
      }
      return bool;
    }
  }

  public static abstract interface UpdateListener
  {
    public abstract void onUpdateCount(Integer paramInteger);

    public abstract void onUpdateResult(ArrayList<QQMarketManager.SoftWrapper> paramArrayList1, ArrayList<QQMarketManager.SoftWrapper> paramArrayList2);
  }
}
