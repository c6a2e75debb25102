/*
 * Connects the browser to its plugins as a single shared instance. It answers plugin callbacks
 * through IPluginCallback: dialogs, notifications, page snapshots, window queries, float views and
 * statistics. It reacts to package and screen broadcasts through ConnectivityListener, and routes
 * plugin URLs either to JarPluginLoader or to PluginHost. pluginRegistry and pluginHost hold the
 * installed-plugin state. The initialized flag is set by the first handlePluginUrl call, and until
 * then dispatchEvent, sendEventToPlugin and the flash branch of openPlugin do nothing. One dialog
 * field is shared, so opening a new callback dialog dismisses the previous one.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.http.HttpUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.plugin.PluginDirs;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.plugin.jar.JarPluginSession;
import com.tencent.mtt.browser.plugin.jar.PluginInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.SharePicLoader;
import com.tencent.mtt.browser.urlhandler.QbUrlRouter;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.read.ReadCallback2;
import com.tencent.mtt.extension.IDownloadClient;
import com.tencent.mtt.extension.IPluginCallback;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.plugin.IPluginBase;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PluginEngine implements ConnectivityListener, IPluginCallback {
    /**
     * 全局单例
     */
    private static PluginEngine instance;

    /**
     * 标签，用于调试
     */
    private final String tag = "MttPluginEngine";

    /**
     * 插件服务初始化标志
     */
    private boolean initialized = false;

    /**
     * 插件管理注册
     */
    private PluginManager pluginRegistry = new PluginManager();

    /**
     * 官方插件签名列表
     */
    public static final Signature[] signatures = {
            new Signature("30820257308201c0a00302010202044e9d598c300d06092a864886f70d01010505003070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f77736572301e170d3131313031383130343834345a170d3431313031303130343834345a3070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f7773657230819f300d06092a864886f70d010101050003818d00308189028181008c48633deb6c0f4876ec16f8955ee0b773f320d3aa3e7339f0469e40730d0251d1d26c85fd5e39ddc8ecca5a98c1493ce52c9fb1bda6b3e015ccf71a8ebb0817f60c4c523269ecd0afdef21c9faf862bc69bbb8df6e88376f9f87f0139e323b73dc1b59172de5a2789f1895a3cc65d784ad3dd0919231d90f8f19c778698d1210203010001300d06092a864886f70d010105050003818100210e39580e198469e63f6fc43557295c94ebb60f0a4c81b3c15749b69f85ad8d9a0ef006137c5a1f624cc535fa30d54052477a9246266973f09b3189818a77f7a1039de32b74777e2838c4c5f81b2198531f3cf8a0b4a4fecbaf9ee3536e1b15dee7f28e389e2aff656afa6f4bb408f1910c75180250be64b720a1179df64b20"),
            new Signature("30820267308201d0a00302010202044ecb7d98300d06092a864886f70d01010505003078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e506179301e170d3131313132323130343634385a170d3336313131353130343634385a3078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e50617930819f300d06092a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaaa430ecd929d562b1ff56cef0e21c87260c63ce3ca868bf5974c14d9255940da7b6cd07483f4b4243fd1825b270508eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5ee94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d0101050500038181001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb78364c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda")
    };

    /**
     * MTT插件
     */
    PluginHost pluginHost;

    /**
     * Gives PluginHost the same PluginManager, so both see one plugin list. It then registers this
     * object with the browser loader, which is how onBroadcast gets called. NotificationHelper is
     * initialised here, before any showNotifyBar or clearNotifyBar call can use it.
     */
    public PluginEngine() {
        pluginHost = new PluginHost(BrowserEngine.getInstance().getContext(), pluginRegistry);
        BrowserEngine.getInstance().getBrowserLoader().addListener(this);
        NotificationHelper.init(BrowserEngine.getInstance().getContext());
    }

    /**
     * Builds a three-button dialog with the first button styled green and the others default,
     * closable by back or by an outside touch. It is shared by both showDialog overloads. A null
     * listener is allowed, and clicks then do nothing.
     */
    private CommonDialog createDialog(String title, String button1, String button2,
                                      String button3, final DialogClickListener listener) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        builder.setButton1(button1, CommonDialog.ButtonType.GREEN);
        builder.setButton2(button2, CommonDialog.ButtonType.DEFAULT);
        builder.setButton3(button3, CommonDialog.ButtonType.DEFAULT);
        final CommonDialog dialog = builder.build();
        dialog.setBackMode(1);
        dialog.setCancelableAndOutside(true, true);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click ids 100, 101 and 102 are routed to onOK, onCancel and onOther; any other
                // id is ignored.
                switch (v.getId()) {
                    case 100:
                        if (listener != null) {
                            listener.onOK();
                        }
                        break;
                    case 101:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                    case 102:
                        if (listener != null) {
                            listener.onOther();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        return dialog;
    }

    /**
     * 获取插件服务单例
     */
    @Deprecated
    public static PluginEngine getInstance() {
        // The first call constructs the engine, and with it registers the loader listener; later
        // calls return that same object.
        if (instance == null) {
            instance = new PluginEngine();
        }
        return instance;
    }

    /**
     * 刷新窗口列表中指定ID的窗口
     */
    private void refreshWindowList(List<Integer> windowIDList, ArrayList<BrowserTab> windowList) {
        // Returns early on a null or empty id list or tab list, so no work is posted in those
        // cases.
        if (windowIDList == null || windowIDList.size() == 0 || windowList == null || windowList.size() == 0)
            return;

        for (final BrowserTab tab : windowList) {
            if (tab != null && windowIDList.contains(tab.getTabId())) {
                // Each matching tab gets its own Runnable on the main looper, so the stop, reset
                // and deactivate run on the main thread whatever thread refreshWindow was called
                // from. refreshWindow therefore returns before any tab is reset.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        tab.stopAndReset();
                        tab.setActive(false);
                    }

                });
            }
        }
    }

    /**
     * 处理从浏览器传过来的广播
     */
    @Override
    public void onBroadcast(Intent intent) {
        // ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED refresh the plugin lists; the pay-result
        // action opens a URL; screen on and off are forwarded to the jar loader. Other actions are
        // ignored.
        if (intent != null) {
            String action = intent.getAction();
            //安装和删除插件的时候，更新插件列表
            if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) || action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                //返回包名
                String packageName = intent.getDataString();
                String ss = intent.getScheme();
                if (ss != null) {
                    // Strips the scheme and its colon from the data string:
                    // "package:com.example.p" with scheme "package" becomes "com.example.p". With
                    // no scheme the full data string is kept.
                    packageName = packageName.substring(ss.length() + 1);
                }
                // 安装成功
                if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                    onPackageAdded(packageName);
                }
                //删除成功
                else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                    onPackageRemoved(packageName);
                }
            } else if (action.equalsIgnoreCase("com.android.browserirob.action.qqbrowser.uppay")) {
                // This action is the resultIntentAction that handlePluginUrl puts into the pay
                // request. The plugin's reply therefore lands here, and its non-empty "ResultURL"
                // extra is opened with source byte 9.
                Bundle bundle = intent.getExtras();
                String url = bundle.getString("ResultURL");
                if (!TextUtils.isEmpty(url)) {
                    BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 9);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                JarPluginLoader.getInstance().onScreenOff();
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                JarPluginLoader.getInstance().onScreenOn();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Passes configuration changes straight to the jar loader; PluginHost is not notified.
        JarPluginLoader.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * 安装成功
     */
    public void onPackageAdded(String pkgName) {
        // Only packages whose signature the registry recognises are recorded, with the registry
        // updated before the host is told. Any other installed package is ignored.
        if (pluginRegistry != null && pluginRegistry.hasKnownSignature(pkgName)) {
            pluginRegistry.onPackageAdded(pkgName);
            pluginHost.notifyPackageAdded(pkgName);
        }
    }

    @Deprecated
    public void dispatchEvent(String action, Bundle bundle) {
        // Events sent before handlePluginUrl has run at least once are dropped silently.
        if (initialized) {
            pluginHost.dispatchEvent(action, bundle);
        }
    }

    @Deprecated
    public boolean launchPlugin(String pluginUrl, final int resourceType, String eventTargetTitle, String eventTargetText) {
        if (pluginUrl == null) {
            return false;
        }
        // The plugin package name is the URL's first path segment as UrlParser returns it; a null
        // URL or a null segment makes the launch fail with false.
        String pluginPackageName = UrlParser.getFirstPathSegment(pluginUrl);
        if (pluginPackageName == null) {
            return false;
        }
        Bundle bundle = new Bundle();

        // Page URL and title are added only when a task is active and a current tab exists. Pages
        // implementing ReadCallback2 report them through their own getters, and other pages
        // through getUrl and getTitle.
        if (BrowserEngine.getInstance().getPageController().isTaskActive()) {
            // 必须当前窗口不为空
            if (BrowserEngine.getInstance().getTabManager().getCurrentTab() != null) {
                BrowserPage curPage = BrowserEngine.getInstance().getCurrentPage();
                if (curPage instanceof ReadCallback2) {
                    ReadCallback2 page = (ReadCallback2) curPage;
                    bundle.putString("PageUrl", page.getPageUrl());
                    bundle.putString("PageTitle", page.getPageTitle());
                } else if (curPage != null) {
                    bundle.putString("PageUrl", curPage.getUrl());
                    bundle.putString("PageTitle", curPage.getTitle());
                }
            }
        }

        // The data directory is the plugin root, the package name and a trailing separator: root
        // "/r/plugins" and package "p" give "/r/plugins/p/". If creating it throws, "DataPath" is
        // left out but the launch still goes ahead.
        String baseDataPath = PluginDirs.getPluginRootDir().getAbsolutePath() + File.separator + pluginPackageName + File.separator;
        try {
            FileUtils.forceMkdir(new File(baseDataPath));
            bundle.putString("DataPath", baseDataPath);
        } catch (IOException ioe) {
        }

        if (pluginUrl != null) {
            bundle.putString("LauncherUrl", pluginUrl);
        }

        // "EventTargetUrl" repeats the launcher URL, and "ResourceType" passes the caller's value
        // through unchanged (handlePluginUrl passes -1).
        bundle.putString("EventTargetUrl", pluginUrl);
        bundle.putString("EventTargetTitle", eventTargetTitle);
        bundle.putString("EventTargetText", eventTargetText);
        bundle.putInt("ResourceType", resourceType);

        boolean bRet = false;

        // Starts only if the registry or the jar loader knows the package; otherwise the method
        // returns false without starting anything.
        if (isPluginInstalled(pluginPackageName)) {
            bRet = JarPluginLoader.getInstance().startPlugin(pluginPackageName, bundle);
        }

        return bRet;
    }

    @Deprecated
    public boolean handlePluginUrl(String rawUrl, String mimeType) {
        boolean success = true;

        // The first call scans installed plugins and sets initialized. That flag opens the gates
        // in dispatchEvent, sendEventToPlugin and openPlugin's flash branch.
        if (!initialized) {
            pluginRegistry.scanPlugins();
            initialized = true;
        }

        if (rawUrl.contains("qb://addon/")) {
            // Add-on URLs are launched and the launch result is ignored, so this branch returns
            // true even if the plugin was not started.
            launchPlugin(rawUrl, -1, null, null);
        } else {
            if (rawUrl.contains("qb://player/")) {

                //if this is unkown flash url
                if ("x-shockwave-flash".equalsIgnoreCase(UrlParser.getFirstPathSegment(rawUrl))) {
                    return openPlugin(rawUrl, "com.tencent.qb.plugin.plugingamezone");
                }

                // Otherwise the mime type and query bundle are taken from the URL, and either
                // being null returns false. Control then continues to the pay check below, so a
                // player URL that is not also a pay URL returns false even after its event is
                // dispatched.
                String flashMimeType = UrlParser.resolveFlashMimeType(rawUrl);
                Bundle data = UrlParser.parseQueryToBundle(rawUrl);
                if (flashMimeType == null || data == null)
                    return false;

                dispatchEvent(flashMimeType, data);
            }

            // Pay URLs are matched after lower-casing and trimming, but the untouched raw URL is
            // what goes into the bundle.
            if (UrlUtils2.isUpPayUrl(rawUrl.toLowerCase().trim())) {
                Bundle data = new Bundle();
                data.putInt("reqOriginalId", 1);
                data.putString("uppayuri", rawUrl);
                data.putString("resultIntentAction", "com.android.browserirob.action.qqbrowser.uppay");

                // The pay request is delivered only if a plugin is registered under mimeType and
                // its signature equals the registry's known signature for that name. A null on
                // either side or a mismatch returns false.
                InstalledPlugin plugin = getRegistry().findPlugin(mimeType);
                if (null == plugin) {
                    success = false;
                } else {
                    String signature = plugin.getSignature();
                    String knownSignature = pluginRegistry.getKnownSignature(mimeType);
                    if (null == signature || null == knownSignature || !signature.equals(knownSignature)) {
                        success = false;
                    } else {
                        sendEventToPlugin(mimeType, data);
                    }
                }
            } else {
                success = false;
            }
        }
        return success;
    }

    @Override
    public boolean addFloatView(View view, FrameLayout.LayoutParams params) {
        // Rejects a null view or null params with false. For a view whose simple class name
        // matches "AutoRefreshFloatView" on large screens, the caller's params are changed in
        // place, so a top margin of 40 becomes 80.
        if (view == null || params == null)
            return false;
        // 大屏设备上自动刷新浮层的上边距加倍
        if ("AutoRefreshFloatView".equalsIgnoreCase(view.getClass().getSimpleName())) {
            if (DeviceUtils2.isLargeScreen()) {
                params.topMargin = params.topMargin * 2;
            }
        }
        // Returns true once the view has been handed over, whatever addContentViewIfAttached then
        // does with it.
        BrowserEngine.getInstance().addContentViewIfAttached(view, params);
        return true;
    }

    /**
     * 删除成功
     */
    public void onPackageRemoved(String pkgName) {

        /***
         * 支付宝插件不删除数据目录
         */
        if (!TextUtils.isEmpty(pkgName) && !pkgName.equalsIgnoreCase("com.alipay.android.app")) {
            String baseDataPath = PluginDirs.getPluginRootDir().getAbsolutePath() + File.separator + pkgName + File.separator;
            try {
                File filePath = new File(baseDataPath);
                if (filePath.exists()) {
                    FileUtils.delete(filePath);
                }
            } catch (Exception e) {
            }
        }
        pluginRegistry.onPackageRemoved(pkgName);
        pluginHost.notifyPackageRemoved(pkgName);
    }

    /**
     * 发送事件给指定插件
     *
     * @param pluginPkg 插件包名
     */
    @Deprecated
    public void sendEventToPlugin(String pluginPkg, Bundle eventData) {
        // Needs initialized and non-null event data. The package is looked up in the registry, and
        // the plugin's name and path are handed to PluginHost; unknown packages are ignored.
        if (initialized && eventData != null) {
            InstalledPlugin installedplugin = getRegistry().findPlugin(pluginPkg);
            if (installedplugin != null) {
                pluginHost.launchPlugin(installedplugin.getName(), installedplugin.getPath(), eventData);
            }
        }
    }

    /**
     * 服务是否初始化
     */
    @Deprecated
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns false for an empty URL or mime type, and makes sure the jar loader is initialised
     * before querying it.
     */
    public boolean openPlugin(String rawUrl, String mimeType) {
        boolean success = true;

        if (StringUtils.isEmpty(rawUrl) || StringUtils.isEmpty(mimeType)) {
            return false;
        }

        if (!JarPluginLoader.getInstance().isReady()) {
            JarPluginLoader.getInstance().init();
        }

        // Has three paths. If the jar loader knows the mime type, it is started with the URL.
        // Otherwise, if PluginHost has the named flash plugin, the flash flow below runs. In every
        // other case the jar loader is still asked to start the mime type.
        if (JarPluginLoader.getInstance().hasPlugin(mimeType)) {
            Bundle bundle = new Bundle();
            bundle.putString("EventTargetUrl", rawUrl);
            JarPluginLoader.getInstance().startPlugin(mimeType, bundle, false);
        } else if (pluginHost != null && pluginHost.getFlashPlugin("com.microrapid.flash") != null) {
            try {
                // When PluginService has info for the mime type, the choice dialog is shown and
                // true is returned, whatever showPluginDialog decided. A RemoteException falls
                // through to the flash player path.
                QBPluginItemInfo pluginInfo = PluginService.getInstance().getPluginInfo(mimeType);
                if (pluginInfo != null) {
                    showPluginDialog(mimeType, rawUrl);
                    return success;
                }
            } catch (RemoteException re) {
            }

            mimeType = UrlParser.resolveFlashMimeType(rawUrl);

            Bundle data = UrlParser.parseQueryToBundle(rawUrl);
            // The flash player opens only after initialization and with a parsed query bundle;
            // otherwise the method returns false.
            if (!initialized || data == null) {
                success = false;
            } else {
                pluginHost.openFlashPlayer(data);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("EventTargetUrl", rawUrl);
            JarPluginLoader.getInstance().startPlugin(mimeType, bundle, false);
        }

        return success;
    }

    public PluginManager getRegistry() {
        return pluginRegistry;
    }

    /**
     * 包名是否有安装插件
     */
    public boolean isPluginInstalled(String pkgName) {
        // Matches case-insensitively against registry plugin names first, then asks the jar
        // loader, so a plugin known to either counts as installed.
        List<InstalledPlugin> plugins = getRegistry().getPlugins();
        if (plugins != null) {
            for (int i = 0; i < plugins.size(); i++) {
                if (pkgName.equalsIgnoreCase(plugins.get(i).getName())) {
                    return true;
                }
            }
        }

        return JarPluginLoader.getInstance() != null &&
                JarPluginLoader.getInstance().hasPlugin(pkgName);

    }

    //显示插件提示弹窗
    public boolean showPluginDialog(final String name, String url) {
        // Returns whether the jar loader reports a plugin state above zero, for example state 2
        // gives true and 0 gives false. No dialog is shown and false is returned when the
        // PluginService lookup throws or the info has no title.
        boolean success = false;

        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(url)) {
            final String webUrl = url;
            // The OK button opens the plugin through the loader session with a bundle holding only
            // "EventTargetUrl". The query bundle parsed from the same URL is kept for the flash
            // player fallback.
            final Bundle eventBundle = new Bundle();
            eventBundle.putString("EventTargetUrl", webUrl);
            final Bundle flashData = UrlParser.parseQueryToBundle(webUrl);
            success = (JarPluginLoader.getInstance().getPluginState(name) > 0);

            if (TextUtils.isEmpty(name)) {
                return false;
            }

            QBPluginItemInfo pluginInfo = null;
            try {
                pluginInfo = PluginService.getInstance().getPluginInfo(name);
            } catch (RemoteException re) {
                return false;
            }

            if (pluginInfo == null || StringUtils.isEmpty(pluginInfo.mTitle)) {
                return false;
            }

            // Both branches build the same two-button dialog from the plugin's formatted summary.
            // They differ only in cancel: here cancel just marks the plugin as user-cancelled.
            if (success) {
                DialogBuilder builder = new DialogBuilder();
                builder.setButton1(ResourceHelper.getStringById(R.string.aa), CommonDialog.ButtonType.GREEN);
                builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
                final CommonDialog dialog = builder.build();
                dialog.addDefaultText(JarPluginLoader.getInstance().formatSummary(pluginInfo.mDetailSumary));
                dialog.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100: {
                                JarPluginSession session = JarPluginLoader.getInstance().getSession();
                                if (session != null) {
                                    session.openPlugin(name, eventBundle);
                                }
                                dialog.dismiss();
                            }
                            break;

                            case 101: {
                                PluginInfo info = JarPluginLoader.getInstance().getPluginInfo(name);
                                if (info != null) {
                                    info.userCancelled = true;
                                }
                                dialog.dismiss();
                            }

                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
            // 取消时改用Flash播放器打开
            else if (pluginInfo != null) {
                DialogBuilder builder = new DialogBuilder();
                builder.setButton1(ResourceHelper.getStringById(R.string.aa), CommonDialog.ButtonType.GREEN);
                builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
                final CommonDialog dialog = builder.build();
                dialog.addDefaultText(JarPluginLoader.getInstance().formatSummary(pluginInfo.mDetailSumary));
                dialog.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100: {
                                // OK needs a live loader session; without one, the dialog simply
                                // closes.
                                JarPluginSession session = JarPluginLoader.getInstance().getSession();
                                if (session != null) {
                                    session.openPlugin(name, eventBundle);
                                }
                                dialog.dismiss();
                            }
                            break;

                            case 101: {
                                PluginInfo info = JarPluginLoader.getInstance().getPluginInfo(name);
                                if (info != null) {
                                    info.userCancelled = true;
                                }
                                pluginHost.openFlashPlayer(flashData);
                                dialog.dismiss();
                            }
                            break;

                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        }

        return success;
    }

    @Override
    public void clearNotifyBar() {
        // Cancels the notification under notifyId, the same id every showNotifyBar call posts
        // with.
        NotificationHelper.cancelNotification(BrowserEngine.getInstance().getContext(), notifyId);
    }

    @Override
    public void closeDialog() {
        // Dismisses and clears only the shared dialog field; dialogs from showPluginDialog are
        // local and not affected.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;
        }
    }

    public PluginHost getPluginHost() {
        // The constructor already creates the host, so this lazy branch only runs if pluginHost
        // was cleared; a rebuilt host shares the same registry.
        if (pluginHost == null) {
            pluginHost = new PluginHost(BrowserEngine.getInstance().getContext(), pluginRegistry);
        }

        return pluginHost;
    }

    public boolean uninstallPlugin(String mimeType) {
        // Only requests removal through the system ACTION_DELETE screen for "package:" plus the
        // name; NEW_TASK lets the activity start from this context. True means the request was
        // made. Actual removal arrives later through onBroadcast as ACTION_PACKAGE_REMOVED.
        if (!TextUtils.isEmpty(mimeType)) {
            if (isPluginInstalled(mimeType)) {
                Uri packageUri = Uri.parse("package:" + mimeType);
                Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BrowserEngine.getInstance().getContext().startActivity(intent);

                return true;
            }
        }

        return false;
    }

    /**
     * Generated once per class load and shared by the posted notification, its PendingIntent
     * request code and clearNotifyBar.
     */
    private static final int notifyId = NotificationHelper.generateNotifyId();
    /**
     * Holds at most one dialog from showAlertDialog or showDialog; each new one dismisses and
     * replaces the previous one, and closeDialog clears it.
     */
    CommonDialog dialog;

    @Override
    public void doShareImage(final Bitmap bitmap) {
        // Registers the share entry with its target path before the file exists. The PNG is
        // written afterwards on a background thread, so readers of the path may briefly find no
        // file. The name is the current time in milliseconds, giving saveDir + "/<millis>.png".
        if (bitmap != null) {
            BrowserTab curTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            BrowserPage curPage = curTab != null ? curTab.getPage() : null;
            String title = curPage != null ? curPage.getTitle() : null;
            ShareInfo info = new ShareInfo(1);
            info.setThumbnail(bitmap)
                    .setTitle(title).setFilePath("local");
            final String path =
                    SharePicLoader.saveDir + "/"
                            + System.currentTimeMillis()
                            + ".png";

            info.setSrcPath(path);
            BrowserEngine.getInstance().addToMenu(info);

            new Thread("Plugin_Share_Image") {
                @Override
                public void run() {
                    super.run();
                    FileUtils.saveImage(new File(path),
                            bitmap,
                            Bitmap.CompressFormat.PNG);
                }
            }.start();
        }
    }

    @Override
    public void download(ArrayList<PluginPojo.DownFileInfo> list, IDownloadClient client) {
    }

    @Override
    public void downloadUrl(ArrayList<PluginPojo.DownFileInfo> list, IDownloadClient client) {
    }

    //获取插件版本号
    public int getPluginVersion(String pName) {
        // Returns -1 for a null name or an unknown plugin. Otherwise it takes the first
        // case-insensitive registry match and the first jar-loader match and returns the larger
        // version: registry 3 and loader 5 give 5, loader 4 alone gives 4.
        if (pName != null) {
            int code = -1;
            List<InstalledPlugin> pluginList = getRegistry().getPlugins();

            if (pluginList != null) {
                for (int index = 0; index < pluginList.size(); ++index) {
                    InstalledPlugin plugin = pluginList.get(index);
                    if (plugin != null && pName.equalsIgnoreCase(plugin.getName())) {
                        code = plugin.getVersion();
                        break;
                    }
                }
            }

            for (PluginInfo pi : JarPluginLoader.getInstance().getPluginList()) {
                if (pi != null && pi.packageName != null &&
                        pi.packageName.equalsIgnoreCase(pName)) {
                    code = code > pi.versionCode ? code : pi.versionCode;
                    break;
                }
            }
            return code;
        } else
            return -1;
    }

    public boolean startUnionPay(String payCode) {
        // Hands the pay code to the URL router under a fixed package name and reports true whether
        // or not routing succeeds.
        String mimeType = "com.unionpay.uppay";
        QbUrlRouter.handlePluginUrl(payCode, mimeType);
        return true;
    }

    public int countPluginsByExt(String fileExt) {
        int count = 0;
        ArrayList<QBPluginItemInfo> pluginList = null;
        // If the remote call throws, the list stays null and the count is 0. Extensions must match
        // exactly, case included, so "APK" does not count for "apk".
        try {
            pluginList = (ArrayList<QBPluginItemInfo>) PluginService.getInstance().getAllPluginList();
        } catch (RemoteException re) {

        }
        if (pluginList != null) {
            for (QBPluginItemInfo pi : pluginList) {
                if (pi != null && pi.mExt != null && pi.mExt.contentEquals(fileExt)) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public List<Integer> getAllWindowID() {
        // Collects ids of non-null tabs in tab-manager order; an absent tab list gives an empty
        // list, not null.
        List<Integer> idList = new ArrayList<Integer>();
        ArrayList<BrowserTab> windowList = BrowserEngine.getInstance().getTabManager().getTabs();

        if (windowList != null) {
            for (BrowserTab tab : windowList) {
                if (tab != null) {
                    idList.add(Integer.valueOf(tab.getTabId()));
                }
            }
        }

        return idList;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public Context getBrowserAppContext() {
        // Returns the current Activity from FunctionWindowManager rather than the application
        // context, so it may be null when no activity is current.
        return FunctionWindowManager.getInstance().getCurrentActivity();
    }

    @Override
    public String getBrowserInfo(String key) {
        String ret = null;

        // Keys are matched case-insensitively; a null or unrecognised key returns null. "VERSION"
        // is a fixed string, and the others come from the HTTP, UA and WUP helpers.
        if (key != null) {
            if (key.equalsIgnoreCase("UA")) {
                ret = HttpUtils.getDefaultUserAgent();
            } else if (key.equalsIgnoreCase("QUA")) {
                ret = UserAgentUtils.getDefaultUserAgent();
            } else if (key.equalsIgnoreCase("GUID")) {
                ret = BrowserEngine.getInstance().getWupFactory().getGuid();
            } else if (key.equalsIgnoreCase("VERSION")) {
                ret = "5.6";
            } else if (key.equalsIgnoreCase("LC")) {
                ret = UserAgentUtils.getLocaleCode();
            } else if (key.equalsIgnoreCase("QAUTH")) {
                ret = UserAgentUtils.getWupManager().getAuthToken();
            }
        }

        return ret;
    }

    @Override
    public int getCurrentWindowID() {
        BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        // -1 signals that there is no current tab.
        return tab == null ? -1 : tab.getTabId();
    }

    @Override
    public String getDataPath(IPluginBase plugin) {
        String baseDataPath = null;

        if (plugin != null) {
            String pkgName = plugin.getPackageName();
            if (!StringUtils.isEmpty(pkgName)) {
                // Unlike launchPlugin's "DataPath", this has no trailing separator: root
                // "/r/plugins" and package "p" give "/r/plugins/p". It returns null for a null
                // plugin or an empty package name.
                baseDataPath = PluginDirs.getPluginRootDir().getAbsolutePath() + File.separator + pkgName;
            }
        }

        return baseDataPath;
    }

    @Override
    public int getFontSizeGear() {
        return BrowserEngine.getInstance().getSettings().getFontSizeGear();
    }

    @Override
    public Bitmap getPageSnapshot(int type) {
        final int MAX_PICTURE_HEIGHT = 20000;
        Bitmap bitmap = null;
        HomeContentView homePage = BrowserEngine.getInstance().getTabManager().getTabContainer();
        BrowserTab curTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        BrowserPage page = curTab != null ? curTab.getPage() : null;

        // Without both a home container and a current page, every type returns null, as does any
        // type other than 1, 2 or 3.
        if (homePage != null && page != null) {
            switch (type) {
                case 1:
                case 2:
                    // Types 1 and 2 draw the visible container at its current size over the page
                    // background colour, then the address bar on top if it is visible.
                    bitmap = Bitmap.createBitmap(
                            homePage.getWidth(),
                            homePage.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        Canvas canvas = new Canvas(bitmap);
                        if (canvas != null) {
                            int bgColor = BrowserEngine.getInstance().getLoader().getPageBackgroundColor();
                            canvas.drawColor(bgColor);
                            homePage.draw(canvas);
                            SlidingBarLayout addressBar = AddressBarController.getInstance().createAddressBar();
                            if (addressBar != null && addressBar.getBarVisibility() == View.VISIBLE) {
                                addressBar.draw(canvas);
                            }
                        }
                    }
                    break;
                case 3:

                    if (page != null) {
                        // Type 3 snapshots the whole page and caps the bitmap height at
                        // MAX_PICTURE_HEIGHT, so a picture 35000 tall yields a 20000-high bitmap.
                        // A picture of zero width yields null.
                        Picture pic = page.snapshotWholePage(0, 0, BrowserPage.SnapshotMode.RESPECT_NONE, 1);
                        if (pic != null) {
                            if (pic.getWidth() > 0) {
                                bitmap = ColorUtils.pictureToBitmap(pic,
                                        pic.getWidth(),
                                        pic.getHeight() <= MAX_PICTURE_HEIGHT ? pic.getHeight() :
                                                MAX_PICTURE_HEIGHT,
                                        true,
                                        true,
                                        Bitmap.Config.ARGB_8888);
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        return bitmap;
    }

    @Override
    public boolean getSnapshotToFileSynchronously(String path, int captureMode) {
        boolean success = false;

        BrowserTab curTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        BrowserPage page = curTab != null ? curTab.getPage() : null;
        // Works only when the current page is an X5PageContainer. A ReadCallback2 main page is
        // captured only if its web view is itself an X5PageContainer; otherwise the container's
        // own web view is captured in RGB_565. Every other case returns false.
        if (page instanceof X5PageContainer) {

            X5PageContainer container = (X5PageContainer) page;
            BrowserPage mainPage = container.getMainPage();
            if (mainPage instanceof ReadCallback2) {
                IX5WebView webview = ((ReadCallback2) mainPage).getWebView();
                if (webview instanceof X5PageContainer) {
                    success = ((X5PageContainer) webview).getWebView().
                            capturePageToFile(Bitmap.Config.RGB_565, path, true, 0, 0);
                }
            } else {
                success = container.getWebView().
                        capturePageToFile(Bitmap.Config.RGB_565, path, true, 0, 0);
            }
        }

        return success;
    }

    @Override
    public int getTextColor() {
        return 0;
    }

    @Override
    public String getWindowTitleByID(int windowId) {
        // Returns null if no tab has this id or the tab has no page.
        BrowserTab targetTab = BrowserEngine.getInstance().getTabManager().getTabById(windowId);
        if (targetTab != null) {
            BrowserPage targetPage = targetTab.getPage();
            if (targetPage != null) {
                return targetPage.getTitle();
            }
        }

        return null;
    }

    @Override
    public boolean isCurrentWindowHome() {
        BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        boolean isHome = false;

        if (currentTab != null) {
            BrowserPage currentPage = currentTab.getPage();
            // False when there is no current tab or page; otherwise it is the page's own
            // isHomePage answer.
            if (currentPage != null && currentPage.isHomePage()) {
                isHome = true;
            }
        }

        return isHome;
    }

    @Override
    public void openUrl(String rawUrl, boolean noHistory) {
        // Both cases open with source byte 31; noHistory only switches the third argument from 1
        // to 2.
        if (noHistory) {
            BrowserEngine.getInstance().openUrl(rawUrl, (byte) 31, 2);
        } else {
            BrowserEngine.getInstance().openUrl(rawUrl, (byte) 31, 1);
        }
    }

    @Override
    public void openUrl(String rawUrl, boolean noHistory, OpenUrlListener l) {
    }

    @Override
    public boolean refreshWindow(List<Integer> idList) {
        // Returns false only for a null or empty id list. True does not mean any tab matched, and
        // the resets themselves run later on the main thread.
        boolean success = true;

        if (idList == null || idList.size() == 0) {
            success = false;
        } else {
            refreshWindowList(idList, BrowserEngine.getInstance().getTabManager().getTabs());
        }

        return success;
    }

    @Override
    public boolean removeFloatView(View view) {
        boolean success = true;

        // A null view gives false; any other view is handed to removeContentView and reported as
        // removed.
        if (view == null) {
            success = false;
        } else {
            BrowserEngine.getInstance().removeContentView(view);
        }

        return success;
    }

    @Override
    public void requestClose(IPluginBase plugin) {
        // Closes through the jar loader with false, the same loader that starts plugins in
        // openPlugin and launchPlugin.
        JarPluginLoader.getInstance().closePlugin(plugin, false);
    }

    @Override
    public void showAlertDialog(String msg, final DialogClickListener listener) {
        // Replaces any previous shared dialog, dismissing it first if it is showing, so only one
        // callback dialog is ever held.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);
        builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
        dialog = builder.build();
        dialog.setBackMode(1);
        dialog.addDefaultText(msg);
        // The click ids follow the same 100, 101, 102 mapping as createDialog, so the listener
        // contract matches the showDialog overloads.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 100:
                        if (listener != null) {
                            listener.onOK();
                        }
                        break;
                    case 101:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                    case 102:
                        if (listener != null) {
                            listener.onOther();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showConfirmDialog(DialogClickListener l) {
    }

    @Override
    public void showDialog(View view, String title, String button1, String button2,
                           String button3, final DialogClickListener listener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;
        }

        // The caller's view is added as the dialog's content; title and buttons come from
        // createDialog.
        dialog = createDialog(title, button1, button2, button3, listener);
        dialog.addToContent(view);
        dialog.show();
    }

    @Override
    public void showDialog(String title, String msg, String button1, String button2,
                           String button3, final DialogClickListener listener, boolean needInput) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;
        }

        // needInput is passed with the centred text to the dialog, which decides whether an input
        // field appears.
        dialog = createDialog(title, button1, button2, button3, listener);
        dialog.addCenteredText(msg, needInput);
        dialog.show();
    }

    @Override
    public void showFilePathToaster(String msg, String title, String filePath, boolean bInstallOnClick) {
        // Splits the path into parent directory and file name: "/d/x/a.apk" gives "/d/x" and
        // "a.apk". The title argument is not passed on.
        NotifyHelper.showFileMessage(msg, new java.io.File(filePath).getParent(), new java.io.File(filePath).getName(), bInstallOnClick);
    }

    @Override
    public void showFloatWidget(final int aniDuration, Bitmap sourceView, Bitmap popupView,
                                Point sourcePoint, final Point destPoint, final AnimationListener listener,
                                int compositeMode) {
        // Returns without animating or calling the listener when either bitmap or the destination
        // is null, or the duration is zero or negative.
        if (sourceView == null ||
                popupView == null || destPoint == null || aniDuration <= 0) {
            return;
        }

        Activity curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        QBFrameLayout source;
        try {
            // Views use the current Activity when DeviceUtils2 asks for an activity context and
            // one exists, else the app context. If construction throws, the widget is abandoned.
            source = new QBFrameLayout(
                    (DeviceUtils2.useActivityContext && curActivity != null) ?
                            curActivity : BrowserEngine.getInstance().getContext());
        } catch (Exception e) {
            return;
        }

        // In night mode the container is drawn at half alpha.
        float eleAlpha = 1f;
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            eleAlpha = 0.5f;
        }
        source.setBackgroundDrawable(new BitmapDrawable(BrowserEngine.getInstance().getContext().getResources(), sourceView));
        ViewAlphaHelper.setAlpha(source, eleAlpha);

        QBImageView2 sourceIcon;
        try {
            sourceIcon = new QBImageView2(
                    (DeviceUtils2.useActivityContext && curActivity != null) ?
                            curActivity : BrowserEngine.getInstance().getContext());
        } catch (Exception e) {
            return;
        }

        sourceIcon.setScaleType(ImageView.ScaleType.CENTER);
        sourceIcon.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        sourceIcon.setImageBitmap(popupView);
        ViewAlphaHelper.setAlpha(sourceIcon, eleAlpha);
        source.addView(sourceIcon);

        Point src = sourcePoint;
        // A null source point centres the source bitmap on the screen: 1080 wide with a 200-wide
        // bitmap gives x = 440.
        if (src == null) {
            int offsetX = (BrowserEngine.getInstance().getScreenWidth() - sourceView.getWidth()) / 2;
            int offsetY = (BrowserEngine.getInstance().getScreenHeight() - sourceView.getHeight()) / 2;
            src = new Point(offsetX, offsetY);
        }

        // These alphas replace the one set on the icon above; the icon then fades to 0.2 over the
        // same duration as the bezier flight.
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            ViewAlphaHelper.setAlpha(sourceIcon, 0.39f);
        } else {
            ViewAlphaHelper.setAlpha(sourceIcon, 0.78f);
        }
        ViewPropertyAnimatorWrapper.animate(sourceIcon)
                .alpha(0.2f)
                .setDuration(aniDuration)
                .start();

        // The bezier view moves the container from the source point to the destination and reports
        // start and end to the optional listener.
        final QBBezierAnimView animView = new QBBezierAnimView();
        animView.mAnimTime = aniDuration;
        animView.setQBBezierAnimListener(new QBBezierAnimView.AnimListener() {

            @Override
            public void onAnimStart() {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimEnd() {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

        });
        animView.setAnimPoint(src.x, src.y, destPoint.x, destPoint.y);
        animView.setContent(source);
        animView.show();
        animView.startBezierAnim();
    }

    @Override
    public Intent showNotifyBar(String strUrl, String strTitle,
                                String strTicker, String strContent, boolean sound,
                                Bitmap imgIcon, boolean statusbar_pull_down_flag) {
        // -1 is the marker for "no origin", so the intent gets no fromWhere extra.
        return showNotifyBar(
                strUrl, strTitle, strTicker,
                strContent, sound, imgIcon,
                statusbar_pull_down_flag, (byte) -1);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Intent showNotifyBar(String strUrl, String strTitle,
                                String strTicker, String strContent, boolean sound,
                                Bitmap imgIcon, boolean statusbar_pull_down_flag, byte fromWhere) {
        Bitmap picNotification = imgIcon;
        Resources res = BrowserEngine.getInstance().getContext().getResources();

        // Builds the tap intent: MainActivity with ACTION_VIEW, a new task and the self_request
        // flag. Data is set only when the URL converts to a scheme URL.
        Intent intent = new Intent(BrowserEngine.getInstance().getContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("self_request", true);
        if (fromWhere != -1) {
            intent.putExtra("fromWhere", fromWhere);
        }
        String schemeUrl = UrlUtils2.toSchemeUrl(strUrl);
        if (schemeUrl != null) {
            intent.setData(Uri.parse(schemeUrl));
        }

        // The PendingIntent uses notifyId as its request code, the same id the notification is
        // posted under.
        PendingIntent newPendingIntent = PendingIntent.getActivity(
                BrowserEngine.getInstance().getContext(), notifyId, intent, 0);
        NotificationBuilder builder =
                new NotificationBuilder(BrowserEngine.getInstance().getContext());

        builder.setWhen(java.lang.System.currentTimeMillis());
        builder.setOngoing(false);
        builder.setContentIntent(newPendingIntent);
        // Without an icon, the app icon drawable is used, read as a BitmapDrawable. The small icon
        // depends on statusbar_pull_down_flag.
        if (picNotification == null) {
            picNotification = ((BitmapDrawable) res.getDrawable(com.tencent.mtt.R.drawable.application_icon)).getBitmap();
        }

        builder.setLargeIcon(picNotification);
        if (statusbar_pull_down_flag)
            builder.setSmallIcon(com.tencent.mtt.R.drawable.plugin_refresh_appp_icon_small);
        else
            builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);

        // set title
        if (!StringUtils.isEmpty(strTitle)) {
            builder.setTitle(strTitle);
        }

        // set content
        if (!StringUtils.isEmpty(strContent)) {
            builder.setContent(strContent);
        }

        // set ticker
        if (!StringUtils.isEmpty(strTicker)) {
            builder.setTicker(strTicker);
        }

        NotificationHelper.postNotification(BrowserEngine.getInstance().getContext(), builder.build(), notifyId, sound);

        // Returns the tap intent so the caller can inspect it; the notification itself has already
        // been posted.
        return intent;
    }

    @Override
    public void showToaster(String msg) {
        ToastHelper.showBottomToast(msg, 1);
    }

    @Override
    public void userBehaviorStatistics(int behaviorId) {
        // The numeric id is reported once as its decimal string, so 42 is sent as "42".
        StatManager3.getInstance().reportBehaviorOnce(String.valueOf(behaviorId));
    }

    @Override
    public void userBehaviorStatistics(int behaviorId, int chargeState) {
        // This overload prefixes "N" and reports with the charge state, so id 42 becomes "N42".
        StatManager3.getInstance().reportBehavior("N" + String.valueOf(behaviorId), chargeState);
    }

    @Override
    public void userBehaviorStatistics(String statDesc) {
        StatManager3.getInstance().reportBehaviorOnce(statDesc);
    }

}
