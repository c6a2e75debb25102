package com.tencent.mtt.browser.urlhandler;

import MTT.AppBasicInfo;
import MTT.AppDetailRsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.homepage.nav.NaviCardPoolWindowHelper;
import com.tencent.mtt.browser.menu.BrowserMenuView.PageSaveCallback;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.popup.ContextMenuDialog;
import com.tencent.mtt.browser.protecteye.ProtectEyeDialog;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;
import com.tencent.mtt.browser.x5.extension.collect.ReadModePageSaver;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.read.ReadCallback2;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class QbUrlRouter {
    /**
     * One shared callback instance is passed to every requestAppDetail call in openAppById. It
     * acts only on a request of type 19 whose response has return code 0, carries an AppDetailRsp
     * under "rsp", and whose bind object is a Bundle. Every other outcome is dropped without any
     * message.
     */
    private static IWUPRequestCallBack wupCallback = new IWUPRequestCallBack() {
        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {
            if (request == null || ret == null)
                return;

            // Responses to other request types can reach this callback, so they are filtered out
            // before the payload is cast to AppDetailRsp.
            if (!(request.getType() == 19))
                return;

            // A null return code is treated the same as a failure code, so only an explicit 0 goes
            // on.
            Integer nCode = ret.getReturnCode();
            if (null != nCode && 0 == nCode.intValue()) {
                AppDetailRsp arg = (AppDetailRsp) ret.get("rsp");
                if (arg != null) {
                    Object data = request.getBindObject();
                    if (data instanceof Bundle) {
                        Bundle b = (Bundle) data;
                        String url = null;
                        // This is the URL the request was bound with. Open types "1" and "2"
                        // reopen it instead of using the URL from the server.
                        String bindUrl = b.getString("url");
                        if (arg.detail != null) {
                            // The URL is chosen by openType. "0" takes the server's detail URL,
                            // and "1" or "2" take the bound URL. Any other value, or a null
                            // detail, leaves url null, so nothing is opened.
                            switch (arg.detail.openType) {
                                case "0":
                                    url = arg.detail.url;
                                    // ext/read URLs get the app id and title appended when missing
                                    if (!TextUtils.isEmpty(url)) {
                                        // Example: a detail URL with host "ext" and first segment
                                        // "read" that lacks "&mttappid=" gets "&mttappid=" plus
                                        // the appId appended, and then "&mtttitle=" plus the title
                                        // if that is missing too. The presence checks match only
                                        // the '&'-prefixed form of each parameter.
                                        if (UrlUtils.getHost(url).equalsIgnoreCase("ext")) {
                                            String firstPath = UrlParser.getFirstPathSegment(url);
                                            if (firstPath.equalsIgnoreCase("read")) {
                                                if (!url.contains("&mttappid=")) {
                                                    url += ("&mttappid=" + arg.detail.appId);
                                                }
                                                if (!url.contains("&mtttitle=")) {
                                                    url += ("&mtttitle=" + arg.detail.title);
                                                }
                                            }
                                        }
                                    }
                                break;
                                case "1":
                                    url = bindUrl;
                                break;
                                case "2":
                                    url = bindUrl;
                                break;
                            }
                        }

                        // An empty URL here means an unknown open type, a missing detail or an
                        // empty server URL, and the response ends with nothing opened.
                        if (!TextUtils.isEmpty(url)) {
                            BrowserEngine.getInstance().openUrlOfType(url, (byte) 11, 33);
                        }
                    }
                }
            }
        }

        // A failed request is ignored: it is not retried and the user sees nothing.
        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
        }

        // Returns null, so this callback exposes no binder.
        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    /**
     * Copies type, subType, name (into code) and url from the snapshot item stored for appId.
     * Returns null when there is no SnapshotManager or no item for that id, and openAppById then
     * falls back to a remote request.
     */
    public static AppBasicInfo getAppBasicInfo(int appId) {
        AppBasicInfo info = null;
        SnapshotManager smgr = BrowserEngine.getInstance().getSnapshotManager();
        if (null != smgr) {
            AccountInfo2 item = smgr.getItem(appId);
            if (null != item) {
                info = new AppBasicInfo();
                info.type = item.type;
                info.subType = item.subType;
                info.code = item.name;
                info.url = item.url;
            }
        }

        return info;
    }

    /**
     * The arguments are passed to PageSaveCallback in a different order (url, title, id) from this
     * helper's own parameters (title, url, id).
     */
    private static PageSaveCallback makeMenuItem(String title, String url, int id) {
        return new PageSaveCallback(url, title, id);
    }

    /**
     * Returns at once. The worker thread binds the plugin service, the success callback posts the
     * proxy to the main-looper handler, and handleMessage runs the plugin there. A failed bind
     * does nothing.
     */
    public static void handlePluginUrl(final String url, final String mimeType) {

        // The handler is built on the main looper before the thread starts, so runApk always runs
        // on the UI thread whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof QBPluginProxy) {
                    QBPluginProxy proxy = (QBPluginProxy) msg.obj;
                    // Whether the plugin is installed is checked when the message arrives, not
                    // when handlePluginUrl is called.
                    boolean bInstalled = PluginEngine.getInstance().isPluginInstalled(mimeType);
                    try {
                        if (bInstalled && url != null && proxy != null) {
                            proxy.runApk(url, mimeType);
                        } else if (mimeType.equalsIgnoreCase("x-shockwave-flash") && url != null && proxy != null) {
                            proxy.runApk(url, mimeType);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

        Runnable run = new Runnable() {
            @Override
            public void run() {
                QBPluginFactory.IBindPluginCallback callback = new QBPluginFactory.IBindPluginCallback() {

                    @Override
                    public void onBindPluginSuccess(QBPluginProxy proxy) {
                        Message msg = handler.obtainMessage();
                        msg.obj = proxy;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onBindPluignFailed() {
                    }

                };
                // The local service implementation is set before bindPluginService is called.
                // bindPluginService binds through the factory, so this order must be kept.
                BrowserEngine.getInstance().getPluginFactory()
                        .setLocalPluginServiceImpl(PluginService.getInstance());
                BrowserEngine.getInstance().getPluginFactory().bindPluginService(callback);
            }
        };
        new Thread(run, "dohandleQbUrlByPara").start();
    }

    public static boolean isLocalQbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("qb://bookmark")) {
            return true;
        }

        if (url.startsWith("qb://filesystem")) {
            return true;
        }

        if (url.startsWith("qb://image")) {
            return true;
        }

        // Both myvideo prefixes depend only on EngineConfig.isMyVideoEnabled. The find prefix also
        // starts with the plain myvideo prefix, so the two branches always give the same answer.
        if (url.startsWith("qb://video/myvideo/find")) {
            if (EngineConfig.isMyVideoEnabled(BrowserEngine.getInstance().getContext()) == false) {
                return false;
            } else {
                return true;
            }
        } else if (url.startsWith("qb://video/myvideo")) {
            if (EngineConfig.isMyVideoEnabled(BrowserEngine.getInstance().getContext()) == false) {
                return false;
            } else {
                return true;
            }
        }

        if (url.startsWith("qb://setting")) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when the URL was consumed and false when the caller should handle it. The
     * intent is optional and only supplies extras. The filesystem branch adds to those extras, and
     * the image branch also reads a "rely_main" extra from the intent.
     */
    public static boolean handleQbUrl(String url, Intent intent, boolean bColdLaunch,
            boolean bFromLauncher) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }

        // If stripping leaves nothing, the URL is not treated as a qb URL.
        url = UrlParser.stripToQbUrl(url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String host = UrlUtils.getHost(url);
        // firstPath and secondPath are dereferenced below without null checks, so UrlParser must
        // return non-null strings here.
        String firstPath = UrlParser.getFirstPathSegment(url);
        String secondPath = UrlParser.getSecondPathSegment(url);

        if (firstPath.equalsIgnoreCase("skincustom")) {
            host = "filesystem";
        }

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // id is shared by the app branch and the setting/push case. Each one assigns it before
        // use.
        int id = 0;
        // The home host is never consumed here, so the caller handles it.
        if (host.equalsIgnoreCase("home")) {

            return false;

        } else if (host.equalsIgnoreCase("app")) {

            if (TextUtils.isEmpty(firstPath)) {
                return false;
            }

            if (firstPath.equalsIgnoreCase("id")) {
                if (!TextUtils.isEmpty(secondPath)) {
                    id = StringUtils.parseInt(secondPath, -1);
                    openAppById(id);
                    return true;
                }
            } else {
                dispatchUrl(url);
                return true;
            }

        } else if (host.equalsIgnoreCase("addon") || host.equalsIgnoreCase("player")) {

            // Addon and player URLs need a path segment, which dispatchUrl uses as the MIME type.
            // Without one they end at the final false.
            if (!TextUtils.isEmpty(firstPath)) {
                dispatchUrl(url);
                return true;
            }

        } else if (host.equalsIgnoreCase("ext")) { // handle installed app/webapp

            // The second segment is passed as the ext name with type -1. The result comes from
            // whether handleExtUrl knows the first segment.
            return handleExtUrl(url, secondPath, -1, bColdLaunch);

        } else if (host.equalsIgnoreCase("plugin")) {

            // The first segment is the action name, and the URL counts as handled only when its
            // hash matches a case in handleActionCommand.
            return handleActionCommand(firstPath, secondPath);

        } else if (url.startsWith("qb://sys-network-setting")) {

            // The two system-settings routes are matched by URL prefix, not by host. If the
            // settings activity cannot be started, the exception is swallowed and the URL still
            // counts as handled.
            Intent intentNetwork = new Intent();
            intentNetwork.setAction("android.settings.WIRELESS_SETTINGS");
            intentNetwork.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                BrowserEngine.getInstance().getContext().startActivity(intentNetwork);
            } catch (Exception e) {
            }
            return true;

        } else if (url.startsWith("qb://sys-wifi-setting")) {

            Intent intentNetwork = new Intent();
            intentNetwork.setAction("android.settings.WIFI_SETTINGS");
            intentNetwork.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                BrowserEngine.getInstance().getContext().startActivity(intentNetwork);
            } catch (Exception e) {
            }
            return true;

        } else if (host.equals("bookmark")) {

            if (TextUtils.isEmpty(firstPath)) {

                FunctionWindowManager.getInstance().startFunctionWindow(101);

                return true;

            } else if (firstPath.equalsIgnoreCase("add")) {

                // Adding a bookmark needs a non-empty tab container, a current tab and a current
                // page. If any is missing, the branch ends at the final false.
                if (!BrowserEngine.getInstance().getTabManager().getTabContainer().isEmptyState()
                        && BrowserEngine.getInstance().getTabManager().getCurrentTab() != null) {
                    BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();

                    if (page != null) {

                        // This is the same bundle shape that handleShortcutAction builds for its
                        // bookmark-add case.
                        Bundle b = new Bundle();
                        b.putString("key_url", page.getUrl());
                        b.putString("key_title", page.getTitle());
                        b.putInt("bm_key_from_where", 1);

                        FunctionWindowManager.getInstance().openFunctionWindow(101, b);
                        return true;
                    }
                }
            }

        } else if (host.equals("history")) {

            FunctionWindowManager.getInstance().startFunctionWindow(103);

            return true;

        } else if (host.equals("personal")) {

            // Only an empty path opens window 106. "multidevice" and any other path end at the
            // final false.
            if (TextUtils.isEmpty(firstPath)) {

                Bundle b = new Bundle();
                b.putInt(ResourceHelper.getStringById(R.string.personal_start_key),
                        ResourceHelper.getInteger(R.integer.personal_start_default));

                FunctionWindowManager.getInstance().startFunctionWindow(106);

                return true;

            } else if (firstPath.equalsIgnoreCase("multidevice")) {
                
            }

        } else if (host.equals("downlaod")) {

            // The host is matched exactly as spelled, "downlaod".
            FunctionWindowManager.getInstance().startFunctionWindow(102);

            return true;

        } else if (host.equals("filesystem")) {

            // The filesystem root needs parseable URL parameters, and a null map returns false.
            // When the intent had no extras, a new bundle is made.
            if (TextUtils.isEmpty(firstPath)) {

                HashMap<String, String> map = UrlUtils.getUrlParam(url);
                if (map == null) {
                    return false;
                }

                if(null == extras){
                    extras = new Bundle();
                }

                int fromWhere = 1;
                if (StringUtils.isStringEqual(map.get("fromwhere"), String.valueOf(fromWhere))) {
                    if (!TextUtils.isEmpty(url)) {
                        extras.putString("url", url);
                        if (bColdLaunch) {
                            if (bFromLauncher) {
                                extras.putInt("start_mode", 1);
                            }
                        }
                    }

                    FunctionWindowManager.getInstance().openFunctionWindowInternal(
                            105, extras, true, 1);

                    return true;
                } else {

                    if (!TextUtils.isEmpty(url)) {
                        extras.putString("url", url);
                        if (bColdLaunch) {
                            if (bFromLauncher) {
                                extras.putInt("start_mode", 1);
                            }
                        }
                    }

                    FunctionWindowManager.getInstance().openFunctionWindow(105, extras);

                    return true;
                }

            } else {
                if (firstPath.equalsIgnoreCase("collectfile")) {
                    // The intent's extras are replaced here, not merged, with a bundle for one
                    // history page.
                    extras = FileBrowserWindow.createParamBundle(FilePageParamFactory.createHistoryPageParam(true), true);

                    FunctionWindowManager.getInstance().openFunctionWindow(105, extras);
                    return true;
                } else if (firstPath.equalsIgnoreCase("skincustom")) {
                    // This builds one category page of type 2 with no top or bottom bar, single
                    // selection and the "selectSkin" extra. It is opened with flag 101, and the
                    // behaviour is reported once as "N444". Other filesystem paths end at the
                    // final false.
                    ArrayList<FilePageParam> pageParams = new ArrayList<FilePageParam>();
                    FilePageParam param = FilePageParamFactory
                            .createCategoryPageParam((byte) 2);
                    param.showTopBar = false;
                    param.showBottomBar = false;
                    param.allowMultiSelect = false;
                    param.extras = new Bundle();
                    param.extras.putBoolean("selectSkin", true);
                    pageParams.add(param);

                    extras = FileBrowserWindow.createParamBundle(pageParams, false, 1);

                    FunctionWindowManager.getInstance().openFunctionWindowWithFlag(105, extras, 101);

                    StatManager3.getInstance().reportBehaviorOnce("N444");
                    return true;
                }
            }

        } else if (host.equals("video")) {
            
            // Video paths are compared case-sensitively with equals. An unknown path ends at the
            // final false.
            if (firstPath.equals("multivideocache")) {

                // Any intent extras are dropped. The multi-video cache window 118 gets only the
                // URL and, on a cold launch from the launcher, start_mode 1.
                extras = null;
                if (!TextUtils.isEmpty(url)) {
                    extras = new Bundle();
                    extras.putString("url", url);
                    if (bColdLaunch) {
                        if (bFromLauncher) {
                            extras.putInt("start_mode", 1);
                        }
                    }
                }
                FunctionWindowManager.getInstance().openFunctionWindow(118, extras);
                return true;
            } else if (firstPath.equals("myvideo")) {
                // When the video manager cannot be obtained, a toast is shown and the URL is
                // reported as not handled.
                if (VideoPlayerManager.getInstance().getQbVideoManager() == null) {
                    ToastHelper.showBottomToast(R.string.video_loadingdex_failed, Toast.LENGTH_SHORT);
                    return false;
                } else {
                    HashMap<String, String> tempMap = UrlUtils.getUrlParam(url);
                    if (tempMap == null) {
                        return false;
                    }

                    String fromString = "desktop";
                    String from = tempMap.get("fromwhere");
                    // fromwhere "desktop", in any case, opens window 112 for a result with request
                    // code 1. Any other value, or none, opens it normally. Both carry secondPath
                    // as "subpath", even when it is empty.
                    if (fromString.equalsIgnoreCase(from)) {
                        extras = new Bundle();
                        extras.putString("subpath", secondPath);
                        extras.putString("url", url);
                        if (bColdLaunch) {
                            if (bFromLauncher) {
                                extras.putInt("start_mode", 1);
                            }
                        }
                        FunctionWindowManager.getInstance().openFunctionWindowForResult(112, extras, 1);
                        return true;
                    } else {
                        extras = new Bundle();
                        extras.putString("subpath", secondPath);
                        extras.putString("url", url);
                        if (bColdLaunch) {
                            if (bFromLauncher) {
                                extras.putInt("start_mode", 1);
                            }
                        }
                        FunctionWindowManager.getInstance().openFunctionWindow(112, extras);
                        return true;
                    }
                }
            } else if (firstPath.equals("play")) {
                HashMap<String, String> map = UrlUtils.getUrlParam(url);
                if (map == null) {
                    return false;
                }

                // With the native player enabled, webUrl, videoUrl and vid go into an H5VideoInfo,
                // and a vid that fails to parse becomes 0. Otherwise only webUrl is opened as a
                // page.
                boolean enableX5Player = EngineConfig.getInstance().isNativeVideoEnabled();
                if(enableX5Player) {
                    H5VideoInfo videoInfo = new H5VideoInfo();
                    videoInfo.mWebUrl = map.get("webUrl");
                    videoInfo.mVideoUrl =  map.get("videoUrl");
                    videoInfo.mVideoId = StringUtils.parseInt(map.get("vid"),0);
                    BrowserEngine.getInstance().handleVideoInfo(videoInfo);
                }else {
                    String webUrl = map.get("webUrl");
                    BrowserEngine.getInstance().openUrlOfType(webUrl, (byte)0, 2);
                }
                return true;
            }else if (firstPath.equals("cache")) {
                HashMap<String, String> map = UrlUtils.getUrlParam(url);
                if (map == null) {
                    return false;
                }

                // This works like the play case, but with the native player the values go to
                // window 120 under "key_" bundle names instead of into H5VideoInfo.
                boolean enableX5Player = EngineConfig.getInstance().isNativeVideoEnabled();
                if(enableX5Player){
                    Bundle b = new Bundle();
                    b.putString("key_web_url", map.get("webUrl"));
                    b.putString("key_src_url", map.get("videoUrl"));
                    b.putInt("key_videoid", StringUtils.parseInt(map.get("vid"), 0));
                    FunctionWindowManager.getInstance().openFunctionWindow(120, b);
                }else {
                    String webUrl = map.get("webUrl");
                    BrowserEngine.getInstance().openUrlOfType(webUrl, (byte)0, 2);
                }
                return true;
            }

        } else if (host.equals("setting")) {
            // b collects the shared options: "rely_main" is copied only when the intent has it,
            // and start_mode 1 is added on a cold launch from the launcher.
            Bundle b = new Bundle();
            if (intent != null) {
                if (intent.hasExtra("rely_main")) {
                    b.putBoolean("rely_main", intent.getBooleanExtra("rely_main", true));
                }
            }

            if (bColdLaunch) {
                if (bFromLauncher) {
                    b.putInt("start_mode", 1);
                }
            }

            // An open settings window 104 is finished before a new one is opened with the new
            // bundle.
            if (FunctionWindowManager.getInstance().getActivityById(104) != null) {
                FunctionWindowManager.getInstance().finishById(104);
            }

            if (TextUtils.isEmpty(firstPath)) {
                b.putInt("ViewID", 1);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            }

            // "account" is consumed without opening anything.
            if (firstPath.equalsIgnoreCase("account")) {
                return true;

            } else if (firstPath.equalsIgnoreCase("font")) {
                // Most settings subpages use ViewID 1 plus a showSecondView number that picks the
                // sub-screen. The numbers have to match what the settings window reads.
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 3);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("search")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 6);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("preload")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 12);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;
            } else if (firstPath.equalsIgnoreCase("skin")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 28);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;
            } else if (firstPath.equalsIgnoreCase("skin_center")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 29);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;
            } else if (firstPath.equalsIgnoreCase("skindynamic")) {
                // secondPath is split on '@' into trackId and savePath. For example, "t1@p1" gives
                // trackId "t1" and savePath "p1", and parts after the second are ignored. Fewer
                // than two parts, or an exception, applies nothing, but the branch still returns
                // true.
                if (!TextUtils.isEmpty(secondPath)) {
                    if (!TextUtils.isEmpty(secondPath)) {
                        try {
                            String w[] = secondPath.split("@");
                            if (w == null || w.length < 2) {
                                return true;
                            }
                            String trackId = w[0];
                            String savePath = w[1];

                            BrowserEngine.getInstance().getLoader().applyDynamicSkin(trackId, savePath);
                        }catch (Exception e){
                        }
                    }
                }
                return true;
            } else if (firstPath.equalsIgnoreCase("cardstoredetail")) {
                // The card store view uses ViewID 35 with no showSecondView.
                b.putInt("ViewID", 35);

                String type = "";
                String skinId = "";
                String name = "";
                if (!TextUtils.isEmpty(secondPath)) {
                    try {
                        // secondPath is URL-decoded as gb2312 and split on '@' into type, skinId
                        // and name. For example, "gather@12@Blue" picks the gather page with id 12
                        // and name "Blue". Fewer than three parts, or a decode error, leaves all
                        // three empty.
                        String decodeName = URLDecoder.decode(secondPath, "gb2312");
                        String sArray[] = decodeName.split("@");
                        if (sArray != null && sArray.length >= 3) {
                            type = sArray[0];
                            skinId = sArray[1];
                            name = sArray[2];
                        }
                    } catch (Exception e) {

                    }
                }
                // Without a skinId, no "card_store_url" is put in the bundle. The window still
                // opens, with "cache_flag" set.
                if (!TextUtils.isEmpty(skinId)) {
                    if (!TextUtils.isEmpty(type) && type.equals("gather")) {
                        b.putString("card_store_url",
                                "http://skinstore.example/skin/gather.html?gatherid=" + skinId);
                    } else {
                        b.putString("card_store_url",
                                "http://skinstore.example/skin/detail.html?skinid=" + skinId);
                    }

                }
                if (!TextUtils.isEmpty(name)) {
                    b.putString("card_store_name", name);
                }
                b.putBoolean("cache_flag", true);
                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("switchpad")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 36);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("superflow")) {
                b.putInt("ViewID", 7);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("ua")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 9);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("push")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 10);

                if (!TextUtils.isEmpty(secondPath)) {
                    id = 0;
                    try {
                        id = Integer.parseInt(secondPath);
                        b.putInt("showthirdview", 11);
                        b.putInt("appId", id);
                    } catch (Exception e) {
                    }
                }
                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;
            } else if (firstPath.equalsIgnoreCase("clear")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 2);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("default")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 13);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("plugin")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 4);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("about")) {
                b.putInt("ViewID", 1);
                b.putInt("showSecondView", 5);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;

            } else if (firstPath.equalsIgnoreCase("feedback")) {
                AccountManager2 accountMgr = BrowserEngine.getInstance().getAccountManager();
                // When the current user id equals the name of the account manager's backup file,
                // ignoring case, a LoginResultHandler is registered and the account window opens
                // with the login start value. Otherwise the feedback view, ViewID 18, opens.
                if (accountMgr.getCurrentUserId().equalsIgnoreCase(
                        accountMgr.getBackupFile().getName())) {
                    LoginResultHandler handler = new LoginResultHandler();
                    b.putInt(ResourceHelper.getStringById(R.string.ao1),
                            ResourceHelper.getInteger(R.integer.account_start_login));
                    BrowserEngine.getInstance().getAccountManager().addHeadImageListener(handler);

                    FunctionWindowManager.getInstance().openFunctionWindow(106, b);
                } else {
                    b.putInt("ViewID", 18);

                    FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                }
                return true;

            } else if (firstPath.startsWith("notification")) {
                b.putInt("showSecondView", 33);
                b.putInt("ViewID", 1);

                FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                return true;
            } else if (firstPath.startsWith("anim")) {
                // The anim routes need a second segment, which picks the "button" value: volumeKey
                // 2, gestureMove 9, push 13, compared ignoring case.
                if (TextUtils.isEmpty(secondPath)) {
                    return false;
                }

                if (secondPath.equalsIgnoreCase("volumeKey")) {
                    b.putInt("button", 2);
                    b.putInt("ViewID", 1);

                    FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                } else if (secondPath.equalsIgnoreCase("gestureMove")) {
                    b.putInt("button", 9);
                    b.putInt("ViewID", 1);

                    FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                } else if (secondPath.equalsIgnoreCase("push")) {
                    b.putInt("button", 13);
                    b.putInt("ViewID", 1);

                    FunctionWindowManager.getInstance().openFunctionWindow(104, b);
                    return true;
                }
            }

        } else if (host.equals("compareprice")) {

            // Price comparison runs on the current tab. Without one, the branch ends at the final
            // false.
            BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if (currentTab != null) {
                currentTab.comparePrice(url);

                return true;
            }

        } else if (host.equals("account")) {

            Bundle b = new Bundle();
            // The account host always opens window 106 with the login start value, whatever the
            // path.
            b.putInt(ResourceHelper.getStringById(R.string.ao1),
                     ResourceHelper.getInteger(R.integer.account_start_login));

            FunctionWindowManager.getInstance().openFunctionWindow(106, b);

            return true;
        }

        else if (host.equals("toolbox")) {

            JarPluginLoader.getInstance().getPluginProvider().openToolbox();

            return true;

        }
        
        else if (host.equalsIgnoreCase("navicardpool") ) {
            // openNavicardPool always returns true, so this host is always consumed.
            return openNavicardPool(url);
        }
        
        else if (!host.equals("image")) {
            String key = host;
            if (!TextUtils.isEmpty(firstPath)) {
                key = key + "/" + firstPath;
            }

            return handleShortcutAction(key);

        } else {
            // Extras are read from the intent again here, and start_mode 1 is set for the image
            // window 115 whatever the launch mode.
            if (intent != null) {
                extras = intent.getExtras();
            }
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putInt("start_mode", 1);

            FunctionWindowManager.getInstance().openFunctionWindowInternal(115, extras, true, 1);
        }

        return false;
    }

    /**
     * Handles ext URLs by their first path segment: qrcode capture, the search dialog 105, the
     * default-browser prompt, or collect. Any other segment returns false so callers can try other
     * routes.
     */
    private static boolean handleExtUrl(String url, String extName, int type, boolean bColdLaunch) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            return ret;
        }

        String firstPath = UrlParser.getFirstPathSegment(url);
        if (firstPath.equalsIgnoreCase("qrcode")) {
            BrowserEngine.getInstance().sendQrcodeCaptureMessage((Bundle) null);

        } else if (firstPath.equalsIgnoreCase("search")) {
            BrowserEngine.getInstance().getTabManager()
                    .showDialogWithListener(105, null, null);

        } else if (firstPath.equalsIgnoreCase("db")) {
            BrowserEngine.getInstance().getTabManager().promptDefaultBrowser();

        } else if (firstPath.equalsIgnoreCase("collect")
                && BrowserEngine.getInstance().getAccountManager().getAccountInfo(2) == null) {
            com.tencent.mtt.external.collect.inhost.CollectHelper.collectUrl(url, bColdLaunch);
        } else {
            return ret;
        }

        return true;
    }

    /**
     * Same routing with no intent, so no extras come from an intent and the setting branch never
     * copies "rely_main".
     */
    public static boolean handleQbUrlNoIntent(String url, boolean bColdLaunch, boolean bFromLauncher) {
        return handleQbUrl(url, null, bColdLaunch, bFromLauncher);
    }

    /**
     * Negative ids, which include any parse failure in the app branch, are ignored. Without
     * snapshot data the app detail is requested remotely, and wupCallback opens the result later.
     */
    private static void openAppById(int id) {
        if (id < 0) {
            return;
        }

        AppBasicInfo info = getAppBasicInfo(id);
        if (info != null) {
            String code = info.code;
            int type = info.type;
            int subType = info.subType;
            String url = info.url;

            if (!TextUtils.isEmpty(code)) {
                if (type == 1) {
                    url = "qb://app/" + code;
                } else if (type == 2) {
                    if (subType == 6) {
                        url = "qb://addon/" + code;
                    }else if(subType == 7) {
                        url = "qb://player/" + code;
                    }
                }
                dispatchUrl(url);

            } else {
                // Without a code, type 0 opens its stored URL directly, or requests details when
                // that URL is empty. Type 2 runs the URL's first segment as an action command, and
                // any other type does nothing.
                if (type == 0) {
                    if (TextUtils.isEmpty(url)) {
                        BrowserEngine.getInstance().getAccountCache()
                                .requestAppDetail(0, id, wupCallback);
                    } else {
                        if (UrlUtils.getHost(url).equalsIgnoreCase("ext")) {
                            // If handleExtUrl does not handle the ext URL, only a "read" first
                            // segment opens it as a page. Other ext URLs are dropped.
                            boolean returnValue = handleExtUrl(url, info.extName, info.extType, false);
                            if (!returnValue) {
                                String firstPath = UrlParser.getFirstPathSegment(url);
                                if (!TextUtils.isEmpty(firstPath)
                                        && firstPath.equalsIgnoreCase("read")) {
                                    BrowserEngine.getInstance().openUrlOfType(url, (byte) 10, 33);
                                }
                            }

                        } else {
                            BrowserEngine.getInstance().openUrlOfType(url, (byte) 10, 33);
                        }
                    }
                } else if (type == 2) {

                    String operate = UrlParser.getFirstPathSegment(url);

                    handleActionCommand(operate, null);

                }
            }

        } else {

            BrowserEngine.getInstance().getAccountCache().requestAppDetail(0, id, wupCallback);
        }
    }

    /**
     * Routes a URL outside a launch context, with no intent, no cold launch and no launcher
     * origin.
     */
    public static boolean openQbUrl(String url) {
        return handleQbUrlNoIntent(url, false, false);
    }

    /**
     * Runs a named action by matching hashString(actionName) against fixed constants. Unknown
     * names return false. Every known case returns true, even when it did nothing, such as when
     * there is no page.
     */
    private static boolean handleActionCommand(String actionName, String arg0) {
        boolean bHandled = false;

        if (TextUtils.isEmpty(actionName)) {
            return bHandled;
        }

        switch (hashString(actionName)) {
            case -1842494725: {
                // This is an unconditional toggle, and the settings and the tab manager are both
                // given the new value. The next two cases only switch off when on, or only switch
                // on when off.
                boolean bNightMode = BrowserEngine.getInstance().getSettings().isNightMode();
                BrowserEngine.getInstance().getSettings().setNightMode(!bNightMode);
                BrowserEngine.getInstance().getTabManager().setNightMode(!bNightMode);
                break;
            }
            case -1735453989:
            case -177369348:
                // known actions that need no work here
                break;
            case 2013054904: {
                boolean bNightMode = BrowserEngine.getInstance().getSettings().isNightMode();
                if (bNightMode) {
                    BrowserEngine.getInstance().getSettings().setNightMode(!bNightMode);
                    BrowserEngine.getInstance().getTabManager().setNightMode(!bNightMode);
                }
                break;
            }
            case 832513724: {
                boolean bNightMode = BrowserEngine.getInstance().getSettings().isNightMode();
                if (!bNightMode) {
                    BrowserEngine.getInstance().getSettings().setNightMode(!bNightMode);
                    BrowserEngine.getInstance().getTabManager().setNightMode(!bNightMode);
                }

                break;
            }
            case 1835757435: {
                // If the preference switch is currently off, window flag 16 is added. If it is on,
                // the flag is removed.
                boolean enable = !BrowserEngine.getInstance().getPreferences().isSwitchOn();
                if (enable) {
                    BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 16);
                } else {
                    BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 16);
                }
                break;
            }
            case -1708558497: {
                // This assumes a current tab exists. The share bundle is added to the menu only
                // when the page supports capability 9 and has a share bundle.
                BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
                if (page != null && page.can(9) && page.getShareBundle() != null) {
                    BrowserEngine.getInstance().addToMenu(page.getShareBundle());
                }
                break;
            }
            case -1686198795: {
                // Collects the current page's title and URL with source 5. With no tab or page it
                // does nothing but still reports the action as handled.
                BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
                BrowserPage page = currentTab != null ? currentTab.getCurrentPage() : null;
                if (page == null) {
                    break;
                }
                String title = page.getTitle();
                String url = page.getUrl();
                CollectHelper.getInstance().collect(title, url, null, null, url, 5);
                break;
            }
            case -1500291986: {
                // bImageMode is the old value, so each tab is told to reload its image settings.
                // Then the toast describes the new state: an old value of true shows the "off"
                // tip.
                boolean bImageMode = BrowserEngine.getInstance().getPreferences().isNoImageMode();
                BrowserEngine.getInstance().getPreferences().setNoImageMode(!bImageMode);
                for (BrowserTab tab : BrowserEngine.getInstance().getTabManager().getTabs()) {
                    tab.onImageConfigChanged();
                }

                if (bImageMode) {
                    ToastHelper.showBottomToast(R.string.no_image_mode_off_tip,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showBottomToast(R.string.no_image_mode_on_tip,
                            Toast.LENGTH_SHORT);
                }
                break;
            }
            case -863474231:
            case 848749622: {
                // While an X5 page container that is the home page is still loading, a tip is
                // shown and true is returned early. Otherwise FindDialog is registered with the
                // current activity and shown if an instance exists.
                BrowserPage tc = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
                if ( tc instanceof X5PageContainer ) {
                    X5PageContainer webView = (X5PageContainer)tc;
                    if (webView.isLoading() && webView.isHomePage()) {
                        ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.find_page_loading_tip),
                                Toast.LENGTH_SHORT);
                        return true;
                    }
                }

                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    FindDialog.registerWithActivity(activity);
                    if (FindDialog.getInstance() != null) {
                        FindDialog.getInstance().show();
                    }
                }

                break;
            }
            case 893095637: {
                // This assumes a current tab exists. Selection mode starts only on an X5 page
                // container that supports capability 3.
                BrowserPage tc = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
                if (tc instanceof X5PageContainer && tc.can(3)) {
                    ((X5PageContainer) tc).enterSelectionMode(false);
                }

                break;
            }
            case 807926003: {
                // This toggles the preferences' night-mode flag, not the settings one used above.
                // Turning it on shows a one-button dialog, and turning it off shows a toast.
                boolean bNightMode = BrowserEngine.getInstance().getPreferences().isNightMode();
                BrowserEngine.getInstance().getPreferences().setNightMode(!bNightMode);

                if (!bNightMode) {
                    DialogBuilder builder = new DialogBuilder();
                    builder.setButton1(ResourceHelper.getStringById(R.string.night_mode_dialog_button));
                    final CommonDialog dialog = builder.build();
                    dialog.addDefaultText(ResourceHelper.getStringById(R.string.night_mode_dialog_text));
                    dialog.setClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The single button's view id is 100, and that click dismisses the
                            // dialog.
                            switch (v.getId()) {
                                case 100:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                                }
                            }
                    });

                    dialog.show();
                } else {
                    ToastHelper.showBottomToast(R.string.night_mode_off_tip,
                            Toast.LENGTH_SHORT);
                }

                break;
            }
            case 1049973168: {
                BrowserPage tc = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
                // A context menu opens only when the page supports capability 8 and there is a
                // current activity.
                if (tc != null && tc.can(8)) {
                    final Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        ContextMenuDialog menu = new ContextMenuDialog(activity, tc, 0, null, true);
                        menu.setAnimateOnShow(false);
                        menu.addChoiceItems(BrowserEngine.getInstance().getViewController());
                        menu.show();
                    }
                }

                break;
            }
            case 357174303: {
                BrowserPage tc = BrowserEngine.getInstance().getCurrentPage();
                if (tc != null) {
                    ShareInfo bundle = tc.getShareBundle();
                    if (bundle != null) {
                        // Display mode 2 saves through the read-mode callback's web view, falls
                        // back to collecting the host page's title with the read URL, and shows a
                        // failure toast if neither works. Other modes save the engine's web view
                        // page, or collect the page when there is no such page.
                        if (bundle.getDisplayMode() == 2) {
                            if (tc instanceof ReadCallback2) {
                                ReadCallback2 callback = (ReadCallback2) tc;
                                IX5WebView webview = ((ReadCallback2) tc).getWebView();
                                if (webview != null) {
                                    ReadModePageSaver.getInstance().savePage(webview,
                                            makeMenuItem(tc.getTitle(), callback.getUrl(), 114));
                                    break;
                                }
                                if (!TextUtils.isEmpty(callback.getUrl())
                                        && callback.getHostPage() != null) {
                                    CollectHelper.getInstance().collect(
                                            callback.getHostPage().getTitle(), callback.getUrl(),
                                            null, null, null, 114);
                                    break;
                                }
                            }
                            ToastHelper.showBottomToast(R.string.read_mode_save_failed,
                                    Toast.LENGTH_SHORT);
                        } else {
                            X5PageContainer page = BrowserEngine.getInstance().getWebViewPage();
                            if (page != null) {
                                ReadModePageSaver.getInstance().savePage(page,
                                        makeMenuItem(tc.getTitle(), tc.getUrl(), 114));
                            } else {
                                CollectHelper.getInstance().collect(
                                        tc.getTitle(), tc.getUrl(),
                                        null, null, null, 114);
                            }
                        }
                    } else {
                        ToastHelper.showBottomToast(R.string.read_mode_save_failed,
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.showBottomToast(R.string.read_mode_save_failed, Toast.LENGTH_SHORT);
                }

                break;
            }
            case -1564300766: { // show protect eye window
                // The dialog needs a current activity. Without one nothing is shown, but the
                // action still counts as handled.
                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    ProtectEyeDialog mProtectEyeDialog = new ProtectEyeDialog(activity,
                            ResourceHelper.getStringById(R.string.protect_eye_dialog_title), null,
                            ResourceHelper.getStringById(R.string.protect_eye_dialog_button));
                    mProtectEyeDialog.show();
                }
                break;
            }
            case 2134210586: {
                // "noimage": images on or off, applied to the open pages at once.
                boolean bEnabled = BrowserEngine.getInstance().getSettings().isLoadImage();
                BrowserEngine.getInstance().getSettings().setLoadImage(!bEnabled);
                BrowserEngine.getInstance().applySettings();
                // A toast is shown only when images are being switched off.
                if (bEnabled) {
                    ToastHelper.showBottomToast(R.string.switch_disabled_tip, Toast.LENGTH_SHORT);
                }
                break;
            }

            default:
                return bHandled;
        }

        return true;
    }

    /**
     * If the current activity is an MttFunctionActivity whose window is a
     * NaviCardPoolWindowHelper, that window is updated in place with the URL. Otherwise window 126
     * opens with the URL. Returns true in both cases.
     */
    public static boolean openNavicardPool(String strUrl) {
        boolean bHandled = false;
        
        Activity currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if(currentActivity!=null && (currentActivity instanceof MttFunctionActivity)) {
            WindowListener curWindow = ((MttFunctionActivity)currentActivity).getmWindow();
            if(curWindow instanceof NaviCardPoolWindowHelper) {
                Bundle bundle = new Bundle();
                bundle.putString("url", strUrl);
                ((NaviCardPoolWindowHelper)curWindow).updateWithBundle(bundle);
                bHandled = true;
            }
        }
        
        if(!bHandled) {
            FunctionWindowManager.getInstance().openFunctionWindowWithUrl(126, strUrl);
        }
        
        return true;
    }

    private static void dispatchUrl(String url) {
        String mimeType = UrlParser.getFirstPathSegment(url);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mimeType)) {
            handlePluginUrl(url, mimeType);
        }
    }

    /**
     * After lowercasing, each char updates hash = ch + hash*64 + hash*65536 - hash, which is
     * hash*65599 + ch, with int overflow wrapping. For example, "a" gives 97 and "ab" gives
     * 97*65599 + 98 = 6363201. Null gives 0. Every case constant in the two switches is a result
     * of this function, so any change here must recompute them.
     */
    private static int hashString(String str) {
        int hash = 0;
        if (str != null) {
            str = str.toLowerCase();
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                hash = ch + (hash << 6) + (hash << 16) - hash;
            }
        }

        return hash;
    }

    /**
     * Runs a shortcut keyed by host or host/path, in the same way as handleActionCommand. Unknown
     * keys return false so handleQbUrl reports the URL as not handled.
     */
    private static boolean handleShortcutAction(String actionName) {
        boolean bHandled = false;

        if (TextUtils.isEmpty(actionName)) {
            return bHandled;
        }

        switch (hashString(actionName)) {
            case 1242182262: {
                FunctionWindowManager.getInstance().startFunctionWindow(101);
                break;
            }
            case -1285666136:
            case -773706716: {
                // On the home page these keys only show an "unsupported" tip. Otherwise they do
                // nothing, and both still return true.
                BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
                BrowserPage tc = currentTab != null ? currentTab.getCurrentPage() : null;
                if (tc != null && tc.isHomePage()) {
                    ToastHelper.showBottomToast(R.string.home_page_unsupported_tip, Toast.LENGTH_SHORT);
                }
                break;
            }
            case -1186732725: {
                FunctionWindowManager.getInstance().startFunctionWindow(105);
                break;
            }
            case 85957680: {
                BrowserEngine.getInstance().getTabManager().showDialogById(108);
                break;
            }
            case -385556300: {
                FunctionWindowManager.getInstance().startFunctionWindow(103);
                break;
            }
            case -442318584: {
                FunctionWindowManager.getInstance().startFunctionWindow(102);
                break;
            }
            case 880035944: {
                // This adds a bookmark for the current page with the same bundle as the bookmark
                // host branch. Unlike that branch, it does not check whether the tab container is
                // empty.
                if (BrowserEngine.getInstance().getTabManager().getCurrentTab() != null) {
                    BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();

                    if (page != null) {

                        Bundle b = new Bundle();
                        b.putString("key_url", page.getUrl());
                        b.putString("key_title", page.getTitle());
                        b.putInt("bm_key_from_where", 1);

                        FunctionWindowManager.getInstance().openFunctionWindow(101, b);
                    }
                }
                break;
            }



            default:
                return false;
        }


        return true;
    }
}
