/*
 * Implements the SmttService binder stub by forwarding nearly every call to the X5ProxyService
 * singleton and returning its result. A few methods reshape the result: the sdcard path Vector
 * becomes a String array, and the proxy URL becomes its string form. Construction registers the
 * engine's receiver when the engine has no context yet, and it flushes statistics.
 * unregisterEventReceiver undoes that registration only if this instance made it.
 */
package com.tencent.mtt.browser.x5;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.VideoReceiverHolder;
import com.tencent.mtt.browser.x5.extension.network.ConnectivityReceiver2;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SmttServiceImpl extends SmttService.Stub
{
  /**
   * Context used both to register and to unregister the receiver; both calls must go through the
   * same context.
   */
  private Context context = null;
  /**
   * Set only when this instance registered the receiver, so unregisterEventReceiver skips a
   * receiver it never added.
   */
  private boolean receiverRegistered = false;
  /**
   * Delegate for all forwarding methods, fetched once in the constructor.
   */
  private X5ProxyService service = null;
  
  public SmttServiceImpl(Context context)
  {
    this.context = context;
    registerEventReceiver();
    service = X5ProxyService.getInstance();
    // Statistics are flushed on every construction, so each new binder instance triggers a flush.
    service.flushStatistics();
  }
  
  // registers the receiver only when the engine has no context of its own yet
  private void registerEventReceiver()
  {
    // With an engine context already present nothing is registered here, and receiverRegistered
    // stays false.
    if (BrowserEngine.getInstance().getContext() == null)
    {
      VideoReceiverHolder receiverHolder = BrowserEngine.getInstance().getBrowserLoader();
      this.context.registerReceiver(receiverHolder.getReceiver(), receiverHolder.getIntentFilter());
      this.receiverRegistered = true;
      // A new ConnectivityReceiver2 is added on each registration, so two instances built without
      // an engine context add two listeners to the same holder.
      receiverHolder.addListener(new ConnectivityReceiver2());
    }
  }
  
  /**
   * This and most overrides below pass their arguments straight to service and return its result
   * unchanged, so their handling of null or failing input is whatever X5ProxyService does.
   */
  @Override
  public boolean canUseAdBlockWhenNotUsingQProxy()
    throws RemoteException
  {
    return service.canUseAdBlockWhenNotUsingQProxy();
  }
  
  @Override
  public boolean canUseDynamicCanvasGpu()
    throws RemoteException
  {
    return service.canUseDynamicCanvasGpu();
  }
  
  @Override
  public boolean canUseQProxyWhenHasSystemProxy()
    throws RemoteException
  {
    return service.canUseQProxyWhenHasSystemProxy();
  }
  
  @Override
  public int convertGetToPostLevel()
    throws RemoteException
  {
    return service.convertGetToPostLevel();
  }
  
  @Override
  public void detectQProxyReachable()
    throws RemoteException
  {
    service.detectQProxyReachable();
  }
  
  @Override
  public String getBrowserBuildId()
  {
    return service.getBrowserBuildId();
  }
  
  @Override
  public String getBrowserSignature(String packageName, String content)
    throws RemoteException
  {
    return service.getBrowserSignature(packageName, content);
  }
  
  @Override
  public String getBrowserVersion()
  {
    return service.getBrowserVersion();
  }
  
  @Override
  public int getCustomImageQuality()
    throws RemoteException
  {
    return service.getCustomImageQuality();
  }
  
  @Override
  public String getDeviceName()
  {
    return service.getDeviceName();
  }
  
  @Override
  public String getDevicePlatform()
  {
    return service.getDevicePlatform();
  }
  
  @Override
  public String getDeviceVersion()
  {
    return service.getDeviceVersion();
  }
  
  @Override
  public String getExtendJsRule(String url)
    throws RemoteException
  {
    return service.getExtendJsRule(url);
  }
  
  @Override
  public String[] getExternalSDcardPathArray()
    throws RemoteException
  {
    // The Vector is raw, so its elements must be Strings or toArray throws ArrayStoreException;
    // the presized array is filled in place, so three paths give a three-element array.
    Vector paths = service.getExternalSdcardPaths();
    return (String[])paths.toArray(new String[paths.size()]);
  }
  
  @Override
  public boolean getFirstStartDownloadYYBTips()
    throws RemoteException
  {
    return service.getFirstStartDownloadYYBTips();
  }
  
  @Override
  public String getGUID()
    throws RemoteException
  {
    return service.getGUID();
  }
  
  @Override
  public String getLC()
    throws RemoteException
  {
    return service.getLC();
  }
  
  @Override
  public Map getLbsHeaders(String url)
    throws RemoteException
  {
    return service.getLbsHeaders(url);
  }
  
  @Override
  public String[] getLoginUserInfo()
    throws RemoteException
  {
    return service.getLoginUserInfo();
  }
  
  @Override
  public String getMd5GUID()
    throws RemoteException
  {
    return service.getMd5GUID();
  }
  
  @Override
  public boolean getNeedWIFILogin()
    throws RemoteException
  {
    return service.getNeedWIFILogin();
  }
  
  @Override
  public boolean getOpenWifiProxyEnable()
    throws RemoteException
  {
    return service.getOpenWifiProxyEnable();
  }
  
  @Override
  public String getQAuth()
    throws RemoteException
  {
    return service.getQAuth();
  }
  
  @Override
  public String getQProxyAddressInStringFormat(int type)
    throws RemoteException
  {
    // type passes through unchanged to select the proxy.
    URL proxyUrl = service.getProxyUrl(type);
    if (proxyUrl != null) {
      return proxyUrl.toString();
    }
    // A missing URL yields null rather than the text "null".
    return null;
  }
  
  @Override
  public byte getQProxyUsingFlag(String url, boolean isMainFrame)
    throws RemoteException
  {
    return service.getQProxyUsingFlag(url, isMainFrame);
  }
  
  @Override
  public String getQUA(boolean encrypted, String url, String userAgent)
    throws RemoteException
  {
    return service.getQUA(encrypted, url, userAgent);
  }
  
  @Override
  public Bundle getSecurityLevel(String url)
    throws RemoteException
  {
    return service.getSecurityLevel(url);
  }
  
  @Override
  public String getSwitchUA(String url, int[] uaTypes)
    throws RemoteException
  {
    return service.getSwitchUA(url, uaTypes);
  }
  
  @Override
  public List<String> getVideoSniffList()
  {
    return service.getVideoSniffList();
  }
  
  @Override
  public boolean isAllowQHead()
    throws RemoteException
  {
    return service.isAllowQHead();
  }
  
  @Override
  public boolean isCallMode()
    throws RemoteException
  {
    return service.isCallMode();
  }
  
  @Override
  public boolean isEnableAutoRemoveAds()
    throws RemoteException
  {
    return service.isEnableAutoRemoveAds();
  }
  
  @Override
  public boolean isEnablePreConn()
    throws RemoteException
  {
    return service.isEnablePreConn();
  }
  
  @Override
  public boolean isEnableVideoSameLayer(String url, boolean enabled)
    throws RemoteException
  {
    return service.isEnableVideoSameLayer(url, enabled);
  }
  
  @Override
  public boolean isEnableX5Proxy()
    throws RemoteException
  {
    return service.isEnableX5Proxy();
  }
  
  @Override
  public boolean isNeedQHead(String url)
    throws RemoteException
  {
    return service.isNeedQHead(url);
  }
  
  @Override
  public boolean isPluginSupported(String pluginType, String mimeType, String url)
    throws RemoteException
  {
    return service.isPluginSupported(pluginType, mimeType, url);
  }
  
  @Override
  public boolean isStatReportPage(String url)
    throws RemoteException
  {
    return service.isStatReportPage(url);
  }
  
  @Override
  public boolean isX5ProxyRequestEncrypted()
    throws RemoteException
  {
    return service.isX5ProxyRequestEncrypted();
  }
  
  @Override
  public boolean isX5ProxySupportReadMode()
    throws RemoteException
  {
    return service.isX5ProxySupportReadMode();
  }
  
  @Override
  public boolean isX5ProxySupportWebP()
    throws RemoteException
  {
    return service.isX5ProxySupportWebP();
  }
  
  @Override
  public boolean logFirstTextAndFirstScreenEnable()
    throws RemoteException
  {
    return service.logFirstTextAndFirstScreenEnable();
  }
  
  @Override
  public boolean notifyQProxyFailHandler(int errorCode, String url)
    throws RemoteException
  {
    return service.notifyQProxyFailHandler(errorCode, url);
  }
  
  @Override
  public void onGeolocationStartUpdating(ISmttServiceCallBack callback)
    throws RemoteException
  {
    // The remote callback is passed on as is; this class keeps no reference to it.
    service.onGeolocationStartUpdating(callback);
  }
  
  @Override
  public void onGeolocationStopUpdating()
    throws RemoteException
  {
    service.onGeolocationStopUpdating();
  }
  
  @Override
  public void onProxyDetectFinish(int result, int proxyType)
    throws RemoteException
  {
    service.onProxyDetectFinish(result, proxyType);
  }
  
  @Override
  public boolean onReceivedHeaders(String url, String method, String headers, ISmttServiceCallBack callback)
    throws RemoteException
  {
    // Headers go to handleHeaders with a fixed true as its fourth argument, and its boolean goes
    // back to the caller.
    return service.handleHeaders(url, method, headers, true, callback);
  }
  
  /**
   * This report method, the three that follow, and showToast have empty bodies, so calls to them
   * return at once with no effect.
   */
  @Override
  public void onReportMainresourceInDirectMode(String url)
    throws RemoteException
  {}
  
  @Override
  public void onReportMetrics(String url, long startTime, long endTime, int statusCode, String host, boolean isProxy, int networkType, String apn, String ip, boolean isMainResource, int resourceType)
    throws RemoteException
  {}
  
  @Override
  public void onReportPageTotalTimeV2(String url, long startTime, long firstTextTime, long firstScreenTime, long totalTime, String apn, byte proxyType, String extra)
    throws RemoteException
  {}
  
  @Override
  public void onReportPerformanceV2(String url, String host, String ip, boolean isProxy, long dnsTime, long connectTime, long sendTime, long receiveTime, int statusCode, long startTime, long firstByteTime, long firstTextTime, long finishTime, int networkType, int proxyType, String apn, String referer, String extra)
    throws RemoteException
  {}
  
  @Override
  public void onReportResouceLoadError(String url, boolean isMainResource, boolean isProxy, boolean isTimeout, long elapsed)
    throws RemoteException
  {
    // Unlike the empty report methods above, load errors are forwarded to the service with every
    // argument intact.
    service.onReportResouceLoadError(url, isMainResource, isProxy, isTimeout, elapsed);
  }
  
  @Override
  public void onTryGettingIpList(ISmttServiceCallBack callback)
    throws RemoteException
  {
    service.onTryGettingIpList(callback);
  }
  
  @Override
  public void playVideo(H5VideoInfo videoInfo)
  {
    service.playVideo(videoInfo);
  }
  
  @Override
  public void resetIPList()
  {
    service.resetIPList();
  }
  
  @Override
  public void setCallback(ISmttServiceCallBack callback)
    throws RemoteException
  {
    // The callback is handed to the service as is; whether it replaces an earlier one is up to the
    // service.
    service.setCallback(callback);
  }
  
  @Override
  public void setNeedWIFILogin(boolean needLogin)
    throws RemoteException
  {
    service.setNeedWIFILogin(needLogin);
  }
  
  @Override
  public boolean setQProxyBlackDomain(String domain)
    throws RemoteException
  {
    return service.setQProxyBlackDomain(domain);
  }
  
  @Override
  public boolean setQProxyBlackUrl(String url)
    throws RemoteException
  {
    return service.setQProxyBlackUrl(url);
  }
  
  @Override
  public boolean setQProxyWhiteUrl(String url)
    throws RemoteException
  {
    return service.setQProxyWhiteUrl(url);
  }
  
  @Override
  public void showToast(String text, int duration)
    throws RemoteException
  {}
  
  /**
   * Only acts if the constructor registered the receiver, and it must run on the same context that
   * registered it.
   */
  public void unregisterEventReceiver()
  {
    if (this.receiverRegistered)
    {
      VideoReceiverHolder receiverHolder = BrowserEngine.getInstance().getBrowserLoader();
      // The receiver is fetched from the engine's holder again, so it matches the registered one
      // only if the holder still returns the same receiver object.
      this.context.unregisterReceiver(receiverHolder.getReceiver());
    }
  }
}
