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
  private static X5ProxyService instance;
  private static boolean proxyEnabled = true;
  static boolean forceProxy = false;
  static boolean defaultEnabled = true;
  private static List<String> videoSiteDomains = null;
  WupRequestManager ipListManager = null;
  StatManager3 statManager = null;
  AppSettings proxySettings = null;
  PublicSettings browserSettings = null;
  String currentApnName = "";
  public int cachedSettingsVersion = -1;
  Hashtable<String, String> blackUrls = null;
  Hashtable<String, String> whiteUrls = null;
  Hashtable<String, String> blackDomains = null;
  UrlRuleSet blackDomainRules = new UrlRuleSet();
  UrlRuleSet whiteDomainRules = new UrlRuleSet();
  UrlRuleSet videoSameLayerRules = new UrlRuleSet();
  boolean needWifiLogin = false;
  boolean proxyRefreshNeeded = false;
  
  private X5ProxyService()
  {
    this.currentApnName = Apn.getApnNameWithBSSID(Apn.getApnTypeS(true));
    // When Apn.getApnTypeS(false) returns 4, WiFi login is marked as needed and a reachability
    // check is registered. Any other type clears it.
    if (Apn.getApnTypeS(false) == 4)
    {
      setNeedWIFILogin(true);
      detectQProxyReachable();
    }
    else
    {
      setNeedWIFILogin(false);
    }
    this.proxySettings = BrowserEngine.getInstance().getPreferences();
    this.browserSettings = BrowserEngine.getInstance().getSettings();
    this.statManager = StatManager3.getInstance();
    this.ipListManager = BrowserEngine.getInstance().getWupContext();
  }
  
  public static X5ProxyService getInstance()
  {
    if (instance == null) {
      instance = new X5ProxyService();
    }
    return instance;
  }
  
  private synchronized boolean isWhiteDomain(String paramString)
  {
    return this.whiteDomainRules.matches(paramString);
  }
  
  private synchronized boolean isBlackDomain(String paramString)
  {
    return this.blackDomainRules.matches(paramString);
  }
  
  private boolean isBlackUrl(String paramString)
  {
    if ((this.blackUrls == null) || (paramString == null) || (paramString.length() == 0)) {
      return false;
    }
    return this.blackUrls.containsKey(paramString.toLowerCase());
  }
  
  private boolean isWhiteUrl(String paramString)
  {
    if ((this.whiteUrls == null) || (paramString == null) || (paramString.length() == 0)) {
      return false;
    }
    return this.whiteUrls.containsKey(paramString.toLowerCase());
  }
  
  private void refreshProxyAddress()
  {
    URL localURL = getProxyUrl(Apn.getApnTypeS(false));
    // With no address available the refresh flag is cleared, so getQProxyUsingFlag stops returning
    // 40. A found address leaves it set.
    if (localURL == null) {
      this.proxyRefreshNeeded = false;
    } else {
      PushRequestHelper.getInstance().updateProxyUrl(localURL);
    }
  }
  
  private static synchronized List<String> getVideoSiteDomains()
  {
    // Built once under the class lock. Every caller gets the same list instance.
    if (videoSiteDomains == null)
    {
      videoSiteDomains = new ArrayList();
      String[] arrayOfString = new String[11];
      arrayOfString[0] = "youku.com";
      arrayOfString[1] = "letv.com";
      arrayOfString[2] = "tudou.com";
      arrayOfString[3] = "sohu.com";
      arrayOfString[4] = "ku6.com";
      arrayOfString[5] = "funshion.com";
      arrayOfString[6] = "91.bestchic.com";
      arrayOfString[7] = "sexdou.com";
      arrayOfString[8] = "gantube.com";
      arrayOfString[9] = "gan91.com";
      arrayOfString[10] = "gan55.com";
      for (int i = 0; i < arrayOfString.length; i++) {
        videoSiteDomains.add(arrayOfString[i]);
      }
    }
    return videoSiteDomains;
  }
  
  public String buildQua(boolean paramBoolean, String paramString1, String paramString2)
  {
    return UserAgentUtils.getReportParams(paramBoolean, paramString1, paramString2);
  }
  
  public URL getProxyUrl(int paramInt)
  {
    URL localURL = null;
    try
    {
      // A custom proxy host takes priority over the saved server URL for the network.
      if (hasProxyHost())
      {
        String str = "http://" + getProxyHost() + ":" + String.valueOf(getProxyPort());
        localURL = new URL(str);
      }
      else
      {
        String apnName = Apn.getApnNameWithBSSID(paramInt);
        // Network change is detected by APN name plus BSSID, and the helper is notified once per
        // change.
        if (!this.currentApnName.equals(apnName))
        {
          this.currentApnName = apnName;
          WifiLoginHelper.handleNetworkChange(paramInt);
        }
        String serverUrl = WifiLoginHelper.getSavedServerUrl(paramInt);
        localURL = (serverUrl != null) && (serverUrl.length() > 0) ? new URL(serverUrl) : null;
      }
    }
    catch (Exception localException) {}
    // Any exception, including a non-numeric custom port from getProxyPort, yields null.
    return localURL;
  }
  
  public void requestIpList(ISmttServiceCallBack paramISmttServiceCallBack)
  {
    if (this.ipListManager != null) {
      this.ipListManager.scheduleIpListWithCallback(Apn.getApnTypeS(), true, false, paramISmttServiceCallBack);
    }
  }
  
  public void onProxyModeChanged(boolean paramBoolean) {}
  
  public boolean handleHeaders(String paramString1, String paramString2, String paramString3, boolean paramBoolean, ISmttServiceCallBack paramISmttServiceCallBack)
  {
    if (paramString2 != null)
    {
      BrowserEngine.getInstance().getDataStorage().requestLocation(paramString2, paramString3, paramString1, paramBoolean, paramISmttServiceCallBack);
      return true;
    }
    return false;
  }
  
  public boolean shouldUseQProxy(String paramString, boolean paramBoolean)
  {
    return QProxyPolicies.shouldUseQProxyAccordingToFlag(getQProxyUsingFlag(paramString, paramBoolean));
  }
  
  @Override
  public IBinder asBinder()
  {
    return null;
  }
  
  public void flushStatistics()
  {
    this.ipListManager.setActionType((byte)25);
    this.ipListManager.enterStartupMode();
    StatManager3.getInstance().recordStartTime();
  }
  
  public void setProxyRefresh(boolean paramBoolean)
  {
    // Setting true refreshes at once, which may clear the flag again if no proxy URL exists.
    this.proxyRefreshNeeded = paramBoolean;
    if (this.proxyRefreshNeeded) {
      refreshProxyAddress();
    }
  }
  
  public synchronized void updateRules()
  {
    // Rebuilds only when the config version differs from the cached one. The -1 start forces the
    // first build unless the config version is also -1.
    if ((this.ipListManager != null) && (this.cachedSettingsVersion != UserAgentUtils.getWupManager().getConfigVersion()))
    {
      this.cachedSettingsVersion = UserAgentUtils.getWupManager().getConfigVersion();
      this.blackDomainRules.clear();
      this.blackDomainRules.addRules(UserAgentUtils.getWupManager().getQProxyBlackDomains());
      // Domains added through setQProxyBlackDomain are re-added after the clear, so they survive
      // every rebuild.
      if (this.blackDomains != null)
      {
        Enumeration localEnumeration = this.blackDomains.keys();
        while (localEnumeration.hasMoreElements())
        {
          String str = (String)localEnumeration.nextElement();
          this.blackDomainRules.addRule(str);
        }
      }
      this.whiteDomainRules.clear();
      this.whiteDomainRules.addRules(UserAgentUtils.getWupManager().getQProxyWhiteDomains());
      this.videoSameLayerRules.clear();
      ArrayList localArrayList = UserAgentUtils.getWupManager().getVideoSameLayerDomains();
      // If the server sends no same-layer domains, the single built-in rule keeps the set from
      // being empty.
      if ((localArrayList != null) && (!localArrayList.isEmpty())) {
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
  
  public int getProxyPort()
  {
    // Throws NumberFormatException if the stored port is not a number.
    return Integer.parseInt(this.proxySettings.getCustomProxyPort());
  }
  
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
  public String getBrowserSignature(String paramString1, String paramString2)
    throws RemoteException
  {
    String str1;
    // A signature is produced only when the player script URL has permission 1 or is allowed;
    // otherwise null is returned.
    if ((BrowserEngine.getInstance().getSecurityManager().getUrlPermission("http://res.video-player.example/js/player.js", "x5mtt") != 1) && (!BrowserEngine.getInstance().getSecurityManager().isUrlAllowed("http://res.video-player.example/js/player.js")))
    {
      str1 = null;
    }
    else
    {
      String str2 = DeviceUtils2.getMacAddress();
      if (str2 != null) {
        // Colons are stripped, so "00:11:22:33:44:55" becomes "mac:001122334455;".
        str2 = "mac:" + str2.replace(":", "") + ";";
      }
      String str3 = "imsi:" + DeviceUtils2.getImsi() + ";";
      String str4 = "guid:" + BrowserEngine.getInstance().getWupFactory().getGuid();
      String str5 = paramString2 + ";";
      // Each field is appended only while the payload stays within 117 characters
      if ((str5 != null) && (str5.length() <= 117))
      {
        // Each field is checked on its own, so a skipped field does not block later ones. With a
        // 101-char prefix, a 17-char "mac:001122334455;" gives 118 and is skipped, but a shorter
        // imsi field may still fit.
        if ((str2 != null) && (str5.length() + str2.length() <= 117)) {
          str5 = str5 + str2;
        }
        if ((str3 != null) && (str5.length() + str3.length() <= 117)) {
          str5 = str5 + str3;
        }
        if (("bver:5.6;" != null) && (str5.length() + "bver:5.6;".length() <= 117)) {
          str5 = str5 + "bver:5.6;";
        }
        // The guid field goes last and has no trailing semicolon; it is dropped if it would pass
        // 117.
        str1 = SignatureUtils.sign((str4 != null) && (str5.length() + str4.length() <= 117) ? str5 + str4 : str5);
      }
      else
      {
        str1 = null;
      }
    }
    return str1;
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
  public String getExtendJsRule(String paramString)
    throws RemoteException
  {
    return JsRuleProvider.getJsRule("FullScreenEventDetect");
  }
  
  @Override
  public String[] getExternalSDcardPathArray()
    throws RemoteException
  {
    Vector localVector = getExternalSdcardPaths();
    return (String[])localVector.toArray(new String[localVector.size()]);
  }
  
  @Override
  public boolean getFirstStartDownloadYYBTips()
  {
    PackageInfo localPackageInfo = PackageUtils.getPackageInfoOrNull("com.tencent.android.qqdownloader", BrowserEngine.getInstance().getContext());
    return (FlagSettings.hasFlag(67108864)) && (localPackageInfo == null);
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
  public Map<String, byte[]> getLbsHeaders(String paramString)
  {
    return BrowserEngine.getInstance().getDataStorage().getLocationExtras(paramString);
  }
  
  @Override
  public String[] getLoginUserInfo()
  {
    AccountInfo localAccountInfo = null;
    // Always three entries (qq, sid, nickName), all null when nobody is logged in.
    String[] arrayOfString = new String[3];
    localAccountInfo = BrowserEngine.getInstance().getAccountManager().getCurrentUser();
    if (localAccountInfo != null)
    {
      arrayOfString[0] = localAccountInfo.qq;
      arrayOfString[1] = localAccountInfo.sid;
      arrayOfString[2] = localAccountInfo.nickName;
    }
    return arrayOfString;
  }
  
  @Override
  public String getMd5GUID()
  {
    try
    {
      if ((this.ipListManager != null) && (!TextUtils.isEmpty(BrowserEngine.getInstance().getWupFactory().getGuid())))
      {
        // An empty GUID or any exception in hashing gives null.
        byte[] md5Bytes = ByteUtils.hexStringToByte(Md5Utils.getMD5(BrowserEngine.getInstance().getWupFactory().getGuid()));
        // Fold the digest in half by adding its two halves byte by byte
        byte[] arrayOfByte = new byte[md5Bytes.length / 2];
        // A 16-byte MD5 folds to 8 bytes, giving 16 hex characters. Byte addition wraps, so 0xF0 +
        // 0x20 gives 0x10.
        for (int i = 0; i < arrayOfByte.length; i++) {
          arrayOfByte[i] = ((byte)(md5Bytes[i] + md5Bytes[(arrayOfByte.length + i)]));
        }
        return ByteUtils.byteToHexString(arrayOfByte);
      }
    }
    catch (Exception localException)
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
  
  @Override
  public String getQProxyAddressInStringFormat(int paramInt)
    throws RemoteException
  {
    URL localURL = getProxyUrl(paramInt);
    if (localURL != null) {
      return localURL.toString();
    }
    return null;
  }
  
  @Override
  public byte getQProxyUsingFlag(String paramString, boolean paramBoolean)
  {
    // Flag starts at 4. With the server switch off, a user who never logged in gets 48; otherwise
    // 0 unless the domain or URL is whitelisted. With the server switch on, a black URL gives 32
    // before the user setting is checked. A user-enabled proxy gives 32 only for black domains,
    // and a user-disabled one gives 0 unless whitelisted. Any Throwable gives 0.
    int i = 4;
    if (proxyEnabled)
    {
      try
      {
        // Rule sets are refreshed before any lookup so the checks below see the current config
        // version.
        updateRules();
        boolean bool = (this.ipListManager != null) && (UserAgentUtils.getWupManager() != null) ? UserAgentUtils.getWupManager().isQProxyEnabledByServer() : false;
        String str = ChannelInfo.getDomain(paramString);
        if (!bool)
        {
          if (!BrowserEngine.getInstance().getSettings().hasEverLogin()) {
            i = 48;
          } else if ((!isWhiteDomain(str)) && (!isWhiteUrl(paramString))) {
            i = 0;
          }
        }
        else if (isBlackUrl(paramString))
        {
          i = 32;
        }
        else if (this.proxySettings.isX5ProxyEnabled())
        {
          if (isBlackDomain(str)) {
            i = 32;
          }
        }
        else if ((!isWhiteDomain(str)) && (!isWhiteUrl(paramString)))
        {
          i = 0;
        }
      }
      catch (Throwable localThrowable)
      {
        i = 0;
      }
    }
    else if (!this.proxySettings.isX5ProxyEnabled())
    {
      i = 0;
    }
    // Only a flag that already means "use the proxy" is replaced. A pending WiFi login (24) wins
    // over a pending refresh (40).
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
  public String getQUA(boolean paramBoolean, String paramString1, String paramString2)
  {
    return UserAgentUtils.getUserAgent(paramBoolean, paramString1, paramString2);
  }
  
  @Override
  public Bundle getSecurityLevel(String paramString)
  {
    Bundle localBundle = null;
    SecurityLevelBase localSecurityLevelBase = BrowserEngine.getInstance().getSecurityManager().getSecurityLevel(paramString);
    // Level 1 is treated as no result, so null is returned just as when no level is found.
    if ((localSecurityLevelBase != null) && (localSecurityLevelBase.level == 1)) {
      localSecurityLevelBase = null;
    }
    if (localSecurityLevelBase != null)
    {
      localBundle = new Bundle();
      localBundle.putString("url", localSecurityLevelBase.url);
      localBundle.putInt("level", localSecurityLevelBase.level);
      localBundle.putString("type", localSecurityLevelBase.type);
    }
    return localBundle;
  }
  
  @Override
  public String getSwitchUA(String paramString, int[] paramArrayOfInt)
    throws RemoteException
  {
    String str = null;
    if (CpuInfoUtils.isSupportedCPU())
    {
      List localList = UserAgentUtils.getWupManager().getSwitchUaList();
      if (localList != null) {
        // Matching holds the list's lock so it runs only while no other holder of that lock is
        // using the list.
        synchronized (localList)
        {
          str = SettingsPaths.matchSwitchUA(paramString, paramArrayOfInt, localList);
        }
      }
    }
    return str;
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
  
  @Override
  public boolean isEnableAutoRemoveAds()
  {
    boolean bool = false;
    if (this.proxySettings != null) {
      bool = this.proxySettings.isAutoRemoveAds();
    }
    return bool;
  }
  
  @Override
  public boolean isEnablePreConn()
  {
    return this.proxySettings.isX5PreConnSupporting();
  }
  
  @Override
  public boolean isEnableVideoSameLayer(String paramString, boolean paramBoolean)
    throws RemoteException
  {
    boolean bool = false;
    // A true second argument requires the SDK same-layer setting; false requires the browser one.
    // Errors while matching yield false.
    if ((!TextUtils.isEmpty(paramString)) && ((!paramBoolean) || (this.browserSettings.isSdkVideoSameLayer())) && ((paramBoolean) || (this.browserSettings.isVideoSameLayer())))
    {
      String str = ChannelInfo.getDomain(paramString);
      try
      {
        updateRules();
        bool = this.videoSameLayerRules.matches(str);
      }
      catch (Throwable localThrowable) {}
    }
    return bool;
  }
  
  @Override
  public boolean isEnableX5Proxy()
    throws RemoteException
  {
    return isX5ProxyEnabled();
  }
  
  @Override
  public boolean isNeedQHead(String paramString)
  {
    return UrlUtils2.isNeedQHead(paramString);
  }
  
  @Override
  public boolean isPluginSupported(String paramString1, String paramString2, String paramString3)
    throws RemoteException
  {
    boolean bool = false;
    // A second argument without "://" is treated as no URL, and the first argument is used
    // instead.
    if ((paramString2 == null) || (!paramString2.contains("://"))) {
      paramString2 = paramString1;
    }
    if (paramString2 != null)
    {
      String str = paramString2.toLowerCase();
      if ((!"application/x-shockwave-flash".equalsIgnoreCase(paramString3)) && (!str.contains(".swf")))
      {
        bool = ("application/player-activex".equalsIgnoreCase(paramString3)) || ("application/qvod-plugin".equalsIgnoreCase(paramString3)) || (str.startsWith("qvod://")) || (str.startsWith("bdhd://"));
      }
      else
      {
        List localList = UserAgentUtils.getWupManager().getPluginDomains();
        String host = UrlUtils.getHost(str);
        if (host != null)
        {
          // Uses the server's plugin domains, or the built-in list when the server list is null or
          // empty.
          Iterator localIterator = ((localList == null) || (localList.size() <= 0) ? getVideoSiteDomains() : localList).iterator();
          while (localIterator.hasNext()) {
            // Substring test, so any host containing an entry matches, not only that domain and
            // its subdomains.
            if (host.contains((String)localIterator.next()))
            {
              bool = true;
              break;
            }
          }
        }
      }
    }
    return bool;
  }
  
  @Override
  public boolean isStatReportPage(String paramString)
  {
    boolean bool = false;
    if ((paramString != null) && (!paramString.equals("")) && (this.ipListManager != null) && (StatManager3.getInstance().isWupReady()) && (UserAgentUtils.getWupManager() != null) && ((UserAgentUtils.getWupManager().statReportUrls != null) || (UserAgentUtils.getWupManager().statReportUrlPatterns != null)))
    {
      // One trailing slash is removed before the case-insensitive exact comparison with the report
      // URLs.
      if (paramString.endsWith("/")) {
        paramString = paramString.substring(0, paramString.length() - 1);
      }
      ArrayList<String> localArrayList = UserAgentUtils.getWupManager().statReportUrls;
      if (localArrayList != null) {
        for (int i = 0; i < localArrayList.size(); i++) {
          if (paramString.equalsIgnoreCase(localArrayList.get(i))) {
            return true;
          }
        }
      }
      localArrayList = UserAgentUtils.getWupManager().statReportUrlPatterns;
      if (localArrayList != null) {
        for (int j = 0; j < localArrayList.size(); j++)
        {
          String str = localArrayList.get(j);
          try
          {
            // String.matches needs the whole URL to match. Patterns that do not compile are
            // skipped.
            if (paramString.matches(str)) {
              return true;
            }
          }
          catch (PatternSyntaxException localPatternSyntaxException) {}
        }
      }
    }
    return bool;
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
  
  public boolean isX5ProxyEnabled()
  {
    // A server-side disable overrides the user setting. Without a WUP context or manager, only the
    // user setting decides.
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
  
  @Override
  public boolean notifyQProxyFailHandler(int paramInt, String paramString)
  {
    UserAgentUtils.getWupManager().onQProxyFail(paramInt, paramString);
    // Always returns false after forwarding the failure.
    return false;
  }
  
  @Override
  @TargetApi(7)
  public void onGeolocationStartUpdating(ISmttServiceCallBack paramISmttServiceCallBack)
    throws RemoteException
  {
    GeolocationBridge.getInstance().requestGeolocation(paramISmttServiceCallBack);
  }
  
  @Override
  public void onGeolocationStopUpdating()
  {
    GeolocationBridge.getInstance().stopGeolocation();
  }
  
  @Override
  public void onProxyDetectFinish(int paramInt1, int paramInt2)
    throws RemoteException
  {}
  
  @Override
  public boolean onReceivedHeaders(String paramString1, String paramString2, String paramString3, ISmttServiceCallBack paramISmttServiceCallBack)
  {
    return handleHeaders(paramString1, paramString2, paramString3, false, paramISmttServiceCallBack);
  }
  
  @Override
  public void onReportMainresourceInDirectMode(String paramString)
    throws RemoteException
  {
    if ((this.browserSettings != null) && (this.browserSettings.isDirectUrlReportEnabled())) {
      PushServiceClient.getInstance().containsTag(paramString);
    }
  }
  
  @Override
  public void onReportMetrics(String paramString1, long paramLong1, long paramLong2, int paramInt1, String paramString2, boolean paramBoolean1, int paramInt2, String paramString3, String paramString4, boolean paramBoolean2, int paramInt3)
  {
    if (!paramBoolean1)
    {
      if (this.statManager != null) {
        this.statManager.reportMetrics(paramString1, paramLong1, paramLong2, paramInt1, paramString2, paramBoolean1, paramInt2, paramString3, paramBoolean2, paramInt3, 255);
      }
    }
    else
    {
      if (this.statManager != null) {
        this.statManager.reportMetrics(paramString1, paramLong1, paramLong2, paramInt1, paramString2, paramBoolean1, paramInt2, paramString3, paramBoolean2, paramInt3, 255);
      }
      // Only this branch records flow, using the sum of the two amounts, so 1000 and 500 report
      // 1500.
      MetricsManager.getInstance().reportFlow(Apn.getApnName(Apn.getApnType(false)), paramLong1 + paramLong2, paramString3, 0);
    }
  }
  
  @Override
  public void onReportPageTotalTimeV2(String paramString1, long paramLong1, long paramLong2, long paramLong3, long paramLong4, String paramString2, byte paramByte, String paramString3)
  {
    boolean bool = UserAgentUtils.getWupManager().isQProxyEnabledByServer();
    // Server switch, user switch and Chromium use are stamped into the flag byte before reporting.
    // A null last string is sent as "".
    paramByte = QProxyPolicies.setServerSetBit(paramByte, bool);
    bool = this.proxySettings.isX5ProxyEnabled();
    paramByte = QProxyPolicies.setUserSetBit(paramByte, bool);
    bool = ChromiumUtil.getIsUseChromium();
    paramByte = QProxyPolicies.setUseChromeNet(paramByte, bool);
    if (paramString3 == null) {
      paramString3 = "";
    }
    this.statManager.reportFlow(paramString1, paramString3, paramByte, paramLong1, paramLong2, paramLong3, paramLong4, paramString2);
  }
  
  @Override
  public void onReportPerformanceV2(String paramString1, String paramString2, String paramString3, boolean paramBoolean1, long paramLong1, long paramLong2, long paramLong3, long paramLong4, int paramInt1, long paramLong5, long paramLong6, long paramLong7, long paramLong8, int paramInt2, int paramInt3, String paramString4, String paramString5, String paramString6)
  {
    if (this.statManager != null)
    {
      String str = "";
      // The reported URL is the first string only when the first flag is set and the second string
      // is empty. It is the second string when the flag is clear and that string is non-null;
      // otherwise it is "".
      if ((paramBoolean1) && ((paramString2 == null) || (paramString2.length() == 0))) {
        str = paramString1;
      } else if ((!paramBoolean1) && (paramString2 != null)) {
        str = paramString2;
      }
      byte b = QProxyPolicies.setUseChromeNet(QProxyPolicies.setUserSetBit(QProxyPolicies.setServerSetBit((byte)paramInt3, UserAgentUtils.getWupManager().isQProxyEnabledByServer()), this.proxySettings.isX5ProxyEnabled()), ChromiumUtil.getIsUseChromium());
      this.statManager.reportDownload(str, paramString2, paramString3, b, paramBoolean1, paramLong1, paramLong2, paramLong3, paramLong4, paramInt1, paramLong5, paramLong6, paramLong7, paramLong8, paramInt2, paramString4, paramString5, paramString6);
    }
  }
  
  @Override
  public void onReportResouceLoadError(String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, long paramLong)
  {
    if (this.statManager != null) {
      this.statManager.reportRequestInfo(paramString, paramBoolean1, paramBoolean2, paramBoolean3, paramLong);
    }
  }
  
  @Override
  public void onTryGettingIpList(ISmttServiceCallBack paramISmttServiceCallBack)
    throws RemoteException
  {
    requestIpList(paramISmttServiceCallBack);
  }
  
  @Override
  public void playVideo(H5VideoInfo paramH5VideoInfo)
  {
    BrowserEngine.getInstance().handleVideoInfo(paramH5VideoInfo);
  }
  
  @Override
  public void resetIPList()
  {
    if (this.ipListManager != null) {
      this.ipListManager.scheduleIpList(Apn.getApnTypeS(), true, false);
    }
  }
  
  @Override
  public void setCallback(ISmttServiceCallBack paramISmttServiceCallBack)
    throws RemoteException
  {}
  
  @Override
  public void setNeedWIFILogin(boolean paramBoolean)
  {
    this.needWifiLogin = paramBoolean;
  }
  
  @Override
  public synchronized boolean setQProxyBlackDomain(String paramString)
  {
    boolean bool = false;
    if ((paramString != null) && (paramString.length() != 0))
    {
      if (this.blackDomains == null) {
        this.blackDomains = new Hashtable();
      }
      paramString = paramString.toLowerCase();
      // A duplicate is not re-added but still returns true. Input is lowercased so it matches
      // lowercased lookups.
      if (!this.blackDomains.containsKey(paramString))
      {
        this.blackDomains.put(paramString, "");
        this.blackDomainRules.addRule(paramString);
      }
      bool = true;
    }
    return bool;
  }
  
  @Override
  public boolean setQProxyBlackUrl(String paramString)
  {
    boolean bool = false;
    if ((paramString != null) && (paramString.length() != 0))
    {
      if (this.blackUrls == null) {
        this.blackUrls = new Hashtable();
      }
      // Stored lowercased and later matched against the whole URL, lowercased, not its domain.
      this.blackUrls.put(paramString.toLowerCase(), "");
      bool = true;
    }
    return bool;
  }
  
  @Override
  public boolean setQProxyWhiteUrl(String paramString)
  {
    boolean bool = false;
    if ((paramString != null) && (paramString.length() != 0))
    {
      if (this.whiteUrls == null) {
        this.whiteUrls = new Hashtable();
      }
      this.whiteUrls.put(paramString.toLowerCase(), "");
      bool = true;
    }
    return bool;
  }
  
  @Override
  public void showToast(String paramString, int paramInt)
  {
    ToastHelper.showBottomToast(paramString, paramInt);
  }
  
  /**
   * Domain rules: "*suffix" entries match by suffix, entries with other
   * characters become regular expressions, the rest match exactly.
   */
  public class UrlRuleSet
  {
    private Hashtable<String, String> exactRules = new Hashtable();
    private ArrayList<Pattern> patternRules = new ArrayList();
    private ArrayList<String> suffixRules = new ArrayList();
    
    public UrlRuleSet() {}
    
    /**
     * Only ASCII letters, digits, '.', '-' and the CJK unified ideographs range (19968 to 40959)
     * count as plain. Anything else, such as '*' or '(', makes the rule a regex. An empty string
     * counts as plain.
     */
    private boolean containsInvalidChars(String paramString)
    {
      for (int i = 0; i < paramString.length(); i++)
      {
        char c = paramString.charAt(i);
        if (((c < 'a') || (c > 'z')) && (c != '.') && (c != '-') && ((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z')) && ((c < 19968) || (c > 40959))) {
          return true;
        }
      }
      return false;
    }
    
    private boolean isWildcardSuffix(String paramString)
    {
      // Needs more than 3 characters and a '*' only at the start. "*.ab" becomes suffix ".ab",
      // while "*.a" falls through and, since '*' is not plain, becomes regex ".*.a".
      return (paramString.length() > 3) && (paramString.startsWith("*")) && (!paramString.substring(1).contains("*"));
    }
    
    /**
     * "(.*)" is copied unchanged and each other '*' becomes ".*". Dots are not escaped, so '.'
     * matches any character; "a*.com" becomes "a.*.com".
     */
    private String toRegex(String paramString)
    {
      StringBuffer localStringBuffer = new StringBuffer();
      int j = paramString.length();
      for (int i = 0; i < j; i++)
      {
        char c = paramString.charAt(i);
        if ((i + 3 < j) && (c == '(') && (paramString.charAt(i + 1) == '.') && (paramString.charAt(i + 2) == '*') && (paramString.charAt(i + 3) == ')'))
        {
          localStringBuffer.append(c).append(paramString.charAt(i + 1));
          localStringBuffer.append(paramString.charAt(i + 2)).append(paramString.charAt(i + 3));
          i += 3;
        }
        else if (c == '*')
        {
          localStringBuffer.append('.').append(c);
        }
        else
        {
          localStringBuffer.append(c);
        }
      }
      return localStringBuffer.toString();
    }
    
    public void clear()
    {
      this.exactRules.clear();
      this.patternRules.clear();
      this.suffixRules.clear();
    }
    
    public void addRule(String paramString)
    {
      if (isWildcardSuffix(paramString))
      {
        this.suffixRules.add(paramString.substring(1));
        return;
      }
      if (containsInvalidChars(paramString))
      {
        // A rule that is not a valid regex makes Pattern.compile throw PatternSyntaxException out
        // of addRule.
        paramString = toRegex(paramString);
        this.patternRules.add(Pattern.compile(paramString));
        return;
      }
      // Exact keys are stored as given. Only addRules and setQProxyBlackDomain lowercase them, and
      // matches compares in lowercase.
      this.exactRules.put(paramString, "");
    }
    
    public void addRules(ArrayList<String> paramArrayList)
    {
      if ((paramArrayList == null) || (paramArrayList.size() == 0)) {
        return;
      }
      for (int i = 0; i < paramArrayList.size(); i++)
      {
        String str = ((String)paramArrayList.get(i)).toLowerCase();
        try
        {
          addRule(str);
        }
        catch (PatternSyntaxException localPatternSyntaxException) {}
      }
    }
    
    public boolean matches(String paramString)
    {
      boolean bool = false;
      if (paramString == null) {
        return false;
      }
      paramString = paramString.toLowerCase();
      if (this.exactRules.containsKey(paramString)) {
        return true;
      }
      // Suffix rules are checked first, then pattern rules
      if (!this.suffixRules.isEmpty())
      {
        for (int i = 0; i < this.suffixRules.size(); i++) {
          if (paramString.endsWith((String)this.suffixRules.get(i))) {
            return true;
          }
        }
      }
      for (int j = 0; j < this.patternRules.size(); j++)
      {
        Pattern localPattern = (Pattern)this.patternRules.get(j);
        // find() is unanchored, so a pattern matching any part of the domain counts.
        if (localPattern.matcher(paramString).find()) {
          return true;
        }
      }
      return bool;
    }
  }
}
