/*
 * Declares the host calls the core makes, each one throwing RemoteException in binder style, plus
 * a Stub base that only passes references through.
 */
package com.tencent.smtt.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the X5 web engine's host AIDL interface SmttService: what the core asks of the browser (proxy rules,
 * user agent, GUID, safety levels, reports). The built-in core and the browser share one process, so a Stub is used
 * as it is, without marshalling.
 */
public interface SmttService extends IInterface {

    boolean canUseAdBlockWhenNotUsingQProxy() throws RemoteException;

    boolean canUseDynamicCanvasGpu() throws RemoteException;

    boolean canUseQProxyWhenHasSystemProxy() throws RemoteException;

    int convertGetToPostLevel() throws RemoteException;

    void detectQProxyReachable() throws RemoteException;

    String getBrowserBuildId() throws RemoteException;

    String getBrowserSignature(String packageName, String content) throws RemoteException;

    String getBrowserVersion() throws RemoteException;

    int getCustomImageQuality() throws RemoteException;

    String getDeviceName() throws RemoteException;

    String getDevicePlatform() throws RemoteException;

    String getDeviceVersion() throws RemoteException;

    String getExtendJsRule(String url) throws RemoteException;

    String[] getExternalSDcardPathArray() throws RemoteException;

    boolean getFirstStartDownloadYYBTips() throws RemoteException;

    String getGUID() throws RemoteException;

    String getLC() throws RemoteException;

    Map getLbsHeaders(String url) throws RemoteException;

    String[] getLoginUserInfo() throws RemoteException;

    String getMd5GUID() throws RemoteException;

    boolean getNeedWIFILogin() throws RemoteException;

    boolean getOpenWifiProxyEnable() throws RemoteException;

    String getQAuth() throws RemoteException;

    String getQProxyAddressInStringFormat(int type) throws RemoteException;

    byte getQProxyUsingFlag(String url, boolean isMainFrame) throws RemoteException;

    String getQUA(boolean encrypted, String url, String userAgent) throws RemoteException;

    Bundle getSecurityLevel(String url) throws RemoteException;

    String getSwitchUA(String url, int[] uaTypes) throws RemoteException;

    List<String> getVideoSniffList() throws RemoteException;

    boolean isAllowQHead() throws RemoteException;

    boolean isCallMode() throws RemoteException;

    boolean isEnableAutoRemoveAds() throws RemoteException;

    boolean isEnablePreConn() throws RemoteException;

    boolean isEnableVideoSameLayer(String url, boolean enabled) throws RemoteException;

    boolean isEnableX5Proxy() throws RemoteException;

    boolean isNeedQHead(String url) throws RemoteException;

    boolean isPluginSupported(String pluginType, String mimeType, String url) throws RemoteException;

    boolean isStatReportPage(String url) throws RemoteException;

    boolean isX5ProxyRequestEncrypted() throws RemoteException;

    boolean isX5ProxySupportReadMode() throws RemoteException;

    boolean isX5ProxySupportWebP() throws RemoteException;

    boolean logFirstTextAndFirstScreenEnable() throws RemoteException;

    boolean notifyQProxyFailHandler(int errorCode, String url) throws RemoteException;

    void onGeolocationStartUpdating(ISmttServiceCallBack callback) throws RemoteException;

    void onGeolocationStopUpdating() throws RemoteException;

    void onProxyDetectFinish(int result, int proxyType) throws RemoteException;

    boolean onReceivedHeaders(String url, String method, String headers, ISmttServiceCallBack callback) throws RemoteException;

    void onReportMainresourceInDirectMode(String url) throws RemoteException;

    void onReportMetrics(String url, long startTime, long endTime, int statusCode, String host, boolean isProxy, int networkType, String apn, String ip, boolean isMainResource, int resourceType) throws RemoteException;

    void onReportPageTotalTimeV2(String url, long startTime, long firstTextTime, long firstScreenTime, long totalTime, String apn, byte proxyType, String extra) throws RemoteException;

    void onReportPerformanceV2(String url, String host, String ip, boolean isProxy, long dnsTime, long connectTime, long sendTime, long receiveTime, int statusCode, long startTime, long firstByteTime, long firstTextTime, long finishTime, int networkType, int proxyType, String apn, String referer, String extra) throws RemoteException;

    void onReportResouceLoadError(String url, boolean isMainResource, boolean isProxy, boolean isTimeout, long elapsed) throws RemoteException;

    void onTryGettingIpList(ISmttServiceCallBack callback) throws RemoteException;

    void playVideo(H5VideoInfo videoInfo) throws RemoteException;

    void resetIPList() throws RemoteException;

    void setCallback(ISmttServiceCallBack callback) throws RemoteException;

    void setNeedWIFILogin(boolean needLogin) throws RemoteException;

    boolean setQProxyBlackDomain(String domain) throws RemoteException;

    boolean setQProxyBlackUrl(String url) throws RemoteException;

    boolean setQProxyWhiteUrl(String url) throws RemoteException;

    void showToast(String text, int duration) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one neither overrides onTransact nor attaches an
     * interface descriptor, so transactions coming from another process reach none of these
     * methods.
     */
    abstract class Stub extends Binder implements SmttService {
        /**
         * A binder that is not itself a SmttService gives null here, whereas generated AIDL code
         * would wrap it in a proxy that forwards calls across processes.
         */
        public static SmttService asInterface(IBinder binder) {
            return binder instanceof SmttService ? (SmttService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
