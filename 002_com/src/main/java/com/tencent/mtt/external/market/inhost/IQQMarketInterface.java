/*
 * Declares the market operations that the browser reaches through an implementation loaded from a
 * separate jar. QQMarketManager obtains the instance, checks its curDexVersion, and forwards calls
 * such as update checks, usage updates and notifications, catching linkage errors from the loaded
 * code. Extending ShutdownHandler lets the manager pass its own shutdown on.
 */
package com.tencent.mtt.external.market.inhost;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.base.page.PageContainer;

public abstract interface IQQMarketInterface extends ShutdownHandler
{
  public abstract void addSoftUpdateListener(QQMarketManager.UpdateListener listener);

  public abstract void autoCheckUpdate();

  /**
   * QQMarketManager calls this with manual false and silent true for the delayed 2G check.
   */
  public abstract void checkUpdate(boolean manual, boolean silent);

  public abstract IQQMarketJsExtensions createQQMarketJsExtensions(JsBridgeHost host);

  /**
   * QQMarketManager accepts a loaded implementation only when this returns exactly "5006"; any
   * other value or a thrown error disables loading for that manager.
   */
  public abstract String curDexVersion();

  public abstract int genNewApk(String oldApk, String patch, String newApk);

  public abstract SparseArray<String> getInfoFromTaskAnnotation(DownloadTask2 task);

  public abstract String getManifestMd5(String apkPath, Context context);

  public abstract String getPkgNameFromTask(DownloadTask2 task);

  public abstract PageContainer getQQMarketContainer(BrowserTab tab);

  public abstract int getUpdateCount();

  public abstract void installApk(DownloadTask2 task, String packageName, String from, Context context);

  public abstract boolean isQQMarketHomePageUrl(String url);

  public abstract void onPushSettingChange(int appId, int type, boolean on);

  public abstract void refrashStatus(String packageName);

  public abstract void reportDownloadInfoCancel(DownloadTask2 task, int reason);

  public abstract void reportDownloadInfoSuccessOrApkBroken(DownloadTask2 task, int result, int reason);

  public abstract void showNotify(QQMarketService service, Intent intent, TipsMsg tips, UpdateMTTSoft soft);

  public abstract void updateUsage(Context context);
}
