/*
 * Builds the browser's WUP network requests (login, verify, preferences, plugin check, splash, hot
 * words, IP and config lists, ID-center report and others), bundles most of them into
 * MultiWUPRequest batches for WupSender, and routes each reply by its numeric request type to
 * handlers that write settings, account data and registries. Startup runs sendVerify, then
 * handleVerifyResponse, then runAfterLogin, then sendForegroundTasks, while execute() sends a
 * separate background batch. Singleton state (wupState, startupMode, lastActionType,
 * preferencesPending and whether the wup factory has a GUID) decides what each batch holds and
 * blocks repeated foreground batches. Side paths throttle IP-list refreshes through a main-looper
 * handler, schedule token refreshes for accounts where isWXAccount() holds, and queue actions
 * until a remote service binds.
 */
package com.tencent.mtt.base.wup;

import MTT.BatchAssociationalReq;
import MTT.CheckPluginReq;
import MTT.HotListReq;
import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.LoginReq;
import MTT.LoginRsp;
import MTT.PluginInfoNew;
import MTT.PluginRspNew;
import MTT.PluginVersion;
import MTT.PreferencesKeyValue;
import MTT.PreferencesReqByCmdProxy;
import MTT.PreferencesRspByCmdProxy;
import MTT.ReportInformation;
import MTT.SearchItemReq;
import MTT.SearchItemRsp;
import MTT.SplashRsp;
import MTT.VerifyBindInfoReq;
import MTT.VerifyReq;
import MTT.VerifyRsp;
import MTT.VerifyRspExt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.ICommonService;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.stat.StatStore;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.TeaCipher;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.browser.StartupTask;
import com.tencent.mtt.browser.account.AccountLoginManager;
import com.tencent.mtt.browser.account.AccountResultListener;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.BrowserIpcService;
import com.tencent.mtt.browser.history.SyncWordItem;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.engine.PluginRecord;
import com.tencent.mtt.browser.plugin.engine.PluginRegistry;
import com.tencent.mtt.browser.push.tips.AppPushManager;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.X5ProxyService;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.sdk.SdkConfig;
import com.tencent.smtt.service.ISmttServiceCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Replies to every request built here come back through onWUPTaskSuccess and onWUPTaskFail, which
 * switch on the type byte each builder sets with setType. execute() is the StartupTask entry and
 * sends the background batch. load() is the Loadable entry and starts the verify chain.
 */
