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

/**
 * Contract the host uses to call into the market plugin. QQMarketManager keeps an implementation
 * only if its curDexVersion() returns "5006"; calls through it are wrapped against
 * NoClassDefFoundError and NoSuchMethodError.
 */
public abstract interface IQQMarketInterface extends ShutdownHandler
{
  public abstract void addSoftUpdateListener(QQMarketManager.UpdateListener paramUpdateListener);

  public abstract void autoCheckUpdate();

  public abstract void checkUpdate(boolean paramBoolean1, boolean paramBoolean2);

  public abstract IQQMarketJsExtensions createQQMarketJsExtensions(JsBridgeHost paramJsBridgeHost);

  /**
   * Compared by QQMarketManager.loadInterface with "5006". Any other value, or a throw, rejects
   * the plugin.
   */
  public abstract String curDexVersion();

  public abstract int genNewApk(String paramString1, String paramString2, String paramString3);

  public abstract SparseArray<String> getInfoFromTaskAnnotation(DownloadTask2 paramDownloadTask2);

  public abstract String getManifestMd5(String paramString, Context paramContext);

  public abstract String getPkgNameFromTask(DownloadTask2 paramDownloadTask2);

  public abstract PageContainer getQQMarketContainer(BrowserTab paramBrowserTab);

  public abstract int getUpdateCount();

  public abstract void installApk(DownloadTask2 paramDownloadTask2, String paramString1, String paramString2, Context paramContext);

  public abstract boolean isQQMarketHomePageUrl(String paramString);

  public abstract void onPushSettingChange(int paramInt1, int paramInt2, boolean paramBoolean);

  public abstract void refrashStatus(String paramString);

  public abstract void reportDownloadInfoCancel(DownloadTask2 paramDownloadTask2, int paramInt);

  public abstract void reportDownloadInfoSuccessOrApkBroken(DownloadTask2 paramDownloadTask2, int paramInt1, int paramInt2);

  public abstract void showNotify(QQMarketService paramQQMarketService, Intent paramIntent, TipsMsg paramTipsMsg, UpdateMTTSoft paramUpdateMTTSoft);

  public abstract void updateUsage(Context paramContext);
}
