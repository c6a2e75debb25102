/*
 * Answers the web engine's SmttService calls from a single lazily created instance. Its main job
 * is getQProxyUsingFlag, which decides per URL whether traffic goes through QProxy. That decision
 * combines the server switch, the user setting, black and white domain and URL lists, and the
 * WiFi-login and proxy-refresh state into one byte flag. The domain lists live in three UrlRuleSet
 * instances. updateRules rebuilds them whenever the WUP config version changes, and it re-adds any
 * black domains registered at runtime on each rebuild. Most other methods forward to
 * BrowserEngine, its settings, the stat managers or device helpers.
 */
package com.tencent.mtt.browser.x5;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.network.NetworkDetectorCallbackImpl;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.SignatureUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.service.PushRequestHelper;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.video.episode.JsRuleProvider;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class X5ProxyService
  implements SmttService
{
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static X5ProxyService instance;
  /**
   * getQProxyUsingFlag reads this. When it is false, the server switch and the lists are skipped
   * and only the user's X5 proxy setting is consulted.
   */
  private static boolean proxyEnabled = true;
  static boolean forceProxy = false;
  static boolean defaultEnabled = true;
  private static List<String> videoSiteDomains = null;
  WupRequestManager ipListManager = null;
  StatManager3 statManager = null;
  AppSettings proxySettings = null;
  PublicSettings browserSettings = null;
  /**
   * Holds the APN name with BSSID last seen by getProxyUrl, so a network change is detected only
   * when the name differs from it.
   */
  String currentApnName = "";
  /**
   * Config version the rule sets were last built from. Starting at -1 makes the first updateRules
   * call rebuild, unless the config version is itself -1.
   */
  public int cachedSettingsVersion = -1;
  /**
   * Each of these tables is used as a set: keys are stored lowercased and every value is an empty
   * string. They stay null until the first entry is added.
   */
  Hashtable<String, String> blackUrls = null;
  Hashtable<String, String> whiteUrls = null;
  /**
   * Black domains added at runtime through setQProxyBlackDomain. They are kept here so updateRules
   * can re-add them after clearing blackDomainRules.
   */
  Hashtable<String, String> blackDomains = null;
  UrlRuleSet blackDomainRules = new UrlRuleSet();
  UrlRuleSet whiteDomainRules = new UrlRuleSet();
  UrlRuleSet videoSameLayerRules = new UrlRuleSet();
  /**
   * When set, getQProxyUsingFlag turns a proxy-using flag into 24, so the WiFi-login state takes
   * precedence over a refresh.
   */
  boolean needWifiLogin = false;
  /**
   * When set, getQProxyUsingFlag turns a proxy-using flag into 40. refreshProxyAddress clears it
   * again when no proxy URL exists.
   */
  boolean proxyRefreshNeeded = false;
  
  private X5ProxyService()
  {
    // Seeds the last seen APN name so the first getProxyUrl call on the same network does not
    // trigger WifiLoginHelper.handleNetworkChange.
    this.currentApnName = Apn.getApnNameWithBSSID(Apn.getApnTypeS(true));
    // When Apn.getApnTypeS(false) returns APN_WIFI, WiFi login is marked as needed and a reachability
    // check is registered. Any other type clears it.
    if (Apn.getApnTypeS(false) == Apn.APN_WIFI)
    {
      setNeedWIFILogin(true);
      detectQProxyReachable();
    }
    else
    {
      setNeedWIFILogin(false);
    }
    // These are read from BrowserEngine only once, here, so the instance keeps whatever objects
    // the engine returned at construction.
    this.proxySettings = BrowserEngine.getInstance().getPreferences();
    this.browserSettings = BrowserEngine.getInstance().getSettings();
    this.statManager = StatManager3.getInstance();
    this.ipListManager = BrowserEngine.getInstance().getWupContext();
  }
  
  /**
   * No lock is taken. The instance is created on the first call and returned unchanged afterwards.
   */
  public static X5ProxyService getInstance()
  {
    if (instance == null) {
      instance = new X5ProxyService();
    }
    return instance;
  }
  
  /**
   * Shares the instance lock with updateRules, so a lookup never runs while the rule sets are
   * being cleared and refilled.
   */
  private synchronized boolean isWhiteDomain(String domain)
  {
    return this.whiteDomainRules.matches(domain);
  }
  
  private synchronized boolean isBlackDomain(String domain)
  {
    return this.blackDomainRules.matches(domain);
  }
  
  /**
   * The lookup is exact and case-insensitive, because keys were lowercased on insertion and the
   * URL is lowercased here. Null, empty or a missing table gives false.
   */
  private boolean isBlackUrl(String url)
  {
    if ((this.blackUrls == null) || (url == null) || (url.length() == 0)) {
      return false;
    }
    return this.blackUrls.containsKey(url.toLowerCase());
  }
  
  private boolean isWhiteUrl(String url)
  {
    if ((this.whiteUrls == null) || (url == null) || (url.length() == 0)) {
      return false;
    }
    return this.whiteUrls.containsKey(url.toLowerCase());
  }
  
  /**
   * With no proxy URL for the current APN, the pending refresh is dropped. Otherwise the new URL
   * is handed to PushRequestHelper and the flag stays as it was.
   */
  private void refreshProxyAddress()
  {
    URL proxyUrl = getProxyUrl(Apn.getApnTypeS(false));
    if (proxyUrl == null) {
      this.proxyRefreshNeeded = false;
    } else {
      PushRequestHelper.getInstance().updateProxyUrl(proxyUrl);
    }
  }
  
  /**
   * Built once under the class lock and then reused. isPluginSupported uses this list only when
   * the server sends no plugin domains.
   */
  private static synchronized List<String> getVideoSiteDomains()
  {
    if (videoSiteDomains == null)
    {
      videoSiteDomains = new ArrayList();
      String[] domains = new String[11];
      domains[0] = "youku.com";
      domains[1] = "letv.com";
      domains[2] = "tudou.com";
      domains[3] = "sohu.com";
      domains[4] = "ku6.com";
      domains[5] = "funshion.com";
      domains[6] = "91.bestchic.com";
      domains[7] = "sexdou.com";
      domains[8] = "gantube.com";
      domains[9] = "gan91.com";
      domains[10] = "gan55.com";
      for (int i = 0; i < domains.length; i++) {
        videoSiteDomains.add(domains[i]);
      }
    }
    return videoSiteDomains;
  }
  
  public String buildQua(boolean isSDK, String pkgName, String pkgVersion)
  {
    return UserAgentUtils.getReportParams(isSDK, pkgName, pkgVersion);
  }
  
  public URL getProxyUrl(int apnType)
  {
    URL proxyUrl = null;
    try
    {
      if (hasProxyHost())
      {
        String address = "http://" + getProxyHost() + ":" + String.valueOf(getProxyPort());
        proxyUrl = new URL(address);
      }
      else
      {
        String apnName = Apn.getApnNameWithBSSID(apnType);
        // WifiLoginHelper is told about the network change only once per change of APN name,
        // before the saved URL for that APN is read.
        if (!this.currentApnName.equals(apnName))
        {
          this.currentApnName = apnName;
          WifiLoginHelper.handleNetworkChange(apnType);
        }
        String serverUrl = WifiLoginHelper.getSavedServerUrl(apnType);
        proxyUrl = (serverUrl != null) && (serverUrl.length() > 0) ? new URL(serverUrl) : null;
      }
    }
    catch (Exception e) {}
    return proxyUrl;
  }
  
  public void requestIpList(ISmttServiceCallBack callback)
  {
    if (this.ipListManager != null) {
      this.ipListManager.scheduleIpListWithCallback(Apn.getApnTypeS(), true, false, callback);
    }
  }
  
  public void onProxyModeChanged(boolean enabled) {}
  
  /**
   * Passes the request to the data storage's location handling only when a host is given. The
   * return value reports whether that happened.
   */
  public boolean handleHeaders(String url, String host, String tips, boolean supported, ISmttServiceCallBack callback)
  {
    if (host != null)
    {
      BrowserEngine.getInstance().getDataStorage().requestLocation(host, tips, url, supported, callback);
      return true;
    }
    return false;
  }
  
  public boolean shouldUseQProxy(String url, boolean isMainFrame)
  {
    return QProxyPolicies.shouldUseQProxyAccordingToFlag(getQProxyUsingFlag(url, isMainFrame));
  }
  
  @Override
  public IBinder asBinder()
  {
    return null;
  }
  
  /**
   * Sets the action type before entering startup mode, then records the start time with
   * StatManager3.
   */
  public void flushStatistics()
  {
    this.ipListManager.setActionType((byte)25);
    this.ipListManager.enterStartupMode();
    StatManager3.getInstance().recordStartTime();
  }
  
  /**
   * Setting true triggers an immediate refresh. That refresh can reset the flag to false right
   * away when no proxy URL exists for the current APN.
   */
  public void setProxyRefresh(boolean needed)
  {
    this.proxyRefreshNeeded = needed;
    if (this.proxyRefreshNeeded) {
      refreshProxyAddress();
    }
  }
  
  /**
   * Rebuilds all three rule sets only when the WUP config version differs from the cached one, so
   * repeated calls from getQProxyUsingFlag are cheap. With no ipListManager, the rule sets are
   * never filled.
   */
  public synchronized void updateRules()
  {
    if ((this.ipListManager != null) && (this.cachedSettingsVersion != UserAgentUtils.getWupManager().getConfigVersion()))
    {
      this.cachedSettingsVersion = UserAgentUtils.getWupManager().getConfigVersion();
      this.blackDomainRules.clear();
      this.blackDomainRules.addRules(UserAgentUtils.getWupManager().getQProxyBlackDomains());
      // Clearing above also dropped runtime black domains, so they are added back from the table
      // that setQProxyBlackDomain maintains.
      if (this.blackDomains != null)
      {
        Enumeration domains = this.blackDomains.keys();
        while (domains.hasMoreElements())
        {
          String domain = (String)domains.nextElement();
          this.blackDomainRules.addRule(domain);
        }
      }
      this.whiteDomainRules.clear();
      this.whiteDomainRules.addRules(UserAgentUtils.getWupManager().getQProxyWhiteDomains());
      this.videoSameLayerRules.clear();
      ArrayList sameLayerDomains = UserAgentUtils.getWupManager().getVideoSameLayerDomains();
      // An empty or missing server list for same-layer video falls back to one built-in suffix
      // rule, so the set is never left empty after a rebuild.
      if ((sameLayerDomains != null) && (!sameLayerDomains.isEmpty())) {
        this.videoSameLayerRules.addRules(UserAgentUtils.getWupManager().getVideoSameLayerDomains());
      } else {
        this.videoSameLayerRules.addRule("*.portal.example");
      }
    }
  }
  
  @Override
  public boolean canUseAdBlockWhenNotUsingQProxy()
    throws RemoteException
  {
    return BrowserEngine.getInstance().getSettings().canUseAdblockUnderDirect();
  }
  
  @Override
  public boolean canUseDynamicCanvasGpu()
    throws RemoteException
  {
    return BrowserEngine.getInstance().getSettings().canUseDynamicCanvasGpu();
  }
  
  @Override
  public boolean canUseQProxyWhenHasSystemProxy()
  {
    return BrowserEngine.getInstance().getSettings().canUseQproxyUnderProxy();
  }
  
  @Override
  public int convertGetToPostLevel()
    throws RemoteException
  {
    return BrowserEngine.getInstance().getSettings().getCanConvertGetToPost();
  }
  
  public String getProxyHost()
  {
    return this.proxySettings.getCustomProxyIp();
  }
  
  @Override
  public void detectQProxyReachable()
  {
    PushServiceClient.getInstance().registerCallback(new NetworkDetectorCallbackImpl());
  }
  
  /**
   * The stored port is a string and is parsed on each call. A non-numeric value throws
   * NumberFormatException, which getProxyUrl catches.
   */
  public int getProxyPort()
  {
    return Integer.parseInt(this.proxySettings.getCustomProxyPort());
  }
  
  /**
   * True for any non-empty custom proxy IP. getProxyUrl uses this to choose between a custom proxy
   * and the WiFi-login server URL.
   */
  public boolean hasProxyHost()
  {
    return !getProxyHost().equals("");
  }
  
  public boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public String getBrowserBuildId()
  {
    return "561302";
  }
  
  @Override
  public String getBrowserSignature(String packageName, String content)
    throws RemoteException
  {
    // A signature is produced only when the security manager grants permission to the fixed player
    // script URL or allows that URL. Otherwise null is returned.
    String signature;
    if ((BrowserEngine.getInstance().getSecurityManager().getUrlPermission("http://res.video-player.example/js/player.js", "x5mtt") != 1) && (!BrowserEngine.getInstance().getSecurityManager().isUrlAllowed("http://res.video-player.example/js/player.js")))
    {
      signature = null;
    }
    else
    {
      String macField = DeviceUtils2.getMacAddress();
      if (macField != null) {
        // Colons are stripped, so a standard MAC address becomes 12 hex digits and the field
        // becomes 17 characters.
        macField = "mac:" + macField.replace(":", "") + ";";
      }
      String imsiField = "imsi:" + DeviceUtils2.getImsi() + ";";
      String guidField = "guid:" + BrowserEngine.getInstance().getWupFactory().getGuid();
      String payload = content + ";";
      // Each field is appended only while the payload stays within 117 characters
      if ((payload != null) && (payload.length() <= 117))
      {
        // Each field is tested on its own, so a skipped long field does not block a shorter later
        // one. For example, 100-character content gives a payload of 101. The 17-character mac
        // field would reach 118 and is skipped, but the 9-character bver field fits, giving 110.
        if ((macField != null) && (payload.length() + macField.length() <= 117)) {
          payload = payload + macField;
        }
        if ((imsiField != null) && (payload.length() + imsiField.length() <= 117)) {
          payload = payload + imsiField;
        }
        if (("bver:5.6;" != null) && (payload.length() + "bver:5.6;".length() <= 117)) {
          payload = payload + "bver:5.6;";
        }
        // The guid field gets the same length check as the others. The resulting string, with or
        // without it, is passed to SignatureUtils.sign.
        signature = SignatureUtils.sign((guidField != null) && (payload.length() + guidField.length() <= 117) ? payload + guidField : payload);
      }
      else
      {
        signature = null;
      }
    }
    return signature;
  }
  
  @Override
  public String getBrowserVersion()
  {
    return "5.6 " + UserAgentUtils.getBuildTypeName();
  }
  
  @Override
  public int getCustomImageQuality()
  {
    return this.proxySettings.getImageQualityMode();
  }
  
  @Override
  public String getDeviceName()
  {
    return DeviceUtils2.getDeviceName();
  }
  
  @Override
  public String getDevicePlatform()
  {
    return "Android";
  }
  
  @Override
  public String getDeviceVersion()
  {
    return Build.VERSION.RELEASE;
  }
  
  @Override
  public String getExtendJsRule(String url)
    throws RemoteException
  {
    return JsRuleProvider.getJsRule("FullScreenEventDetect");
  }
  
  @Override
  public String[] getExternalSDcardPathArray()
    throws RemoteException
  {
    // Converts the Vector from getExternalSdcardPaths into a String array of the same size.
    Vector paths = getExternalSdcardPaths();
    return (String[])paths.toArray(new String[paths.size()]);
  }
  
  @Override
  public boolean getFirstStartDownloadYYBTips()
  {
    // True only when the flag bit is set and the package cannot be found, that is, when
    // getPackageInfoOrNull returns null.
    PackageInfo packageInfo = PackageUtils.getPackageInfoOrNull("com.tencent.android.qqdownloader", BrowserEngine.getInstance().getContext());
    return (FlagSettings.hasFlag(67108864)) && (packageInfo == null);
  }
  
  @Override
  public String getGUID()
  {
    return BrowserEngine.getInstance().getWupFactory().getGuid();
  }
  
  @Override
  public String getLC()
    throws RemoteException
  {
    return UserAgentUtils.getLocaleCode();
  }
  
  @Override
  public Map<String, byte[]> getLbsHeaders(String url)
  {
    return BrowserEngine.getInstance().getDataStorage().getLocationExtras(url);
  }
  
  /**
   * Always returns a three-element array of qq, sid and nickName. The entries stay null when no
   * user is logged in.
   */
  @Override
  public String[] getLoginUserInfo()
  {
    AccountInfo account = null;
    String[] userInfo = new String[3];
    account = BrowserEngine.getInstance().getAccountManager().getCurrentUser();
    if (account != null)
    {
      userInfo[0] = account.qq;
      userInfo[1] = account.sid;
      userInfo[2] = account.nickName;
    }
    return userInfo;
  }
  
  /**
   * Returns null when there is no ipListManager, when the GUID is empty, or when hashing or hex
   * conversion throws.
   */
  @Override
  public String getMd5GUID()
  {
    try
    {
      if ((this.ipListManager != null) && (!TextUtils.isEmpty(BrowserEngine.getInstance().getWupFactory().getGuid())))
      {
        byte[] md5Bytes = ByteUtils.hexStringToByte(Md5Utils.getMD5(BrowserEngine.getInstance().getWupFactory().getGuid()));
        // Fold the digest in half by adding its two halves byte by byte
        byte[] folded = new byte[md5Bytes.length / 2];
        for (int i = 0; i < folded.length; i++) {
          // The byte cast wraps the sum. For example, 0x90 plus 0x80 gives 0x110, which is stored
          // as 0x10. A 16-byte digest yields 8 folded bytes.
          folded[i] = ((byte)(md5Bytes[i] + md5Bytes[(folded.length + i)]));
        }
        return ByteUtils.byteToHexString(folded);
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return null;
  }
  
  @Override
  public boolean getNeedWIFILogin()
  {
    return this.needWifiLogin;
  }
  
  @Override
  public boolean getOpenWifiProxyEnable()
  {
    // Both the server's switch (kept from the WUP config) and the user setting are required.
    return this.browserSettings.isOpenWifiProxyWup() && this.browserSettings.isOpenWifiProxyEnabled();
  }
  
  @Override
  public String getQAuth()
  {
    return UserAgentUtils.getWupManager().getQAuth();
  }
  
  /**
   * Gives the proxy URL's string form for the given APN, or null when getProxyUrl finds none.
   */
  @Override
  public String getQProxyAddressInStringFormat(int apnType)
    throws RemoteException
  {
    URL proxyUrl = getProxyUrl(apnType);
    if (proxyUrl != null) {
      return proxyUrl.toString();
    }
    return null;
  }
  
  /**
   * Starts from 4 and narrows it. With proxyEnabled set: when the server switch is off, a user who
   * never logged in gets 48, and a domain or URL on no white list gets 0. When the switch is on, a
   * black URL gives 32. If the user setting is also on, a black domain gives 32; if it is off, a
   * domain or URL on no white list gives 0.
   */
  @Override
  public byte getQProxyUsingFlag(String url, boolean isMainFrame)
  {
    int i = 4;
    if (proxyEnabled)
    {
      try
      {
        // Refreshes the rule sets before any domain lookup, so a new config version takes effect
        // on the first URL checked after it arrives.
        updateRules();
        boolean serverEnabled = (this.ipListManager != null) && (UserAgentUtils.getWupManager() != null) ? UserAgentUtils.getWupManager().isQProxyEnabledByServer() : false;
        String domain = ChannelInfo.getDomain(url);
        if (!serverEnabled)
        {
          if (!BrowserEngine.getInstance().getSettings().hasEverLogin()) {
            i = 48;
          } else if ((!isWhiteDomain(domain)) && (!isWhiteUrl(url))) {
            i = 0;
          }
        }
        else if (isBlackUrl(url))
        {
          i = 32;
        }
        else if (this.proxySettings.isX5ProxyEnabled())
        {
          if (isBlackDomain(domain)) {
            i = 32;
          }
        }
        else if ((!isWhiteDomain(domain)) && (!isWhiteUrl(url)))
        {
          i = 0;
        }
      }
      catch (Throwable e)
      {
        i = 0;
      }
    }
    else if (!this.proxySettings.isX5ProxyEnabled())
    {
      i = 0;
    }
    // The WiFi-login and refresh overrides apply only when the flag already means QProxy would be
    // used, so a direct-mode decision is never turned into 24 or 40.
    if (QProxyPolicies.shouldUseQProxyAccordingToFlag((byte)i))
    {
      if (this.needWifiLogin) {
        i = 24;
      } else if (this.proxyRefreshNeeded) {
        i = 40;
      }
    }
    return (byte)i;
  }
  
  @Override
  public String getQUA(boolean isSDK, String pkgName, String pkgVersion)
  {
    return UserAgentUtils.getUserAgent(isSDK, pkgName, pkgVersion);
  }
  
  /**
   * Level 1 is treated like no result, so a Bundle carrying url, level and type is returned only
   * for other levels.
   */
  @Override
  public Bundle getSecurityLevel(String url)
  {
    Bundle bundle = null;
    SecurityLevelBase securityLevel = BrowserEngine.getInstance().getSecurityManager().getSecurityLevel(url);
    if ((securityLevel != null) && (securityLevel.level == 1)) {
      securityLevel = null;
    }
    if (securityLevel != null)
    {
      bundle = new Bundle();
      bundle.putString("url", securityLevel.url);
      bundle.putInt("level", securityLevel.level);
      bundle.putString("type", securityLevel.type);
    }
    return bundle;
  }
  
  @Override
  public String getSwitchUA(String url, int[] matched)
    throws RemoteException
  {
    String switchUa = null;
    if (CpuInfoUtils.isSupportedCPU())
    {
      List rules = UserAgentUtils.getWupManager().getSwitchUaList();
      if (rules != null) {
        // Locks the shared list while matching, so a caller that also synchronizes on it cannot
        // change it mid-match. Nothing is matched on unsupported CPUs.
        synchronized (rules)
        {
          switchUa = SettingsPaths.matchSwitchUA(url, matched, rules);
        }
      }
    }
    return switchUa;
  }
  
  @Override
  public List<String> getVideoSniffList()
  {
    return SniffTask.getSniffDomains();
  }
  
  public int getSettingsVersion()
  {
    return UserAgentUtils.getWupManager().settingsVersion;
  }
  
  public Vector<String> getExternalSdcardPaths()
  {
    return BrowserFileHelper.getSelectedSharePackages();
  }
  
  @Override
  public boolean isAllowQHead()
  {
    return X5WebCoreEngine.getInstance().getWizard().isAllowQHead();
  }
  
  @Override
  public boolean isCallMode()
  {
    return false;
  }
  
  /**
   * Returns false when proxySettings is null instead of throwing.
   */
  @Override
  public boolean isEnableAutoRemoveAds()
  {
    boolean enabled = false;
    if (this.proxySettings != null) {
      enabled = this.proxySettings.isAutoRemoveAds();
    }
    return enabled;
  }
  
  @Override
  public boolean isEnablePreConn()
  {
    return this.proxySettings.isX5PreConnSupporting();
  }
  
  /**
   * Requires a non-empty URL and the switch for the caller's mode: isSdkVideoSameLayer for SDK
   * calls and isVideoSameLayer otherwise. Any error while updating or matching leaves the result
   * false.
   */
  @Override
  public boolean isEnableVideoSameLayer(String url, boolean isSdk)
    throws RemoteException
  {
    boolean enabled = false;
    if ((!TextUtils.isEmpty(url)) && ((!isSdk) || (this.browserSettings.isSdkVideoSameLayer())) && ((isSdk) || (this.browserSettings.isVideoSameLayer())))
    {
      String domain = ChannelInfo.getDomain(url);
      try
      {
        updateRules();
        enabled = this.videoSameLayerRules.matches(domain);
      }
      catch (Throwable e) {}
    }
    return enabled;
  }
  
  @Override
  public boolean isEnableX5Proxy()
    throws RemoteException
  {
    return isX5ProxyEnabled();
  }
  
  @Override
  public boolean isNeedQHead(String url)
  {
    return UrlUtils2.isNeedQHead(url);
  }
  
  /**
   * A URL without a scheme separator is replaced by the fallback URL. Flash content, by MIME type
   * or a .swf in the URL, is supported when its host contains any plugin domain as a substring,
   * for example v.youku.com containing youku.com. Other content is supported only for the listed
   * MIME types or the qvod and bdhd schemes.
   */
  @Override
  public boolean isPluginSupported(String fallbackUrl, String url, String mimeType)
    throws RemoteException
  {
    boolean supported = false;
    if ((url == null) || (!url.contains("://"))) {
      url = fallbackUrl;
    }
    if (url != null)
    {
      String lowerUrl = url.toLowerCase();
      if ((!"application/x-shockwave-flash".equalsIgnoreCase(mimeType)) && (!lowerUrl.contains(".swf")))
      {
        supported = ("application/player-activex".equalsIgnoreCase(mimeType)) || ("application/qvod-plugin".equalsIgnoreCase(mimeType)) || (lowerUrl.startsWith("qvod://")) || (lowerUrl.startsWith("bdhd://"));
      }
      else
      {
        List pluginDomains = UserAgentUtils.getWupManager().getPluginDomains();
        String host = UrlUtils.getHost(lowerUrl);
        if (host != null)
        {
          Iterator domains = ((pluginDomains == null) || (pluginDomains.size() <= 0) ? getVideoSiteDomains() : pluginDomains).iterator();
          while (domains.hasNext()) {
            if (host.contains((String)domains.next()))
            {
              supported = true;
              break;
            }
          }
        }
      }
    }
    return supported;
  }
  
  @Override
  public boolean isStatReportPage(String url)
  {
    boolean result = false;
    if ((url != null) && (!url.equals("")) && (this.ipListManager != null) && (StatManager3.getInstance().isWupReady()) && (UserAgentUtils.getWupManager() != null) && ((UserAgentUtils.getWupManager().statReportUrls != null) || (UserAgentUtils.getWupManager().statReportUrlPatterns != null)))
    {
      if (url.endsWith("/")) {
        url = url.substring(0, url.length() - 1);
      }
      ArrayList<String> reportUrls = UserAgentUtils.getWupManager().statReportUrls;
      if (reportUrls != null) {
        for (int i = 0; i < reportUrls.size(); i++) {
          if (url.equalsIgnoreCase(reportUrls.get(i))) {
            return true;
          }
        }
      }
      reportUrls = UserAgentUtils.getWupManager().statReportUrlPatterns;
      if (reportUrls != null) {
        for (int j = 0; j < reportUrls.size(); j++)
        {
          String pattern = reportUrls.get(j);
          try
          {
            // String.matches requires the whole URL to match. A pattern that fails to compile is
            // skipped and the next one is tried.
            if (url.matches(pattern)) {
              return true;
            }
          }
          catch (PatternSyntaxException e) {}
        }
      }
    }
    return result;
  }
  
  @Override
  public boolean isX5ProxyRequestEncrypted()
  {
    return this.proxySettings.isX5EncryptRequest();
  }
  
  @Override
  public boolean isX5ProxySupportReadMode()
  {
    return this.proxySettings.isWebpSupportEnabled();
  }
  
  @Override
  public boolean isX5ProxySupportWebP()
  {
    return this.proxySettings.isX5ProxyWebpEnabled();
  }
  
  /**
   * The server switch vetoes the user setting. The server check is skipped when ipListManager or
   * the WUP manager is missing, and then only the user setting decides.
   */
  public boolean isX5ProxyEnabled()
  {
    if ((this.ipListManager != null) && (UserAgentUtils.getWupManager() != null) && (!UserAgentUtils.getWupManager().isQProxyEnabledByServer())) {
      return false;
    }
    return this.proxySettings.isX5ProxyEnabled();
  }
  
  @Override
  public boolean logFirstTextAndFirstScreenEnable()
    throws RemoteException
  {
    return this.proxySettings.isFirstScreenLogEnabled();
  }
  
  /**
   * Passes the failure to the WUP manager and always returns false.
   */
  @Override
  public boolean notifyQProxyFailHandler(int errorCode, String reason)
  {
    UserAgentUtils.getWupManager().onQProxyFail(errorCode, reason);
    return false;
  }
  
  @Override
  @TargetApi(7)
  public void onGeolocationStartUpdating(ISmttServiceCallBack callback)
    throws RemoteException
  {
    GeolocationBridge.getInstance().requestGeolocation(callback);
  }
  
  @Override
  public void onGeolocationStopUpdating()
  {
    GeolocationBridge.getInstance().stopGeolocation();
  }
  
  @Override
  public void onProxyDetectFinish(int result, int proxyType)
    throws RemoteException
  {}
  
  @Override
  public boolean onReceivedHeaders(String url, String host, String tips, ISmttServiceCallBack callback)
  {
    return handleHeaders(url, host, tips, false, callback);
  }
  
  @Override
  public void onReportMainresourceInDirectMode(String url)
    throws RemoteException
  {
    if ((this.browserSettings != null) && (this.browserSettings.isDirectUrlReportEnabled())) {
      PushServiceClient.getInstance().containsTag(url);
    }
  }
  
  /**
   * Both branches send the same metrics report. Multimedia loads also report flow, with the summed
   * wait as duration; for example, 300 and 700 give 1000. The unused argument is not forwarded.
   */
  @Override
  public void onReportMetrics(String url, long userWait, long totalWebWait, int httpCode, String contentType, boolean isMultiMedia, int apnType, String ip, String unused, boolean isHttp, int flowSize)
  {
    if (!isMultiMedia)
    {
      if (this.statManager != null) {
        this.statManager.reportMetrics(url, userWait, totalWebWait, httpCode, contentType, isMultiMedia, apnType, ip, isHttp, flowSize, 255);
      }
    }
    else
    {
      if (this.statManager != null) {
        this.statManager.reportMetrics(url, userWait, totalWebWait, httpCode, contentType, isMultiMedia, apnType, ip, isHttp, flowSize, 255);
      }
      MetricsManager.getInstance().reportFlow(Apn.getApnName(Apn.getApnType(false)), userWait + totalWebWait, ip, 0);
    }
  }
  
  @Override
  public void onReportPageTotalTimeV2(String module, long bizErrorCode, long totalCount, long totalTimeCost, long totalFlowSize, String netType, byte commType, String serverIP)
  {
    // Writes the server switch, the user setting and the Chromium network state into commType as
    // bits before reporting. A null server IP is reported as an empty string.
    boolean enabled = UserAgentUtils.getWupManager().isQProxyEnabledByServer();
    commType = QProxyPolicies.setServerSetBit(commType, enabled);
    enabled = this.proxySettings.isX5ProxyEnabled();
    commType = QProxyPolicies.setUserSetBit(commType, enabled);
    enabled = ChromiumUtil.getIsUseChromium();
    commType = QProxyPolicies.setUseChromeNet(commType, enabled);
    if (serverIP == null) {
      serverIP = "";
    }
    this.statManager.reportFlow(module, serverIP, commType, bizErrorCode, totalCount, totalTimeCost, totalFlowSize, netType);
  }
  
  @Override
  public void onReportPerformanceV2(String url, String traceId, String commName, boolean usingQProxy, long bizPkgBuildCost, long netStackBuildCost, long localToServerCost, long onServerCost, int serverCode, long responseCost, long respToNativeCost, long bizParseCost, long bizServiceCost, int respPackSize, int commType, String bizPhase, String serverIP, String netType)
  {
    if (this.statManager != null)
    {
      String module = "";
      // The module name is the URL for QProxy requests without a trace ID, and the trace ID for
      // direct requests that have one. Every other combination reports an empty module.
      if ((usingQProxy) && ((traceId == null) || (traceId.length() == 0))) {
        module = url;
      } else if ((!usingQProxy) && (traceId != null)) {
        module = traceId;
      }
      // Adds the same three state bits as onReportPageTotalTimeV2, applied in the same order, to
      // the incoming commType.
      byte b = QProxyPolicies.setUseChromeNet(QProxyPolicies.setUserSetBit(QProxyPolicies.setServerSetBit((byte)commType, UserAgentUtils.getWupManager().isQProxyEnabledByServer()), this.proxySettings.isX5ProxyEnabled()), ChromiumUtil.getIsUseChromium());
      this.statManager.reportDownload(module, traceId, commName, b, usingQProxy, bizPkgBuildCost, netStackBuildCost, localToServerCost, onServerCost, serverCode, responseCost, respToNativeCost, bizParseCost, bizServiceCost, respPackSize, bizPhase, serverIP, netType);
    }
  }
  
  @Override
  public void onReportResouceLoadError(String url, boolean cancelled, boolean fromCache, boolean isMainFrame, long flow)
  {
    if (this.statManager != null) {
      this.statManager.reportRequestInfo(url, cancelled, fromCache, isMainFrame, flow);
    }
  }
  
  @Override
  public void onTryGettingIpList(ISmttServiceCallBack callback)
    throws RemoteException
  {
    requestIpList(callback);
  }
  
  @Override
  public void playVideo(H5VideoInfo videoInfo)
  {
    BrowserEngine.getInstance().handleVideoInfo(videoInfo);
  }
  
  @Override
  public void resetIPList()
  {
    if (this.ipListManager != null) {
      this.ipListManager.scheduleIpList(Apn.getApnTypeS(), true, false);
    }
  }
  
  @Override
  public void setCallback(ISmttServiceCallBack callback)
    throws RemoteException
  {}
  
  @Override
  public void setNeedWIFILogin(boolean needed)
  {
    this.needWifiLogin = needed;
  }
  
  /**
   * The domain is lowercased and added to both the replay table and the live rule set, so it
   * survives later rebuilds. A duplicate is not added again but still returns true; only null or
   * empty input returns false.
   */
  @Override
  public synchronized boolean setQProxyBlackDomain(String domain)
  {
    boolean added = false;
    if ((domain != null) && (domain.length() != 0))
    {
      if (this.blackDomains == null) {
        this.blackDomains = new Hashtable();
      }
      domain = domain.toLowerCase();
      if (!this.blackDomains.containsKey(domain))
      {
        this.blackDomains.put(domain, "");
        this.blackDomainRules.addRule(domain);
      }
      added = true;
    }
    return added;
  }
  
  /**
   * Stores the URL lowercased so isBlackUrl matches it regardless of case. Re-adding an existing
   * URL just overwrites its empty value.
   */
  @Override
  public boolean setQProxyBlackUrl(String url)
  {
    boolean added = false;
    if ((url != null) && (url.length() != 0))
    {
      if (this.blackUrls == null) {
        this.blackUrls = new Hashtable();
      }
      this.blackUrls.put(url.toLowerCase(), "");
      added = true;
    }
    return added;
  }
  
  /**
   * Same storage rule as the black URL list: lowercased keys, true for any non-empty input.
   */
  @Override
  public boolean setQProxyWhiteUrl(String url)
  {
    boolean added = false;
    if ((url != null) && (url.length() != 0))
    {
      if (this.whiteUrls == null) {
        this.whiteUrls = new Hashtable();
      }
      this.whiteUrls.put(url.toLowerCase(), "");
      added = true;
    }
    return added;
  }
  
  @Override
  public void showToast(String message, int duration)
  {
    ToastHelper.showBottomToast(message, duration);
  }
  
  /**
   * Domain rules: "*suffix" entries match by suffix, entries with other
   * characters become regular expressions, the rest match exactly.
   */
  public class UrlRuleSet
  {
    /**
     * Exact domains are stored as keys with empty values, suffixes are stored without their
     * leading star, and other rules are stored as compiled patterns.
     */
    private Hashtable<String, String> exactRules = new Hashtable();
    private ArrayList<Pattern> patternRules = new ArrayList();
    private ArrayList<String> suffixRules = new ArrayList();
    
    public UrlRuleSet() {}
    
    /**
     * Returns true for any character outside ASCII letters, digits, '.', '-' and the code point
     * range 19968 to 40959. Such a rule is compiled as a regular expression instead of an exact
     * entry.
     */
    private boolean containsInvalidChars(String rule)
    {
      for (int i = 0; i < rule.length(); i++)
      {
        char c = rule.charAt(i);
        if (((c < 'a') || (c > 'z')) && (c != '.') && (c != '-') && ((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z')) && ((c < 19968) || (c > 40959))) {
          return true;
        }
      }
      return false;
    }
    
    private boolean isWildcardSuffix(String rule)
    {
      // Needs more than three characters, a leading star and no further star. So *.example.com
      // becomes the suffix .example.com, while *ab falls through to the regex path.
      return (rule.length() > 3) && (rule.startsWith("*")) && (!rule.substring(1).contains("*"));
    }
    
    /**
     * Turns each lone star into .*, so a*.b becomes a.*.b. A literal (.*) group is copied
     * unchanged. Other characters, dots included, are left unescaped and keep their regex meaning.
     */
    private String toRegex(String rule)
    {
      StringBuffer regex = new StringBuffer();
      int j = rule.length();
      for (int i = 0; i < j; i++)
      {
        char c = rule.charAt(i);
        if ((i + 3 < j) && (c == '(') && (rule.charAt(i + 1) == '.') && (rule.charAt(i + 2) == '*') && (rule.charAt(i + 3) == ')'))
        {
          regex.append(c).append(rule.charAt(i + 1));
          regex.append(rule.charAt(i + 2)).append(rule.charAt(i + 3));
          i += 3;
        }
        else if (c == '*')
        {
          regex.append('.').append(c);
        }
        else
        {
          regex.append(c);
        }
      }
      return regex.toString();
    }
    
    public void clear()
    {
      this.exactRules.clear();
      this.patternRules.clear();
      this.suffixRules.clear();
    }
    
    /**
     * Does not lowercase on its own, since addRules and setQProxyBlackDomain do that first. A rule
     * that fails to compile throws PatternSyntaxException to the caller.
     */
    public void addRule(String rule)
    {
      if (isWildcardSuffix(rule))
      {
        this.suffixRules.add(rule.substring(1));
        return;
      }
      if (containsInvalidChars(rule))
      {
        rule = toRegex(rule);
        this.patternRules.add(Pattern.compile(rule));
        return;
      }
      this.exactRules.put(rule, "");
    }
    
    /**
     * Lowercases each rule, and a rule that fails to compile is skipped without affecting the
     * rest. Null or empty input leaves the set unchanged.
     */
    public void addRules(ArrayList<String> rules)
    {
      if ((rules == null) || (rules.size() == 0)) {
        return;
      }
      for (int i = 0; i < rules.size(); i++)
      {
        String rule = rules.get(i).toLowerCase();
        try
        {
          addRule(rule);
        }
        catch (PatternSyntaxException e) {}
      }
    }
    
    /**
     * The domain is lowercased before any check. An exact hit returns at once; otherwise suffix
     * and pattern rules are tried.
     */
    public boolean matches(String domain)
    {
      boolean result = false;
      if (domain == null) {
        return false;
      }
      domain = domain.toLowerCase();
      if (this.exactRules.containsKey(domain)) {
        return true;
      }
      // Suffix rules are checked first, then pattern rules
      if (!this.suffixRules.isEmpty())
      {
        for (int i = 0; i < this.suffixRules.size(); i++) {
          if (domain.endsWith(this.suffixRules.get(i))) {
            return true;
          }
        }
      }
      for (int j = 0; j < this.patternRules.size(); j++)
      {
        Pattern pattern = this.patternRules.get(j);
        // find() matches anywhere in the domain, so a pattern does not have to cover the whole
        // name.
        if (pattern.matcher(domain).find()) {
          return true;
        }
      }
      return result;
    }
  }
}