public class WupRequestManager implements QBPluginFactory.IBindPluginCallback, IWUPRequestCallBack,
        StartupTask, AccountResultListener, Loadable {
    /**
     * Odd starting value that nextRequestId advances by two, so every ID it hands out stays odd.
     */
    private static int seqNo = 1;
    private static String PREF_GPU = "GPU";
    private static String PREF_GUESS_YOUR_FAV = "GUESS_YOUR_FAV";
    private static String PREF_WAP_USE_QPROXY = "WAP_USE_QPROXY";
    private static String PREF_DIRECT_USE_ADBLOCK = "DIRECT_USE_ADBLOCK";
    private static String PREF_ENABLE_SDK = "ENABLE_SDK";
    private static String PREF_OPEN_WIFI_ENCRYPT = "OPEN_WIFI_ENCRYPT";
    private static String PREF_ANDROID_VIDEO_BARRAGE = "ANDROID_VIDEO_BARRAGE";
    private static String PREF_ANDROID_CONVERT_GET_TO_POST = "ANDROID_CONVERT_GET_TO_POST";
    private static String PREF_ANDROID_DYNAMIC_CANVAS_GPU = "ANDROID_DYNAMIC_CANVAS_GPU";
    private static String PREF_DOWLOAD_SIZE_THRESHOLD = "DOWLOAD_SIZE_THRESHOLD";
    private static String PREF_ANDROID_LOG ="ANDROID_LOG";
    private static String PREF_ANDROID_UPLOAD_FILE ="ANDROID_UPLOAD_FILE";
    private static String PREF_ANDROID_NOTIFICATION_SHOW ="ANDROID_NOTIFICATION_SHOW";
    private static String PREF_ANDROID_DESKTOP_BAIDU = "ANDROID_DESKTOP_BAIDU";
    private static String PREF_ANDROID_BAIDUAPP_DESKTOP_BAIDU = "ANDROID_BAIDUAPP_DESKTOP_BAIDU";
    private static String PREF_VIDEO_SAME_LAYER = "VIDEO_SAME_LAYER";
    private static String PREF_SDK_VIDEO_SAME_LAYER = "SDK_VIDEO_SAME_LAYER";
    private static String PREF_ADR_GRAY_CTRL = "ADR_GRAY_CTRL";
    private static String PREF_ENABLE_QUA2 = "ENABLE_QUA2";
    private static String PREF_ANDROID_OPEN_WIFI_CALL_QQSECURE = "ANDROID_OPEN_WIFI_CALL_QQSECURE";

    /**
     * Copied from FlagSettings in the constructor. When set, buildLoginReq takes its token from
     * LoginTokenCache, and isLoginOptional asks for a GUID request on every foreground batch.
     */
    private static boolean featureEnabled = false;

    private static WupRequestManager instance = null;
    private static Object LOCK = new Object();

    /**
     * User ID at the last successful login, rewritten in handleLoginResponse. refresh()
     * re-verifies only when the current channel user ID differs from it.
     */
    private String lastUserId = ChannelInfo.getUserId();
    private Context context;
    /**
     * Receives the outcome of preferences replies (type 10). It is overwritten by each
     * requestPreferencesWithCallback call, and it also gets the replies to preferences requests
     * sent by updateState and sendForegroundTasks.
     */
    private RequestListener2 responseCallback = null;
    /**
     * Holds the delayed IP-list sends (message what 1) queued by scheduleIpList and
     * scheduleIpListWithCallback.
     */
    private Handler handler = new DelayedSendHandler();
    /**
     * Set once in initPluginService and never cleared, so the account refresh and plugin binding
     * there run at most once per process.
     */
    private boolean pluginInitDone = false;
    private boolean loaded = false;
    /**
     * True from the moment a preferences request is built until a type-10 reply or failure
     * arrives. While it is set, non-forced builds return null.
     */
    private boolean preferencesPending = false;
    private boolean serviceBound = false;
    /**
     * Action type given to setActionType. Later foreground batches reuse it for the login request,
     * and onWUPTaskSuccess reads it to decide whether to enter state 3.
     */
    private byte lastActionType = 0;
    public boolean startupMode = false;
    QBPluginProxy pluginProxy = null;
    private TimerTask refreshTimerTask = null;
    private Timer refreshTimer = null;
    public boolean wxRefreshAllowed = false;
    /**
     * 0 means idle or reset by refresh(), 1 (STATE_ADDITIONAL) means a foreground batch was sent,
     * 2 means a request with type below 50 failed, and 3 (STATE_MAIN) means one succeeded.
     * sendForegroundTasks and onNetworkChanged send only in states 0 and 2.
     */
    private int wupState = 0;
    private boolean retryScheduled = false;
    /**
     * Seeded at construction, so a same-APN scheduleIpList call within 15 seconds of the
     * singleton's creation is dropped.
     */
    private int lastApnType = Apn.getApnTypeS();
    private long lastApnChangeTime = System.nanoTime();
    /**
     * Compared against System.nanoTime differences, which is why the millisecond count is
     * multiplied by 1,000,000.
     */
    private final long throttleIntervalNanos = 15000L * 1000000L; // 15 seconds

    ICommonService remoteService = null;

    /**
     * Created lazily by dispatchAction while no remote service is connected, and drained by
     * flushPendingActions on connect.
     */
    ArrayList<Byte> pendingActions = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // remoteService must be assigned before flushPendingActions runs. Otherwise each
            // replayed dispatchAction would see null and append to the list being iterated.
            remoteService = ICommonService.Stub.asInterface(iBinder);
            serviceBound = true;
            flushPendingActions();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing remoteService makes later dispatchAction calls queue again and request a
            // rebind.
            remoteService = null;
            serviceBound = false;
        }
    };

    private WupRequestManager() {
        this.context = BrowserEngine.getInstance().getContext();
        // The flag is re-added only in the browser's own process, as judged by isQQBrowserProcess,
        // and only when it was already present.
        featureEnabled = FlagSettings.hasFlag(2097152);

        if (ThreadUtils.isQQBrowserProcess(context)) {
        	if(featureEnabled) {
        	    FlagSettings.addFlag(2097152);
        	}
        }

        // Registers BrowserIpcService as the local service behind QBServiceProxy, and only in the
        // browser's own process.
        if (ThreadUtils.isQQBrowserProcess(context)) {
            QBServiceProxy.getInstance(context).setLoacalService(
                    new BrowserIpcService());
        }
    }

    private PreferencesReqByCmdProxy buildPreferencesProxy(boolean addFlag) {
        PreferencesReqByCmdProxy preferences = new PreferencesReqByCmdProxy();
        // force is 1 only for forced builds (check == true in buildPreferencesRequest), and 0
        // otherwise.
        preferences.force = addFlag ? 1 : 0;
        return preferences;
    }

    /**
     * Called for the verify request (type 51) on success and on failure, and directly by
     * sendVerify when no request is needed. runAfterLogin runs in every case, so a failed or
     * skipped verify still moves on to the foreground batch.
     */
    private void handleVerifyResponse(WUPRequestBase request, WUPResponseBase response) {
        if (response != null) {
            // Any non-null reply, even one without a "rsp" entry, clears the need-WIFI-login mark.
            X5ProxyService.getInstance().setNeedWIFILogin(false);

            VerifyRsp verifyRsp = (VerifyRsp) response.getResponseData("rsp");

            if (verifyRsp != null) {
                UserAgentUtils.getWupManager().setUin(verifyRsp.uin);
                UserAgentUtils.getWupManager().setSubUin(verifyRsp.subUin);
                UserAgentUtils.getWupManager().setVerifyKey(verifyRsp.key);
            }
        }

        runAfterLogin();
    }

    /**
     * Applies server-pushed switches. Each key is matched against the PREF_ names, most boolean
     * switches are on only when the value is exactly "1", and unknown keys are skipped. Settings
     * stay in batch mode for the whole loop and are committed once at the end.
     */
    private void applyPreferences(WUPResponseBase response) {
        if (response == null) {
            return;
        }

        PreferencesRspByCmdProxy preferencesRsp = (PreferencesRspByCmdProxy) response
                .get("rsp");
        if (preferencesRsp != null) {
            ArrayList<PreferencesKeyValue> preferenceKeyValues = preferencesRsp.keyValues;
            PublicSettings settings = BrowserEngine.getInstance().getSettings();
            settings.setBatchMode(true);
            for (PreferencesKeyValue pkv : preferenceKeyValues) {
                if (StringUtils.isStringEqual(pkv.key, PREF_GPU)) {
                    // Every GPU key received also reports stat event N230, whatever its value.
                    settings.setGpuEnabled((StringUtils.isStringEqual(pkv.value, "1")));
                    StatManager3.getInstance().reportEvent("N230");
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_WAP_USE_QPROXY)) {
                    settings.setWapUseQProxy((StringUtils.isStringEqual(pkv.value, "1")));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_DIRECT_USE_ADBLOCK)) {
                    settings.setDirectUseAdblock((StringUtils.isStringEqual(pkv.value, "1")));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_GUESS_YOUR_FAV)) {
                    settings.setGuessYourFavEnabled((StringUtils.isStringEqual(pkv.value, "1")));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ENABLE_SDK)) {
                    boolean open = (StringUtils.isStringEqual(pkv.value, "1"));
					SdkConfig.setEnabled(context,
                            open);
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_OPEN_WIFI_ENCRYPT)) {
                    settings.setOpenWifiEncrypt((StringUtils.isStringEqual(pkv.value, "1")));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_VIDEO_BARRAGE)) {
                    // A value that does not parse as an integer gives 0.
                    int count = StringUtils.parseInt(pkv.value, 0);
                    VideoPlayerManager.setBarrageCount(count);
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_CONVERT_GET_TO_POST)) {
                    // The raw string is passed through without a "1" test.
                    settings.setConvertGetToPost(pkv.value);
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_DYNAMIC_CANVAS_GPU)) {
                    settings.setDynamicCanvasGpu((StringUtils.isStringEqual(pkv.value, "1")));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_DOWLOAD_SIZE_THRESHOLD)) {
                    // A value that does not parse as a float gives -1.
                    settings.setDownloadSizeThreshold(StringUtils.parseFloat(pkv.value, -1f));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_DESKTOP_BAIDU)) {
                    settings.setDesktopBaiduEnabled(StringUtils.isStringEqual(pkv.value, "1"));
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_BAIDUAPP_DESKTOP_BAIDU)) {
                    if (StringUtils.isStringEqual(pkv.value, "0")
                            && !"73387".equals(WupConfig.getChannelId())
                            && !BrowserEngine.getInstance().getSettings()
                                    .isBaiduDesktopShown()
                            && PackageUtils
                            .getPackageInfoOrNull("com.baidu.searchbox",
													BrowserEngine.getInstance()
															.getContext()) != null) {
                    	Runnable task = new Runnable(){
							@Override
							public void run() {

							}
                    	};
						BrowserEngine.getInstance().getMainHandler().post(task);
                    }
                } else if (StringUtils.isStringEqual(pkv.key,
                        PREF_ANDROID_LOG)) {
                    // Expected format is flag##timeout. For example "1##3600" splits into ["1",
                    // "3600"], so log upload turns on and scheduleTimeout("3600") runs. "0##3600"
                    // turns logging off without a timeout, and any value without exactly one "##"
                    // is ignored.
                    String detail = pkv.value;
                    String[] parts = detail.split("##");
                    if(parts.length == 2) {
                        boolean value = StringUtils.isStringEqual(parts[0], "1");
                        settings.setLogUploadEnabled(value);
                        EngineConfig.getInstance().setLogEnabled(value);
                        if(value)
                            BrowserEngine.getInstance().scheduleTimeout(parts[1]);
                    }
                } else if(StringUtils.isStringEqual(pkv.key, PREF_ANDROID_UPLOAD_FILE)) {
                    // The whole value goes to sendDebugTagMessage unparsed.
                    BrowserEngine.getInstance().sendDebugTagMessage(pkv.value);
                } else if (StringUtils.isStringEqual(pkv.key, PREF_VIDEO_SAME_LAYER)) {
                    boolean open = StringUtils.isStringEqual(pkv.value, "1");
                    settings.setVideoSameLayer(open);
                } else if (StringUtils.isStringEqual(pkv.key, PREF_SDK_VIDEO_SAME_LAYER)) {
                    boolean open = StringUtils.isStringEqual(pkv.value, "1");
                    settings.setSdkVideoSameLayer(open);
                } else if (pkv.key.startsWith(PREF_ADR_GRAY_CTRL)) {
                    applyRegionConfig(pkv.value);
                } else if (StringUtils.isStringEqual(pkv.key, PREF_ENABLE_QUA2)) {
                    // Unlike the other switches, this comparison ignores case.
                    settings.setQua2Enabled("1".equalsIgnoreCase(pkv.value));
                } else if (StringUtils.isStringEqual(pkv.key, "ANDROID_ENABLE_REPORT_DIRECT_URL")) {
                    settings.setReportDirectUrl(StringUtils.isStringEqual(pkv.value, "1"));
                }
            }
            // Batch mode is closed before commit so that commit writes the accumulated changes,
            // and the changed mark is then cleared so the update is not treated as pending.
            settings.setBatchMode(false);
            settings.commit();
            settings.setPreferencesChanged(false);
        }
    }

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    /**
     * Compares year, month and day of month in Date's local-time fields. Any exception, such as a
     * null argument, yields false, which callers treat as a new day.
     */
    private boolean isSameDay(Date a, Date b) {
        try {
            if (a.getYear() == b.getYear() && a.getMonth() == b.getMonth()
                    && a.getDate() == b.getDate()) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Lazily creates the singleton, with a second null check inside the LOCK block so that two
     * threads racing past the first check build only one instance.
     */
    public static WupRequestManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WupRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Handles the login reply (type 1). Storing the current user ID as the login ID makes
     * updateState skip until the ID changes, and updating lastUserId makes refresh() do nothing
     * until then. Both happen even if the reply has no "stLRsp" entry.
     */
    private void handleLoginResponse(WUPResponseBase response) {
        if (response != null) {
            X5ProxyService.getInstance().setNeedWIFILogin(false);

            BrowserEngine.getInstance().getSettings()
                    .setLoginId(ChannelInfo.getUserId());

            EngineConfig.getLogger().log("[login-succeed]");

            StatStore.getInstance().setLoginSucceeded(true);

            lastUserId = ChannelInfo.getUserId();

            LoginRsp loginRsp = (LoginRsp) response.get("stLRsp");

            if (loginRsp != null) {

                // loginData is decoded as UTF-8 only when it is non-empty. A decoding exception
                // leaves the previous login data in place.
                if (loginRsp.loginData != null && loginRsp.loginData.length > 0) {
                    try {
                        UserAgentUtils.getWupManager().setLoginData(
                                new String(loginRsp.loginData, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {

                    }
                }

                VerifyRspExt ext = loginRsp.verifyExt;
                if (ext != null) {
                    UserAgentUtils.getWupManager().setUin(ext.uin);
                    UserAgentUtils.getWupManager().setSubUin(ext.subUin);

                    // uin and subUin are always copied from the extension, but the verify key is
                    // replaced only when the reply carries one.
                    if (ext.key != null) {
                        try {
                            UserAgentUtils.getWupManager().setVerifyKey(
                                    new String(ext.key, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {

                        }
                    }

                }

                // Copies the factory's GUID into the shared user base so later requests that embed
                // it carry the current value.
                BrowserEngine.getInstance().getUserBase().guid = BrowserEngine
                        .getInstance().getWupFactory().getGuid();
                UserAgentUtils.getWupManager().setLoginResult(loginRsp.loginResult);
            }
        }
    }

    /**
     * 处理新需求（仅用于做灰度）
     */
    private void applyRegionConfig(final String config) {
        if (!retryScheduled
                && !BrowserEngine.getInstance().getWupFactory().hasGuid()) {
            RoutineDaemon2.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyRegionConfig(config);
                    retryScheduled = true;
                }
            }, 2000);
        }

        if (BrowserEngine.getInstance().getWupFactory().hasGuid()
                && !TextUtils.isEmpty(config)) {
            // 灰度配置格式: KEY1=0_7,v1;8_f,v2|KEY2=...
            String[] configs = config.split("\\|");
            if (configs != null && configs.length > 0) {
                for (int index = 0; index < configs.length; index++) {
                    String currConfig = configs[index];
                    if (!TextUtils.isEmpty(currConfig)) {
                        String[] configItems = currConfig.split("=");
                        if (configItems != null && configItems.length == 2) {
                            String key = configItems[0];
                            String[] values = configItems[1].split(";");

                            if (values != null && values.length > 0) {
                                String finalValue = "";
                                // Each range is tested in order and a later match overwrites an
                                // earlier one. With digit 10, range 0_7 (0..7) misses and 8_f
                                // (8..15) matches, so finalValue is "v2".
                                for (int k = 0; k < values.length; ++k) {
                                    String currValue = values[k];
                                    if (!TextUtils.isEmpty(currValue)) {
                                        // 值格式: 0_7,v1 表示GUID首位在0-7区间时取v1
                                        String[] tmpValues = currValue
                                                .split(",");
                                        if (tmpValues != null
                                                && tmpValues.length == 2) {
                                            String[] zoneNumbers = tmpValues[0]
                                                    .split("_");
                                            if (zoneNumbers != null
                                                    && zoneNumbers.length == 2) {
                                                // indexOf maps a lowercase hex digit to 0–15, and
                                                // any token not found in the string gives -1.
                                                int startZoneIndex = "0123456789abcdef"
                                                        .indexOf(zoneNumbers[0]);
                                                int endZoneIndex = "0123456789abcdef"
                                                        .indexOf(zoneNumbers[1]);
                                                int currentGuidFlag = "0123456789abcdef"
                                                        .indexOf(BrowserEngine
                                                                .getInstance()
                                                                .getWupFactory()
                                                                .getGuid()
                                                                .subSequence(0, 1)
                                                                .toString());

                                                if (startZoneIndex <= currentGuidFlag
                                                        && currentGuidFlag <= endZoneIndex) {
                                                    finalValue = tmpValues[1];
                                                }
                                            }
                                        }
                                    }
                                }

                                // Nothing is stored for a key when no range matched, because
                                // finalValue is still empty.
                                if (!TextUtils.isEmpty(key)
                                        && !TextUtils.isEmpty(finalValue)) {
                                    BrowserEngine.getInstance().getSettings()
                                            .setGrayConfig(key, finalValue);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the locally stored hot-word version for this list type so the server can compare it
     * with the current list.
     */
    private HotListReq buildHotListReq(int listType) {
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        HotListReq req = new HotListReq();
        req.version = settings.getHotwordVersion(listType);
        req.type = listType;
        req.userAgent = UserAgentUtils.getDefaultUserAgent();
        return req;
    }

    /**
     * Handles the plugin check reply (type 4). Only entries whose MIME type is one of the three
     * asked for in buildCheckPluginReq are recorded, each keyed by MIME type so a newer record
     * replaces the older one. All other entries are ignored.
     */
    private void handlePluginResponse(WUPResponseBase response) {
        if (response != null) {
            PluginRspNew pluginRsp = (PluginRspNew) response.get("rsp");
            if (pluginRsp != null) {
                ArrayList<PluginInfoNew> pluginInfos = pluginRsp.plugins;
                if (pluginInfos != null) {
                    for (PluginInfoNew p : pluginInfos) {
                        if (p != null) {
                            if (p.mimeType.equals("application/x-shockwave-flash")
                                    || p.mimeType.equals("application/x-shockwave-flash-video")
                                    || p.mimeType.equals("application/x-shockwave-flash-npapi")) {
                                PluginRecord record = new PluginRecord();
                                record.mimeType = p.mimeType;
                                record.url = p.url;
                                record.version = p.version;
                                record.md5 = p.md5;
                                PluginRegistry.getInstance().putRecord(p.mimeType,
                                        record);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the login body. It carries the GUID both in plain form and as a TEA-encrypted padded
     * copy, along with device IDs, the stored uin, the action type, an optional checksum of a file
     * range named by the verify key, and a login token.
     */
    private LoginReq buildLoginReq(byte type) {
        LoginReq req = new LoginReq();
        byte[] guid = BrowserEngine.getInstance().getWupFactory().getGuidBytes();
        int len = guid.length;
        req.userBase = BrowserEngine.getInstance().getUserBase();
        req.guid = guid;
        // The padded buffer is twice the GUID length. With a 16-byte GUID it has 32 bytes: GUID
        // bytes at even indexes and random bytes at odd ones.
        byte[] paddedGuid = new byte[len * 2];

        // every guid byte is followed by a random filler byte
        for (int i = 0; i < len; i++) {
            paddedGuid[i * 2] = guid[i];
            // Math.random()*256+128 lies in [128, 384), and the byte cast wraps it. For example,
            // 0.5 gives 256, which becomes byte 0.
            paddedGuid[i * 2 + 1] = (byte) (int) (Math.random() * 256.0 + 128.0);
        }

        TeaCipher teaCipher = new TeaCipher();
        byte[] encryptedGuid = teaCipher.encrypt(paddedGuid,
                CryptoUtils.LOGIN_KEY);
        req.encryptedGuid = encryptedGuid;

        req.imei = DeviceUtils2.getImei();
        req.imsi = DeviceUtils2.getImsi();
        req.flag = 1;
        req.uin = UserAgentUtils.getWupManager().getUin();
        req.extra = "";
        req.actionType = type;

        // Runs only when a verify key is stored. The key is read as a comma-separated path, start
        // offset and end offset.
        if (!TextUtils.isEmpty(UserAgentUtils.getWupManager().getVerifyKey())) {
            InputStream is = null;
            try {
                // format: file,start,end
                String verifyKey = UserAgentUtils.getWupManager().getVerifyKey();
                String[] apkList = verifyKey.split(",");
                String apkName = apkList[0];
                int st = Integer.parseInt(apkList[1]);
                int end = Integer.parseInt(apkList[2]);
                is = BrowserFileHelper
                        .openInputStream(apkName);
                is.skip(st);

                // The range is inclusive. For example "a.apk,100,199" skips 100 bytes and reads
                // 100 bytes, whose MD5 becomes the hex apkMd5. Any exception, such as a missing
                // part, a bad number or an unreadable file, leaves apkMd5 unset, and the stream is
                // still closed in finally.
                int rangeLength = end - st + 1;
                byte[] buffer = FileUtils.read(is, rangeLength);

                String md5 = ByteUtils.byteToHexString(Md5Utils.getMD5(buffer));
                req.apkMd5 = md5;

            } catch (Exception e) {

            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
            }

        }

        try {

            // With the feature flag set, each cached token is sent once. It is copied into
            // settings, and the cache is then set to "INVALIDATE", which later builds treat as an
            // empty token until a new one is cached.
            if (isFeatureEnabled()) {
                String cachedToken = LoginTokenCache.getInstance().getToken();
                if ("INVALIDATE".equalsIgnoreCase(cachedToken)) {
                    cachedToken = "";
                }

                req.token = cachedToken;
                BrowserEngine.getInstance().getSettings().setLoginToken(req.token);

                LoginTokenCache.getInstance().setToken("INVALIDATE");

            } else {
                // Without the flag, the token last saved in settings is reused on every login.
                req.token = BrowserEngine.getInstance().getSettings().getLoginToken();
            }
        } catch (Exception e) {
        }

        return req;
    }

    /**
     * Handles the splash reply (type 5). The splash manager is called whenever a reply exists,
     * even if its "rsp" entry is null.
     */
    private void handleSplashResponse(WUPResponseBase response) {
        if (response != null) {
            SplashRsp splashRsp = (SplashRsp) response.get("rsp");
            BrowserEngine.getInstance().getSplashManager()
                    .onSplashReqCompleted(splashRsp);
        }
    }

    /**
     * Type 1 routes the reply to handleLoginResponse. Type 1 is below 50, so its outcome also
     * moves wupState.
     */
    private WUPRequest buildLoginRequest(byte type) {
        WUPRequest wr = new WUPRequest("login", "login");
        wr.put("stLReq", buildLoginReq(type));
        wr.setRequestCallBack(this);
        wr.setType((byte) 1);
        return wr;
    }

    /**
     * Pre-increments by two. Starting from 1, successive calls return 3, 5, 7 and so on.
     */
    public static int nextRequestId() {
        return seqNo += 2;
    }

    /**
     * Builds the associational-words body at most once per calendar day. It returns null when the
     * stored last direct-search time falls on today, or when there are no sync words, and then
     * buildAssociationalRequest returns null and sendForegroundTasks leaves it out.
     */
    private BatchAssociationalReq buildAssociationalReq() {
        long lastDate = BrowserEngine.getInstance().getPreferences()
                .getSearchLastDirectTime();
        Date today = new Date(System.currentTimeMillis());

        if (!isSameDay(new Date(lastDate), today)) {
            List<SyncWordItem> wordList = BrowserEngine.getInstance().getBookmarkHelper()
                    .getSyncWords();

            if (wordList != null && wordList.size() > 0) {
                BatchAssociationalReq req = new BatchAssociationalReq();
                ArrayList<String> words = new ArrayList<String>();

                for (SyncWordItem w : wordList) {
                    // Null items and items with empty words are dropped, so the list can be empty
                    // even when wordList was not.
                    if (w != null && !TextUtils.isEmpty(w.getWord())) {
                        words.add(w.getWord());
                    }
                }

                req.words = words;
                req.userAgent = UserAgentUtils.getDefaultUserAgent();
                req.maxWordCount = 100;
                req.guid = BrowserEngine.getInstance().getWupFactory().getGuid();
                req.maxResultCount = 100;
                req.startIndex = 0;

                return req;
            }
        }
        return null;
    }

    /**
     * Reports the locally registered version of each of three plugin MIME types.
     * handlePluginResponse stores the reply records under the same three keys.
     */
    private Object buildCheckPluginReq() {
        ArrayList<PluginVersion> versionList = new ArrayList<PluginVersion>();

        PluginVersion p1 = new PluginVersion();
        p1.mimeType = "application/x-shockwave-flash";
        p1.version = PluginRegistry.getInstance().getVersion(
                "application/x-shockwave-flash");
        versionList.add(p1);

        PluginVersion p2 = new PluginVersion();
        p2.mimeType = "application/x-shockwave-flash-video";
        p2.version = PluginRegistry.getInstance().getVersion(
                "application/x-shockwave-flash-video");
        versionList.add(p2);

        PluginVersion p3 = new PluginVersion();
        p3.mimeType = "application/x-shockwave-flash-npapi";
        p3.version = PluginRegistry.getInstance().getVersion(
                "application/x-shockwave-flash-npapi");
        versionList.add(p3);

        CheckPluginReq req = new CheckPluginReq();
        req.userBase = BrowserEngine.getInstance().getUserBase();
        req.versions = versionList;

        return req;
    }

    /**
     * Type 72 replies with a SearchItemRsp are passed to the search engine manager. The stored
     * search-item version lets the server compare it with its own.
     */
    private WUPRequest buildSearchConfigRequest() {
        WUPRequest wr = new WUPRequest("hotword", "getSearchConfig");

        wr.put("req", buildSearchItemReq());
        wr.setRequestCallBack(this);
        wr.setType((byte) 72);
        return wr;
    }

    private SearchItemReq buildSearchItemReq() {
        SearchItemReq req = new SearchItemReq();
        req.version = BrowserEngine.getInstance().getPreferences()
                .getSearchItemVersion();
        return req;
    }

    private WUPRequest buildCheckPluginRequest() {
        WUPRequest wr = new WUPRequest("config", "checkPlugin");
        wr.put("req", buildCheckPluginReq());
        wr.setRequestCallBack(this);
        wr.setType((byte) 4);
        return wr;
    }

    private WUPRequest buildSplashRequest() {
        WUPRequest wr = new WUPRequest("splash", "getSplash");
        wr.put("req", BrowserEngine.getInstance().getSplashManager()
                .getSplashReq());
        wr.setRequestCallBack(this);
        wr.setType((byte) 5);
        return wr;
    }

    /**
     * Returns null when no GUID exists yet. Otherwise it sends the account mid as both mid and
     * bindId, with "default_user" (compared without case) replaced by an empty string.
     */
    private WUPRequest buildVerifyBindRequest() {
        WUPRequest wr = null;
        if (BrowserEngine.getInstance().getWupFactory().hasGuid()) {
            AccountManager2 manager = BrowserEngine.getInstance()
                    .getAccountManager();

            String mid = manager.getMid();
            if ("default_user".equalsIgnoreCase(mid)) {
                mid = "";
            }

            VerifyBindInfoReq req = new VerifyBindInfoReq();
            req.userBase = BrowserEngine.getInstance().getCommUserBase();
            req.type = 1;
            req.mid = mid;
            req.bindId = mid;
            req.deviceId = DeviceUtils2.getDeviceId();

            wr = new WUPRequest("bindrelation", "verifyBindInfo");
            wr.put("stReq", req);
            wr.setRequestCallBack(this);
            wr.setType((byte) 9);
        }
        return wr;
    }

    private WUPRequest buildAssociationalRequest() {
        BatchAssociationalReq req = buildAssociationalReq();
        if (req == null) {
            return null;
        }
        WUPRequest wr = new WUPRequest("hotword",
                "batchGetAssociationalWords");
        wr.put("req", req);
        wr.setRequestCallBack(this);
        wr.setType((byte) 12);
        return wr;
    }

    /**
     * True when no GUID exists yet or the feature flag is set. In either case sendForegroundTasks
     * adds a GUID request to the batch.
     */
    private boolean isLoginOptional() {
        return !BrowserEngine.getInstance().getWupFactory().hasGuid()
                || isFeatureEnabled();
    }

    private void refreshAccountState() {
        AccountManager2 manager = BrowserEngine.getInstance()
                .getAccountManager();
        manager.refreshAccount();
    }

    /**
     * Returns null when no account is logged in. For accounts where isQQAccount() holds it reports
     * id qq with type 1 and token sid under key 1, and for others openid with type 2 and
     * access_token under key 2. A type-73 reply with return code 0 records the user ID so the
     * report is not sent again.
     */
    private WUPRequest buildIdCenterReportRequest() {
        AccountManager2 manager = BrowserEngine.getInstance().getAccountManager();
        if (!manager.isLogined2())
            return null;
        AccountInfo info = manager.getCurrentAccount();
        WUPRequest wupRequest = new WUPRequest("idcenter4client", "report", this);
        ReportInformation req = new ReportInformation();
        IDCenterIdStruct struct = new IDCenterIdStruct();
        HashMap<Integer, IDCenterTokenStruct> tokenMap = new HashMap<Integer, IDCenterTokenStruct>();
        if (info.isQQAccount()) {
            struct.id = info.qq;
            struct.type = 1;
            IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
            tokenStruct.token = info.sid;
            tokenMap.put(1, tokenStruct);
        } else {
            struct.id = info.openid;
            struct.type = 2;
            IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
            tokenStruct.token = info.access_token;
            tokenMap.put(2, tokenStruct);
        }
        req.idStruct = struct;
        req.tokens = tokenMap;
        wupRequest.setType((byte) 73);
        wupRequest.put("stRI", req);
        return wupRequest;
    }

    /** The domain whitelist request, bound to bindObject. */
    public WUPRequest buildConfigRequest(Object bindObject) {
        return BrowserEngine.getInstance().getDomainWhiteListCallBack().createDomainRequest(bindObject);
    }

    /** The routine update check, whose reply the update manager handles as a background check. */
    public WUPRequest buildUpdateRequest(Object bindObject) {
        WUPRequest request = BrowserEngine.getInstance().getUpdateManager().buildRequest(1, (byte) 1);
        request.setBindObject(bindObject);
        return request;
    }

    public WUPRequest buildHotWordListRequest(int category) {
        WUPRequest wr = new WUPRequest("hotword", "getHotWordList");
        wr.put("req", buildHotListReq(category));
        wr.setRequestCallBack(this);
        wr.setType((byte) 11);
        // The list type is also the bind object, so the hot-word manager can tell the two lists (9
        // and 11) apart when replies arrive.
        wr.setBindObject(category);
        return wr;
    }

    /**
     * With check false, it returns null while an earlier preferences request is still pending.
     * With check true, it always builds and marks the request as forced. In both cases
     * preferencesPending stays true until a type-10 success or failure clears it.
     */
    public WUPRequest buildPreferencesRequest(Object bindObject, boolean check) {
        if (check || !preferencesPending) {
            preferencesPending = true;
            WUPRequest wr = new WUPRequest("CMD_DOWN_PREFERENCES",
                    "getPreferencesByCmdProxyV2");
            wr.setBindObject(bindObject);
            wr.setType((byte) 10);
            wr.setRequestCallBack(this);
            wr.put("req", buildPreferencesProxy(check));
            return wr;
        }
        return null;
    }

    /**
     * Records the action type for later login requests. Every value except 0x19 is also reported
     * to the stat and beacon managers.
     */
    public void setActionType(byte actionType) {
        lastActionType = actionType;

        if (actionType != 0x19) {
            StatManager3.getInstance().reportId((int) actionType);
            BeaconManager.getInstance().setLoginType(actionType);
        }
    }

    /**
     * Builds and sends the IP-list request on a new thread. The catch blocks cover failures in
     * creating or starting that thread, such as OutOfMemoryError, and not failures inside run().
     */
    public void sendIpList(int apnType, final boolean onlyProxy) {
        EngineConfig.getLogger().log(
                "[send-ip-list][apn=" + Apn.getApnName(apnType) + "][only-proxy="
                        + onlyProxy + "]");
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WUPRequest wupRequest = UserAgentUtils.getWupManager().buildIpListRequest(
                            onlyProxy);
                    WupSender.send(wupRequest);
                }
            }).start();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Same as sendIpList, but the request carries the service callback. Thread creation is not
     * guarded here, so its failures propagate to the caller.
     */
    public void sendIpListWithCallback(int apnType, final boolean onlyProxy, final ISmttServiceCallBack callbdack) {
        EngineConfig.getLogger().log(
                "[send-ip-list][apn=" + Apn.getApnName(apnType) + "][only-proxy="
                        + onlyProxy + "]");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WUPRequest wupRequest = UserAgentUtils.getWupManager().buildIpListRequest(
                            onlyProxy);
                    wupRequest.setServiceCallBack(callbdack);
                    WupSender.send(wupRequest);
                }
            }).start();
    }

    /**
     * Throttles IP-list refreshes: a call proceeds only when the APN type differs from the last
     * accepted one or at least 15 s have passed. For example, a same-APN call 10 s after an
     * accepted one returns at once. Accepted calls update both fields.
     */
    public void scheduleIpList(int apnType, boolean directSend, boolean onlyProxy) {
    	long currNanos = System.nanoTime();
        if(apnType != lastApnType ||  (currNanos - lastApnChangeTime) >= throttleIntervalNanos) {
           lastApnType = apnType;
           lastApnChangeTime = currNanos;
        }
        else {
           return;
        }
        // A direct send cancels any queued delayed send, so one refresh does not cause a second
        // one 5 minutes later.
        if (directSend) {
            handler.removeMessages(1);
            sendIpList(apnType, onlyProxy);
        } else {
            // Only one delayed send is queued at a time. A later non-direct call keeps the first
            // queued message and its arguments.
            if (!handler.hasMessages(1)) {
                handler.sendMessageDelayed(
                        Message.obtain(handler, 1, apnType, onlyProxy ? 1 : 0),
                        5 * 60 * 1000);
            }
        }
    }

    /**
     * Same throttle and queueing as scheduleIpList. It shares lastApnType and lastApnChangeTime
     * with it, so a call to either one can make the other drop its next call.
     */
    public void scheduleIpListWithCallback(int apnType, boolean directSend, boolean onlyProxy, ISmttServiceCallBack callback) {
        long currNanos = System.nanoTime();
        if(apnType != lastApnType ||  (currNanos - lastApnChangeTime) >= throttleIntervalNanos) {
            lastApnType = apnType;
            lastApnChangeTime = currNanos;
        }
        else {
            return;
        }
        if (directSend) {
            handler.removeMessages(1);
            sendIpListWithCallback(apnType, onlyProxy, callback);
        } else {
            if (!handler.hasMessages(1)) {
                handler.sendMessageDelayed(
                        Message.obtain(handler, 1, apnType, onlyProxy ? 1 : 0, callback),
                        5 * 60 * 1000);
            }
        }
    }

    /**
     * Replaces any pending refresh with one that fires after delayed ms. A fresh TimerTask is
     * needed because java.util.Timer refuses a task that was already scheduled or cancelled, while
     * the Timer itself is reused.
     */
    public void scheduleWxRefresh(long delayed) {
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimerTask == null) {
            refreshTimerTask = new TimerTask() {
                public void run() {
                    // Runs on the Timer thread. The refresh happens only if the engine status is 0
                    // and the current account is still logged in and isWXAccount() holds, when it
                    // calls refreshAccountToken with type 2.
                    if (BrowserEngine.getInstance().getCurrentStatus() == 0) {
                        AccountManager2 manager = BrowserEngine.getInstance()
                                .getAccountManager();
                        if (manager.isLogined2() && manager
                                .getCurrentAccount().isWXAccount()) {
                            refreshAccountToken(2);
                        }
                    }
                }
            };
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(refreshTimerTask, delayed);
    }

    /**
     * Receives results of refreshToken calls made with this as listener. Code 2 logs out and
     * prompts login, and any other code reschedules the default two-hour refresh for accounts
     * where isWXAccount() holds.
     */
    @Override
    public void onAccountResult(AccountInfo account, byte resultCode) {
        switch (resultCode) {
            case 2:
                BrowserEngine.getInstance().logoutAndPromptLogin(true);
                break;
            default:
                if (account.isWXAccount()) {
                    scheduleDefaultRefresh();
                }
                break;
        }
    }

    /**
     * Does nothing while already bound. The service is started before binding because bindService
     * with flags 0 does not create it. Any exception leaves serviceBound unchanged.
     */
    public void bindLoginService(String action) {
        if (!serviceBound) {
            Context context = BrowserEngine.getInstance().getContext();

            Intent serviceIntent = new Intent(context, BrowserService.class);
            serviceIntent.setAction(action);
            try {
                context.startService(serviceIntent);
                serviceBound = context.bindService(serviceIntent,
                        serviceConnection, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs the failure and queues a retry through scheduleIpList with directSend false, so the
     * retry is subject to the 15-second throttle and the 5-minute delay.
     */
    public void onIpListFailed(boolean onlyProxy, String reason) {
        StringBuilder builder = new StringBuilder();

        builder.append("[ip-list-failed]");
        builder.append("[only-qproxy=");
        builder.append(onlyProxy);
        builder.append("]");
        builder.append("[reason=");
        builder.append(reason);
        builder.append("]");

        EngineConfig.getLogger().log(builder.toString());
        scheduleIpList(Apn.getApnTypeS(), false, onlyProxy);
    }

    /**
     * Returns false without sending when a preferences request is already pending. Otherwise the
     * listener replaces responseCallback before the send.
     */
    public boolean requestPreferencesWithCallback(RequestListener2 cb, Object bindObject) {
        WUPRequest wr = buildPreferencesRequest(bindObject, false);
        if (wr != null) {
            responseCallback = cb;
            WupSender.send(wr);
            return true;
        }
        return false;
    }

    /**
     * No binder backs this object.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Sends the action to the remote service, or, before one connects, requests a bind and queues
     * the action. onServiceConnected replays the queue through this same method. Exceptions from
     * the remote call are dropped.
     */
    public void dispatchAction(byte actionType) {
        if (remoteService == null) {
            bindLoginService("com.android.browserirob.ACTION_LOGIN");
            if (pendingActions == null) {
                pendingActions = new ArrayList<Byte>();
            }
            pendingActions.add(actionType);
        } else {
            try {
                remoteService.setState(actionType);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing unless an account is logged in and the network is available. An account where
     * isWXAccount() holds and whose refresh token is no longer valid is logged out with a login
     * prompt whatever the type. Otherwise type selects the case: 0 from initPluginService, 2 from
     * the timer, and 3 only when wxRefreshAllowed is set.
     */
    public void refreshAccountToken(final int type) {
        final AccountManager2 manager = BrowserEngine.getInstance().getAccountManager();

        if (manager.isLogined2() && WifiLoginHelper.isNetworkAvailable()) {
            AccountInfo accountInfo = manager.getCurrentAccount();
            AccountLoginManager loginManager = AccountLoginManager.getInstance();

            if (accountInfo.isWXAccount()
                    && !accountInfo.isRefreshTokenValidate()) {
                // 需要重新登录
                BrowserEngine.getInstance().logoutAndPromptLogin(true);
            } else {
                switch (type) {
                    case 0: {
                        if (accountInfo.isQQAccount()) {
                            loginManager.refreshToken(accountInfo, this, type);
                        } else if (accountInfo.isWXAccount()) {
                            // An access token that is still valid is not refreshed now. A timer is
                            // set for its remaining validity gap, and it later calls this method
                            // with type 2.
                            if (!accountInfo.isAccessTokenValidate()) {
                                loginManager.refreshToken(accountInfo, this,
                                        type);
                            } else {
                                scheduleWxRefresh(accountInfo.getATokenValidateTimeGap());
                            }
                        }
                    }
                    break;

                    case 2: {
                        if (accountInfo.isWXAccount()) {
                            loginManager.refreshToken(accountInfo, this, type);
                        }
                    }
                    break;

                    case 3: {
                        if (wxRefreshAllowed && accountInfo.isWXAccount()
                                && !accountInfo.isAccessTokenValidate()) {
                            loginManager.refreshToken(accountInfo, this, type);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Marks startup mode before verifying, so the foreground batch built at the end of the verify
     * chain holds only the startup requests. Throwables from sendVerify are dropped.
     */
    public void enterStartupMode() {
        startupMode = true;
        try {
            sendVerify();
        } catch (Throwable throwable) {

        }
    }

    /**
     * Acts only when the channel user ID is empty or differs (ignoring case) from the stored login
     * ID, then sends one batch with a login request of this type and a forced preferences request.
     */
    public void updateState(byte type) {
        String uid = ChannelInfo.getUserId();
        String lastUid = BrowserEngine.getInstance().getSettings()
                .getLoginId();
        if (TextUtils.isEmpty(uid) || !uid.equalsIgnoreCase(lastUid)) {
            MultiWUPRequest wupMultiRequest = new MultiWUPRequest();
            WUPRequest wr = buildLoginRequest(type);
            setActionType(type);
            wupMultiRequest.addRequest(wr);

            WUPRequest pref = buildPreferencesRequest(null,
                    true);
            wupMultiRequest.addRequest(pref);

            // For action types 31 and 30 with a GUID, pending stat requests ride in the same
            // batch, and each one added is counted with a stat_do_upload event.
            if (type == 31 || type == 30) {
                if (BrowserEngine.getInstance().getWupFactory().hasGuid()) {
                    ArrayList<WUPRequest> requests = StatManager3
                            .getInstance().getPendingWupRequests(true, true);
                    if (requests != null) {
                        for (WUPRequest wupRequest : requests) {
                            if (wupRequest != null) {
                                wupMultiRequest.addRequest(wupRequest);
                                StatManager3
                                        .getInstance()
                                        .reportBehaviorDefault(
                                                "stat_do_upload");
                            }
                        }
                    }
                }
            }
            WupSender.send(wupMultiRequest);
        }
    }

    /**
     * Starts the startup chain. With no WupConfig, or with a verify key and non-zero uin already
     * stored, it goes straight to handleVerifyResponse. Otherwise it clears uin, subUin and key,
     * then sends a type-51 verify request whose reply reaches handleVerifyResponse on success or
     * failure.
     */
    void sendVerify() {
        WupConfig wupManager = UserAgentUtils.getWupManager();

        if (wupManager == null) {
            handleVerifyResponse(null, null);
            return;
        }

        if (wupManager.getVerifyKey() == null
                || wupManager.getVerifyKey().length() <= 0
                || wupManager.getUin() == 0) {
        	wupManager.setUin(0);
            wupManager.setSubUin(0);
            wupManager.setVerifyKey((String) null);
            // placeholder key
            byte[] ivx = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

            WUPRequest req = null;

            JceOutputStream jos = new JceOutputStream();

            // The VerifyReq is serialized with JCE and encrypted through CryptoUtils.encrypt in
            // mode 1. The resulting bytes are sent as the "v" request parameter rather than as a
            // named request object.
            new VerifyReq(BrowserEngine.getInstance()
                    .getUserBase()).writeTo(jos);

            byte[] wupKey = CryptoUtils.encrypt(ivx, jos.toByteArray(), 1);
            req = new WUPRequest("v", "verify");
            req.setRequestCallBack(this);
            req.putRequestParam("v", wupKey);
            req.setNeedStatFlow(true);
            req.setRequestName("B4");
            req.setType((byte) 51);
            WupSender.send(req);
        } else {
            handleVerifyResponse(null, null);
        }
    }

    /**
     * Runs only when the channel user ID is non-null and differs from lastUserId. The work happens
     * on a new thread named checkWUPState.
     */
    public void refresh() {
        String uid = ChannelInfo.getUserId();
        if (uid != null && !uid.equals(lastUserId)) {
            new Thread("checkWUPState") {
                public void run() {
                    if (startupMode) {
                        enterStartupMode();
                    } else {
                        // Resetting wupState to 0 lets the foreground batch reached through
                        // sendVerify go out again, because sendForegroundTasks returns early in
                        // states 1 and 3.
                        wupState = 0;
                        sendVerify();
                        StatManager3.getInstance().resetStatState();
                        StatManager3.getInstance().uploadStat(false, true);
                        BeaconManager.getInstance().flushPendingActions();
                        StatManager2.getInstance().flushAsync();
                    }
                }
            }.start();
        }
    }

    /**
     * Builds and sends the background batch started by execute(). It holds stat requests (only
     * with a GUID), the stat, usage and active requests once when upload state is 2, a push
     * report, the IP and config lists if not ready, and the ID-center report when the current user
     * was not yet reported.
     */
    public void sendBackgroundTasks() {
        MultiWUPRequest wupMultiRequest = new MultiWUPRequest();

        if (BrowserEngine.getInstance().getWupFactory().hasGuid()) {
            ArrayList<WUPRequest> requests = StatManager3.getInstance()
                    .getWupRequests(false);

            if (requests != null) {
                for (WUPRequest wupRequest : requests) {
                    if (wupRequest != null) {
                        wupMultiRequest.addRequest(wupRequest);
                        StatManager3.getInstance().reportBehaviorDefault(
                                "stat_do_upload");
                    }
                }
            }
        }

        if (BrowserEngine.getInstance().getWupFactory().hasGuid()) {
            // stat

            if (BrowserEngine.getInstance().getSettings()
                    .getUploadState() == 1) {
                BrowserEngine.getInstance().getUserBase();
            }

            if (BrowserEngine.getInstance().getSettings()
                    .getUploadState() == 2) {
                // Upload state 2 adds these three requests once and moves the state to 3, so later
                // background batches skip them.
                wupMultiRequest.addRequest(WupRequestFactory.getInstance()
                        .buildStatRequest((WupRequestFactory.RequestCallback) null));
                wupMultiRequest.addRequest(WupRequestFactory.getInstance()
                        .buildUsageRequest(null));

                wupMultiRequest.addRequest(WupRequestFactory.getInstance()
                        .buildActiveRequest(null));

                BrowserEngine.getInstance().getSettings()
                        .setUploadState(3, true);
            }

        }

        final AppPushManager pushData = BrowserEngine.getInstance()
                .getPushData();
        if (pushData.needReport()) {
            wupMultiRequest.addRequest(pushData.buildReportRequest());
        }

        if (!BrowserEngine.getInstance().getSettings()
                .isIpListReady()) {
            WUPRequest wr = UserAgentUtils.getWupManager().buildIpListRequest(false);
            wupMultiRequest.addRequest(wr);
        }

        if (!BrowserEngine.getInstance().getSettings()
                .isConfigListReady()) {
            WUPRequest wr = UserAgentUtils.getWupManager().buildConfigListRequest();
            wupMultiRequest.addRequest(wr);
        }

        String uid = ChannelInfo.getUserId();
        String lastUid = BrowserEngine.getInstance().getSettings()
                .getIdCenterReportId();
        // The ID-center report is skipped for an empty user ID and for the user ID already
        // recorded after a successful type-73 reply. buildIdCenterReportRequest also returns null
        // when no one is logged in.
        if (!TextUtils.isEmpty(uid)) {
            if (!uid.equalsIgnoreCase(lastUid)) {
                WUPRequest idCenterRequest = buildIdCenterReportRequest();
                if (idCenterRequest != null) {
                    wupMultiRequest.addRequest(idCenterRequest);
                }
            }
        }

        // Marks the batch as background work and gives it its own request name, apart from the
        // foreground batch B5.
        wupMultiRequest.setIsBackgroudTask(true);
        wupMultiRequest.setRequestName("multi_task_backGroud");
        WupSender.send(wupMultiRequest);

    }

    /**
     * Sends the foreground batch at most once per cycle. wupState is set to 1 before building, so
     * repeated calls return until a reply sets 2 or 3 or refresh() resets it to 0. A failure (2)
     * allows a resend, for example from onNetworkChanged.
     */
    public void sendForegroundTasks() {
        if (wupState == STATE_MAIN || wupState == STATE_ADDITIONAL) {
            return;
        }
        wupState = STATE_ADDITIONAL;
        MultiWUPRequest wupMultiRequest = new MultiWUPRequest();

        if (isLoginOptional()) {
            wupMultiRequest.addRequest(BrowserEngine.getInstance()
                    .getWupFactory().buildGuidRequest(0, null));
        }

        // config
        if (BrowserEngine.getInstance().getSettings()
                .needConfigUpdate()) {
            wupMultiRequest.addRequest(BrowserEngine
                    .getInstance().getWupRequest()
                    .buildConfigRequest((Object) null));
        }

        if (BrowserEngine.getInstance().getSettings()
                .needUpdateCheck()) {
            wupMultiRequest.addRequest(BrowserEngine
                    .getInstance().getWupRequest()
                    .buildUpdateRequest((Object) null));
        }

        // The login request is always in the batch and uses the action type last given to
        // setActionType.
        wupMultiRequest.addRequest(buildLoginRequest(lastActionType));

        // In startup mode, preferences, IP list and config list are always requested. Outside it
        // they are requested only when settings report them stale or not ready.
        if (startupMode
                || BrowserEngine.getInstance().getSettings()
                .needPreferencesUpdate()) {
            WUPRequest wr = buildPreferencesRequest(null,
                    true);
            wupMultiRequest.addRequest(wr);
        }

        if (startupMode
                || !BrowserEngine.getInstance().getSettings()
                .isIpListReady()) {
            WUPRequest wr = UserAgentUtils.getWupManager().buildIpListRequest(false);
            wupMultiRequest.addRequest(wr);
        }

        if (startupMode
                || !BrowserEngine.getInstance().getSettings()
                .isConfigListReady()) {
            WUPRequest wr = UserAgentUtils.getWupManager().buildConfigListRequest();
            wupMultiRequest.addRequest(wr);
        }

        // Only outside startup mode are search config, plugin check, splash, hot-word lists 9 and
        // 11, bind verification and, at most once a day, associational words added.
        if (!startupMode) {

            WUPRequest searchConfigReq = buildSearchConfigRequest();
            wupMultiRequest.addRequest(searchConfigReq);

            WUPRequest checkPluginReq = buildCheckPluginRequest();
            wupMultiRequest.addRequest(checkPluginReq);

            WUPRequest splashReq = buildSplashRequest();
            wupMultiRequest.addRequest(splashReq);

            WUPRequest top9Req = buildHotWordListRequest(9);
            wupMultiRequest.addRequest(top9Req);

            WUPRequest top11Req = buildHotWordListRequest(11);
            wupMultiRequest.addRequest(top11Req);

            WUPRequest binder = buildVerifyBindRequest();
            wupMultiRequest.addRequest(binder);

            WUPRequest associationRequest = buildAssociationalRequest();
            if (associationRequest != null)
                wupMultiRequest.addRequest(associationRequest);

        }

        wupMultiRequest.setNeedStatFlow(true);
        wupMultiRequest.setRequestName("B5");
        WupSender.send(wupMultiRequest);

    }

    /**
     * Push requests and push-state syncs need a GUID. The check for pending pushes runs in every
     * case.
     */
    public void flushPushState() {
        if (BrowserEngine.getInstance().getWupFactory().hasGuid()
                && BrowserEngine.getInstance().getSettings()
                .isPushEnabled()) {
            BrowserEngine.getInstance().getPushData()
                    .requestPush(true);
        }

        if (BrowserEngine.getInstance().getWupFactory().hasGuid()
                && BrowserEngine.getInstance().getSettings()
                .needPushSync()) {
            BrowserEngine.getInstance().getPushData()
                    .syncPushState();
        }

        BrowserEngine.getInstance().getPushData().checkPendingPush();
    }

    /**
     * Called at the end of the verify chain. Push work is skipped in startup mode, and the
     * foreground batch is always attempted, subject to the wupState guard.
     */
    public void runAfterLogin() {
        if (!startupMode) {
            flushPushState();
        }
        sendForegroundTasks();
    }

    /**
     * Runs once, and only after a GUID exists. It refreshes the account token with type 0 and the
     * account state, registers the local plugin service and binds the plugin service with this as
     * callback. A proxy already delivered to onBindPluginSuccess has its plugin list refreshed.
     */
    public void initPluginService() {
        if (!pluginInitDone
                && BrowserEngine.getInstance().getWupFactory().hasGuid()) {
            pluginInitDone = true;
            refreshAccountToken(0);
            refreshAccountState();

            try {
                BrowserEngine engine = BrowserEngine.getInstance();
                engine.getPluginFactory().setLocalPluginServiceImpl(
                        PluginService.getInstance());
                engine.getPluginFactory().bindPluginService(this);

                if (pluginProxy != null) {
                    pluginProxy.refreshPluignListIfNeeded();
                }

            } catch (Exception t) {

            }
        }
    }

    @Override
    public void execute() {
        sendBackgroundTasks();
    }

    /**
     * Clears startup mode on every call, so later foreground batches are full. The verify chain
     * starts only on the first call that does not throw, because loaded is set after sendVerify
     * returns.
     */
    @Override
    public void load() {
        startupMode = false;
        if (!loaded) {
            try {
                sendVerify();
                loaded = true;
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Called from onServiceConnected after remoteService is set, so each queued action goes
     * straight to the service. The queue is cleared afterward rather than during iteration.
     */
    void flushPendingActions() {
        if (pendingActions != null && pendingActions.size() > 0) {
            for (Byte action : pendingActions) {
                dispatchAction(action);
            }
            pendingActions.clear();
        }
    }

    /**
     * 120 × 60 × 1000 = 7,200,000 ms, i.e. two hours.
     */
    public void scheduleDefaultRefresh() {
        scheduleWxRefresh(120 * 60 * 1000);
    }

    /**
     * When the network is connected, it resends the foreground batch only in states 0 and 2, so a
     * batch in flight or already successful is not repeated.
     */
    public void onNetworkChanged() {
        if (Apn.isNetworkConnected()) {
            if (wupState != STATE_ADDITIONAL && wupState != STATE_MAIN) {
                sendForegroundTasks();
            }
        }
    }

    /**
     * Bound to the main looper, so delayed IP-list sends start from the main thread no matter
     * which thread queued them.
     */
    public class DelayedSendHandler extends Handler {
        public DelayedSendHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 carries the APN type and arg2 the onlyProxy flag (1 means true). A
                    // callback in obj selects the callback variant.
                    if (msg.obj instanceof ISmttServiceCallBack) {
                        sendIpListWithCallback(msg.arg1, msg.arg2 == 1, (ISmttServiceCallBack) msg.obj);
                    } else {
                        sendIpList(msg.arg1, msg.arg2 == 1);
                    }
                    break;
            }
        }
    }

    /**
     * wupState values: STATE_MAIN marks a successful main reply and STATE_ADDITIONAL a foreground
     * batch in flight. sendForegroundTasks will not send in either state.
     */
    private static final int STATE_MAIN = 3;
    private static final int STATE_ADDITIONAL = 1;

    @Override
    public void onBindPluginSuccess(QBPluginProxy proxy) {
        pluginProxy = proxy;
    }

    @Override
    public void onBindPluignFailed() {
    }

    /**
     * Any failed request with type below 50 sets wupState to 2 outside startup mode, so the
     * foreground batch can be resent, and tries the one-time plugin setup. A preferences failure
     * clears preferencesPending and notifies responseCallback. A verify failure still runs the
     * verify handler and so reaches runAfterLogin.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        if(request.getType()<50){
            if(!startupMode){
                wupState = 2;
                initPluginService();
            }
        }

        switch (request.getType()) {
            case 10:
                preferencesPending = false;
                if (responseCallback != null) {
                    responseCallback.onFail(request.getBindObject());
                }
                break;

            case 51:
                handleVerifyResponse(request, null);
                break;

        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // Replies missing either object are ignored entirely, so no state change, commit or cost
        // record happens.
        if (request == null || response == null) { return; }
        BrowserEngine engine = BrowserEngine.getInstance();
        PublicSettings settings = engine.getSettings();
        AppSettings appSettings = engine.getPreferences();
        // Both settings stores batch their writes while the reply is handled, and are committed
        // once after the switch.
        settings.setBatchMode(true);
        appSettings.setBatchMode(true);

        // Types below 50 (for example login 1, plugin 4, splash 5, bind 9, preferences 10, hot
        // words 11, associational 12) move wupState to 3 and try the one-time plugin setup. This
        // is skipped in startup mode and when lastActionType is 6, 30, 31, 33 or 34. Types 51, 72
        // and 73 never do this.
        if(request.getType()<50){
            if(!startupMode && lastActionType != 6 && lastActionType != 31 && lastActionType != 30 && lastActionType != 33 && lastActionType != 34){
                wupState = 3;
                initPluginService();
            }
        }


        switch (request.getType()) {
            case 10:
                // preferencesPending is cleared before the reply is applied and the listener is
                // told, so the listener may start another preferences request at once.
                preferencesPending = false;
                applyPreferences(response);
                if (responseCallback != null) {
                    responseCallback.onSuccess(
                            request.getBindObject(), response.getContextFeature());
                }
                break;

            case 72:

                if (response.get("rsp") instanceof SearchItemRsp) {
                    engine.getSearchEngineManager().updateSearchItems((SearchItemRsp) response.get("rsp"));
                }
                break;

            case 1:
                handleLoginResponse(response);
                break;

            case 9:
                Integer code = response.getReturnCode();
                // Only return code 1013 is acted on, by passing 5 to the fast-spread manager.
                // Other codes are ignored.
                if (code != null && code == 1013) {
                    FastSpreadManager.getInstance().onBindResult(5);
                }
                break;

            case 11:
                engine.getHotwordManager().onHotwordResponse(request, response);
                break;

            case 12:
                engine.getBookmarkHelper().onAssociationalResponse(response);
                break;

            case 4:
                handlePluginResponse(response);
                break;

            case 5:
                handleSplashResponse(response);
                break;

            case 73:
                Integer returnCode = response.getReturnCode();
                // The user ID is recorded only on return code 0. That lets sendBackgroundTasks
                // skip the report for this user afterward and resend it after a failure.
                if (returnCode != null && returnCode == 0) {
                    engine.getSettings().setIdCenterReportId(ChannelInfo.getUserId());
                }
                break;

            case 51:
                handleVerifyResponse(request, response);
                break;

        }
        settings.commit();
        appSettings.commit();

        // Each reply's cost is recorded after the commits, whatever its type.
        WupCostRecorder.getInstance().recordCost(request, response);
    }

}
