/*
 * Loads the market implementation from a separately packaged jar on first use and forwards browser
 * events to it: startup hooks schedule throttled update checks, push setting changes and shutdown
 * are passed through, and each forwarded call swallows linkage errors from the loaded code. A
 * process-wide singleton holds the loaded interface, and a version mismatch stops further loading.
 * collectUsedPackages works apart from this, comparing two recent-task snapshots to pick out used
 * packages, and the nested types hold task entries, software records and update callbacks.
 */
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

public class QQMarketManager
  implements StartupTask, Loadable, ShutdownHandler, PushSettingListener
{
  private static QQMarketManager sInstance = null;
  /**
   * Set when a loaded jar reports the wrong version; nothing here resets it, so loadInterface
   * stops trying after that.
   */
  public boolean versionCheckFailed;
  private IQQMarketInterface marketInterface = null;

  public QQMarketManager()
  {
    this.versionCheckFailed = false;
  }

  /**
   * Returns 9 when the config is present and enabled, 8 otherwise, including for null.
   */
  public static int getModeValue(EngineConfig config)
  {
    return ((config != null) && (config.isEnabled())) ? 9 : 8;
  }

  /**
   * Synchronized so concurrent first calls share one instance.
   */
  public static final synchronized QQMarketManager getInstance()
  {
    if (sInstance == null)
      sInstance = new QQMarketManager();
    return sInstance;
  }

  /**
   * Compares the previous recent-task list (class names joined by ';') with the current one to
   * find packages used since. Returns "key_used_pkgs" and "key_recent_pkgs", or an empty map when
   * nothing counts as used. previousTasks must not be null.
   */
  public static HashMap<String, String> collectUsedPackages(String previousTasks, List<ActivityManager.RecentTaskInfo> recentTasks)
  {
    HashMap<String, String> result = new HashMap<String, String>();
    String[] previousNames = previousTasks.split(";");
    if (previousNames.length >= 0)
    {
      ArrayList<TaskEntry> usedEntries = new ArrayList<TaskEntry>();
      ArrayList<TaskEntry> previousEntries = new ArrayList<TaskEntry>();
      // Previous entries carry only a class name; their package name stays empty, which is enough
      // since entries compare by class name alone.
      for (int j = 0; j < previousNames.length; j++)
      {
        TaskEntry entry = new TaskEntry();
        entry.className = previousNames[j];
        previousEntries.add(entry);
      }
      ArrayList<TaskEntry> currentEntries = new ArrayList<TaskEntry>();
      for (ActivityManager.RecentTaskInfo taskInfo : recentTasks)
      {
        TaskEntry entry = new TaskEntry();
        ComponentName component = taskInfo.baseIntent.getComponent();
        entry.className = component.getClassName();
        entry.packageName = component.getPackageName();
        currentEntries.add(entry);
      }
      long now = System.currentTimeMillis();
      // A recent task counts as used, together with all tasks before it, when it is new or moved ahead of another task
      for (int i = 0; i < currentEntries.size(); i++)
      {
        TaskEntry current = currentEntries.get(i);
        // Tasks already marked used are skipped; matching is by class name ignoring case.
        if (usedEntries.contains(current))
          continue;
        // k is the task's position in the previous list, compared below against the previous
        // positions of the other tasks.
        int k = previousEntries.indexOf(current);
        if (k != -1)
        {
          for (TaskEntry other : currentEntries)
          {
            if (!current.equals(other))
            {
              int n = previousEntries.indexOf(other);
              int i1 = currentEntries.indexOf(other);
              // Marks the current task and all before it as used when another task stood ahead of
              // it before (n < k) but now stands behind it (i < i1). Example: previous "A;B",
              // current [B, A]; at i = 0, B has k = 1 while A has n = 0 and i1 = 1, so B is
              // marked. A task absent before gives n = -1, so any known task ahead of a new one
              // also qualifies.
              if ((!usedEntries.contains(other)) && (k > n) && (i < i1))
              {
                for (int i3 = 0; i3 <= i; i3++)
                {
                  TaskEntry earlier = currentEntries.get(i3);
                  earlier.lastUsedTime = now;
                  if (!usedEntries.contains(earlier))
                    usedEntries.add(earlier);
                }
                break;
              }
            }
          }
          continue;
        }
        // A task missing from the previous list is new, so it and every task ahead of it in the
        // recent order are marked used.
        for (int i2 = 0; i2 <= i; i2++)
        {
          TaskEntry earlier = currentEntries.get(i2);
          earlier.lastUsedTime = now;
          if (!usedEntries.contains(earlier))
            usedEntries.add(earlier);
        }
      }
      if (!usedEntries.isEmpty())
      {
        // Collapses entries by package, keeping the last one put for each; the HashMap drops the
        // recent order, so the package list comes out in no fixed order.
        HashMap<String, TaskEntry> byPackage = new HashMap<String, TaskEntry>();
        Iterator<TaskEntry> collapseIterator = usedEntries.iterator();
        while (collapseIterator.hasNext())
        {
          TaskEntry entry = collapseIterator.next();
          byPackage.put(entry.packageName, entry);
        }
        usedEntries.clear();
        usedEntries.addAll(byPackage.values());
        StringBuilder usedBuilder = new StringBuilder();
        Iterator<TaskEntry> usedIterator = usedEntries.iterator();
        while (usedIterator.hasNext())
        {
          TaskEntry entry = usedIterator.next();
          usedBuilder.append(entry.packageName).append(";");
        }
        String usedPkgs = usedBuilder.toString();
        if (!TextUtils.isEmpty(usedPkgs))
          usedPkgs = usedPkgs.substring(0, -1 + usedPkgs.length());
        StringBuilder recentBuilder = new StringBuilder();
        Iterator<TaskEntry> currentIterator = currentEntries.iterator();
        while (currentIterator.hasNext())
          recentBuilder.append(currentIterator.next().className).append(";");
        String recentPkgs = recentBuilder.toString();
        if (!TextUtils.isEmpty(recentPkgs))
          recentPkgs = recentPkgs.substring(0, -1 + recentPkgs.length());
        result.put("key_used_pkgs", usedPkgs);
        // All current class names in recent order, in the same ';' format as previousTasks.
        result.put("key_recent_pkgs", recentPkgs);
      }
    }
    return result;
  }

  private synchronized void loadInterface()
  {
    // Loads at most once, and synchronized so two threads cannot load the jar together. A load
    // that threw leaves the field null and is retried on the next call, unlike a version mismatch.
    if ((this.marketInterface == null) && (!this.versionCheckFailed))
    {
      // The flag is still set when the previous load never finished
      boolean lastLoadUnfinished = PushSettingStore.getBoolean("key_loading_jar_flag", false);
      if (lastLoadUnfinished)
      {
        HashMap<String, String> report = new HashMap<String, String>();
        report.put("errorType", "thread block error");
        // Deletes the output jar left by the unfinished load and notes in the report when deletion
        // fails.
        File jarFile = new File(BrowserEngine.getInstance().getContext().getDir("dynamic_jar_output", 0), "com.tencent.mtt.market.jar");
        if ((jarFile.exists()) && (!jarFile.delete()))
          report.put("outFileDelFaild", "true");
        StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", report);
      }
      // Raised before the load and cleared in finally, so it survives only if the process dies
      // mid-load, which the next call then reports.
      PushSettingStore.putBoolean("key_loading_jar_flag", true);
      Object instance;
      try
      {
        // Passes 5006, the same value the loaded object must report from curDexVersion below.
        instance = DexPluginLoader.invokeMethod("com.tencent.mtt.market.jar", "com.tencent.mtt.external.market.outhost.QQMarketInterfaceImpl", "getInstance", 5006, new Class[0]);
      }
      catch (Throwable e)
      {
        HashMap<String, String> report = new HashMap<String, String>();
        report.put("errorType", "DexLoadUtils_Throwable");
        if (e != null)
          report.put("Throwable", e.toString());
        StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", report);
        instance = null;
      }
      finally
      {
        PushSettingStore.putBoolean("key_loading_jar_flag", false);
      }
      // instanceof also rejects a null result.
      if ((instance != null) && ((instance instanceof IQQMarketInterface)))
      {
        IQQMarketInterface market = (IQQMarketInterface)instance;
        String version = "";
        try
        {
          // A thrown error leaves the version empty, which fails the check below.
          version = market.curDexVersion();
        }
        catch (Throwable e)
        {
        }
        if (TextUtils.equals(version, "5006"))
        {
          this.marketInterface = market;
        }
        else
        {
          this.versionCheckFailed = true;
          HashMap<String, String> report = new HashMap<String, String>();
          report.put("errorType", "versioncheck_faild");
          StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", report);
        }
      }
    }
  }

  @Override
  public void onPushSettingChanged(int appId, int type, boolean on)
  {
    // getMarketInterface may trigger the jar load here and returns null when loading failed; the
    // event is then dropped.
    IQQMarketInterface market = getMarketInterface();
    if (market != null)
    {
      try
      {
        market.onPushSettingChange(appId, type, on);
      }
      catch (NoClassDefFoundError | NoSuchMethodError e)
      {
      }
    }
  }

  /**
   * Loads on demand; callers must handle null when the jar failed to load or its version did not
   * match.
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
      catch (NoClassDefFoundError | NoSuchMethodError e)
      {
      }
    }
    return 0;
  }

  public void checkUpdateIfNeeded()
  {
    // Runs only when the settings' bindAccountListeners() returns false.
    if (!BrowserEngine.getInstance().getSettings().bindAccountListeners())
    {
      long now = System.currentTimeMillis();
      long lastCheck = PushSettingStore.getLong("key_qqmarket_update_time_4_1");
      // At most once a week on 2G, once a day otherwise
      if (((!Apn.is2GMode()) || (now - lastCheck >= 604800000L))
          && ((Apn.is2GMode()) || (now - lastCheck >= 86400000L))
          && (BrowserEngine.getInstance().getPushSettings().isPushEnabled(9206))
          && (PushManager.getInstance().isTipsEnabled(9206)))
      {
        // Example on 2G: a check three days ago is 259200000 ms old, under the 604800000 ms week,
        // so nothing is posted. The posted tasks load the interface when they run, not at
        // scheduling time.
        if (Apn.is2GMode())
        {
          RoutineDaemon2.getInstance().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              IQQMarketInterface market = QQMarketManager.this.getMarketInterface();
              if (market != null)
              {
                try
                {
                  market.checkUpdate(false, true);
                }
                catch (NoClassDefFoundError | NoSuchMethodError e)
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
              IQQMarketInterface market = QQMarketManager.this.getMarketInterface();
              if (market != null)
              {
                try
                {
                  market.autoCheckUpdate();
                }
                catch (NoClassDefFoundError | NoSuchMethodError e)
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
    // execute handles non-2G networks and load handles 2G, so for a given network mode only one of
    // the two hooks runs the check.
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
    // Checks the field first so shutting down never triggers a jar load that had not happened.
    if (this.marketInterface != null)
    {
      IQQMarketInterface market = getMarketInterface();
      if (market != null)
      {
        try
        {
          market.shutdown();
        }
        catch (NoClassDefFoundError | NoSuchMethodError e)
        {
        }
      }
    }
  }

  /**
   * Equality uses the class name alone, ignoring case, which indexOf and contains in
   * collectUsedPackages rely on.
   */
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
    public boolean equals(Object other)
    {
      boolean equal = false;
      if ((other instanceof TaskEntry))
      {
        TaskEntry entry = (TaskEntry)other;
        equal = this.className.equalsIgnoreCase(entry.className);
      }
      return equal;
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

  /**
   * Pairs a software record with optional update details; the getters return "", or 0 for size,
   * while updateInfo is null.
   */
  public static class SoftWrapper
  {
    public PkgSoftBase softBase = null;
    public PkgUpdateInfo updateInfo = null;
    public String extraInfo = null;
    public QQMarketManager.TaskEntry taskEntry = null;

    public SoftWrapper(PkgSoftBase softBase)
    {
      this.softBase = softBase;
    }

    public SoftWrapper(PkgUpdateInfo updateInfo)
    {
      this.updateInfo = updateInfo;
      // updateInfo must not be null.
      this.softBase = this.updateInfo.softBase;
    }

    public String getVersionName()
    {
      String versionName = "";
      if (this.updateInfo != null)
        versionName = this.updateInfo.versionName;
      return versionName;
    }

    /**
     * Clearing updateInfo makes the version, md5, URL, size and feature getters fall back to their
     * empty defaults.
     */
    public synchronized void setSoftBase(PkgSoftBase softBase)
    {
      this.softBase = softBase;
      this.updateInfo = null;
    }

    public synchronized void setSoftInfo(PkgSoftBase softBase, PkgUpdateInfo updateInfo)
    {
      this.softBase = softBase;
      this.updateInfo = updateInfo;
    }

    public String getMd5()
    {
      String md5 = "";
      if (this.updateInfo != null)
        md5 = this.updateInfo.md5;
      return md5;
    }

    public String getDownloadUrl()
    {
      String url = "";
      if (this.updateInfo != null)
        url = this.updateInfo.downloadUrl;
      return url;
    }

    public long getFileSize()
    {
      long size = 0L;
      if (this.updateInfo != null)
        size = this.updateInfo.fileSize;
      return size;
    }

    public String getNewFeature()
    {
      String feature = "";
      if (this.updateInfo != null)
        feature = this.updateInfo.newFeature;
      return feature;
    }

    /**
     * Equal when package name and versionCode match; softBase must be non-null on both sides.
     */
    @Override
    public boolean equals(Object other)
    {
      boolean equal = false;
      if ((other instanceof SoftWrapper))
      {
        SoftWrapper wrapper = (SoftWrapper)other;
        equal = false;
        if (TextUtils.equals(this.softBase.pkgName, wrapper.softBase.pkgName))
        {
          equal = false;
          if (this.softBase.versionCode == wrapper.softBase.versionCode)
            equal = true;
        }
      }
      return equal;
    }
  }

  /**
   * Registered through IQQMarketInterface.addSoftUpdateListener.
   */
  public static abstract interface UpdateListener
  {
    public abstract void onUpdateCount(Integer count);

    public abstract void onUpdateResult(ArrayList<QQMarketManager.SoftWrapper> updates, ArrayList<QQMarketManager.SoftWrapper> upgrades);
  }
}
