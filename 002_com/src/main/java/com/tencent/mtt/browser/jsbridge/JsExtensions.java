/*
 * Exposes a flat set of bridge methods to page script. The top-level calls (share, canShareTo,
 * pay, showDialog, setDefaultBrowser, switchToDevicePage) check the host's permission first and
 * then hand off to the JsActions built in the constructor. The grouped calls forward to per-area
 * API objects (account, device, file, network, packages, screen, settings, signature, skin), each
 * created on first use and then reused. The constructor's host is shared by the actions object and
 * every API object. Each gated call looks up its permission with a key made of "x5mtt." and a
 * method name read from the current thread's stack trace.
 */
package com.tencent.mtt.browser.jsbridge;

import com.tencent.mtt.browser.jsapi.AccountJsApi;
import com.tencent.mtt.browser.jsapi.DeviceJsApi;
import com.tencent.mtt.browser.jsapi.DownloadJsApi;
import com.tencent.mtt.browser.jsapi.Network;
import com.tencent.mtt.browser.jsapi.Packages;
import com.tencent.mtt.browser.jsapi.Screen;
import com.tencent.mtt.browser.jsapi.Settings2;
import com.tencent.mtt.browser.jsapi.Signature2;
import com.tencent.mtt.browser.jsapi.Skin;
import com.tencent.mtt.browser.share.WeChatShare;

import org.json.JSONException;
import org.json.JSONObject;

public class JsExtensions {

    private final String name = "JsExtensions";
    /**
     * Only the two share overloads test this for null; every other host access here dereferences
     * it directly.
     */
    protected JsBridgeHost host = null;

    /**
     * Built once in the constructor with the same host, so the gated top-level calls all go
     * through one shared instance.
     */
    protected JsActions actions = null;

    /**
     * These start null and are created on the first call to their accessor (account(), device()
     * and so on), which passes the host and a label string; later calls reuse the same object.
     */
    protected AccountJsApi accountApi = null;
    protected DeviceJsApi deviceApi = null;
    protected DownloadJsApi fileApi = null;
    protected Network networkApi = null;
    protected Packages packagesApi = null;
    protected Screen screenApi = null;
    protected Settings2 settingsApi = null;
    protected Signature2 signatureApi = null;
    protected Skin skinApi = null;

    public JsExtensions(JsBridgeHost host) {
        this.host = host;
        this.actions = new JsActions(host);
    }

    /************************************************************************
     * 一级目录的函数
     ************************************************************************/
    // 分享
    public void share(String params) {
        // The key is "x5mtt." plus the method name at index 2 of the current thread's stack trace,
        // so the permission looked up depends on the call stack at the moment this runs.
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Permission passes when the host returns 1 for the key, or when either the full-trust or
        // the share-trust flag is set; failing all three makes the call a silent no-op.
        if (host != null // 空判断
                && (host.getJsApiPermission(method) == 1 || host.isFullyTrusted() || host.isShareTrusted())) {
            actions.share(params);
        }
    }

    // 分享
    public void share(String params, String extra) {
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (host != null // 空判断
                && (host.getJsApiPermission(method) == 1 || host.isFullyTrusted() || host.isShareTrusted())) {
            actions.share(params, extra);
        }
    }

    // 判断是否支持分享
    public int canShareTo(String params) {
        // Stays -1 when the permission check fails, so a page without rights sees the same answer
        // as an unsupported target.
        int result = -1;
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (host.getJsApiPermission(method) == 1 || host.isFullyTrusted() || host.isShareTrusted()) {
            // Only a provisional value; the switch below always overwrites it once the JSON
            // parses.
            result = 1;

            try {
                JSONObject json = new JSONObject(params);
                // A missing or non-numeric "to_app" yields -1, which falls to the default branch
                // and returns -1; for example, {} gives -1.
                int dest = json.optInt("to_app", -1);

                switch (dest) {
                // targets that need WeChat to be available
                case 1:
                    // Targets 1 and 8 depend on WeChat being present: {"to_app":8} returns 1 only
                    // if WeChatShare.isWeChatAvailable() is true, otherwise -1.
                    result = (WeChatShare.isWeChatAvailable() ? 1 : -1);
                    break;
                case 8:
                    result = (WeChatShare.isWeChatAvailable() ? 1 : -1);
                    break;
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 9:
                case 10:
                case 11:
                    // These targets are reported as supported without any availability check.
                    result = 1;
                    break;
                case 6:
                default:
                    // Target 6 is grouped with every unlisted value, so {"to_app":6} and
                    // {"to_app":12} both return -1.
                    result = -1;
                    break;
                }

            } catch (JSONException e) {
                // Parameters that are not valid JSON give -1, the same result as a refused
                // permission.
                result = -1;
            }
        }

        return result;
    }

    // 调支付
    public void pay(String params, String extra) {
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Payment accepts the same three conditions as sharing, so a host marked share-trusted can
        // also trigger pay.
        if (host.getJsApiPermission(method) == 1 || host.isFullyTrusted() || host.isShareTrusted()) {
            actions.pay(params, extra);
        }
    }

    public void showDialog(String params) {
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Unlike share and pay, the share-trust flag is not enough here; only permission 1 or full
        // trust lets the dialog through.
        if (host.getJsApiPermission(method) == 1 || host.isFullyTrusted()) {
            actions.showDialog(params);
        }
    }

    public void setDefaultBrowser() {
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Same gate as showDialog: permission value 1 for the key, or full trust.
        if (host.getJsApiPermission(method) == 1 || host.isFullyTrusted()) {
            actions.setDefaultBrowser();
        }
    }

    // 显示切换打开方式页面
    public void switchToDevicePage() {
        String method = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Gated like showDialog; with no permission the call returns without any effect or result.
        if (host.getJsApiPermission(method) == 1 || host.isFullyTrusted()) {
            actions.switchToDevicePage();
        }
    }

    /************************************************************************
     * 账号相关
     ************************************************************************/
    public AccountJsApi account() {
        // Lazy creation with no synchronization, so calls from two threads at once could each
        // build an instance.
        if (accountApi == null) {
            accountApi = new AccountJsApi(host, "x5mtt.acount()");
        }
        return accountApi;
    }

    public void delQQInfo(String params) {
        // The account forwarders below call straight into the API object without a permission
        // check in this class.
        account().delQQInfo(params);
    }

    public String getAccountInfo(String params) {
        return account().getAccountInfo(params);
    }

    public String getLoginInfo() {
        return account().getLoginInfo();
    }

    public String getQCookie() {
        // The cookie lookup is scoped to the host's current view id, read fresh on every call.
        String viewId = host.getViewId();
        return account().getQCookies(viewId);
    }

    public String getQQInfo() {
        return account().getQQInfo();
    }

    public String getQQInfo(String params) {
        return account().getQQInfo(params);
    }

    public String getSynchronizeTime() {
        return account().getSynchronizeTime();
    }

    public void logout() {
        account().logout();
    }

    public void saveQQInfo(String uin, String info) {
        account().saveQQInfo(uin, info);
    }

    public void setLoginInfo(String loginInfo) {
        account().setLoginInfo(loginInfo);
    }

    public void setLoginInfo(String loginInfo, String extra) {
        account().setLoginInfo(loginInfo);
    }

    public void setQCookies() {
        account().setQCookies();
    }

    /**
     * The five arguments are passed through unchanged to the account object's matching overload.
     */
    public void setQCookies(String uin, String skey, String sid, String vkey, int type) {
        account().setQCookies(uin, skey, sid, vkey, type);
    }

    public void setQQInfo(String info) {
        account().setQQInfo(info);
    }

    public void switchUser() {
        account().switchUser();
    }

    public void synchronize(String params) {
        account().synchronize(params);
    }

    /************************************************************************
     * Device相关
     ************************************************************************/
    public DeviceJsApi device() {
        // Built on first use with the shared host and then reused, like the other area accessors.
        if (deviceApi == null) {
            deviceApi = new DeviceJsApi(host, "x5mtt.device()");
        }
        return deviceApi;
    }

    public String getDeviceName() {
        return device().getDeviceName();
    }

    public boolean getHardwareAccelerated() {
        return device().getHardwareAccelerated();
    }

    /************************************************************************
     * 下载相关
     ************************************************************************/
    public DownloadJsApi file() {
        // The single download entry point below reaches this object through the lazy accessor.
        if (fileApi == null) {
            fileApi = new DownloadJsApi(host, "x5mtt.file()");
        }
        return fileApi;
    }

    public void downloadFile(String params) {
        file().downloadFile(params);
    }

    /************************************************************************
     * 网络、GPS相关
     ************************************************************************/
    public Network network() {
        if (networkApi == null) {
            networkApi = new Network(host, "x5mtt.network()");
        }
        return networkApi;
    }

    public String getApn() {
        return network().getApn();
    }

    /**
     * The boolean comes straight from the network object; what it signals is decided there.
     */
    public boolean getGeolocation(String params) {
        return network().getGeolocation(params);
    }

    /************************************************************************
     * 包相关
     ************************************************************************/
    public Packages packages() {
        // The package queries below all share this one lazily created instance.
        if (packagesApi == null) {
            packagesApi = new Packages(host, "x5mtt.packages()");
        }
        return packagesApi;
    }

    public void getAllInstalledApps(String params) {
        packages().getAllInstalledApps(params);
    }

    public String getSingleApp(String packageName) {
        return packages().getSingleApp(packageName);
    }

    public void runApk(String packageName) {
        packages().runApk(packageName);
    }

    public String checkApplicationInstallStatus(String params) {
        return packages().checkApplicationInstallStatus(params);
    }

    /**
     * Returns the packages object's int answer unchanged; its meaning is defined by that object.
     */
    public int isApkInstalled(String packageName) {
        return packages().isApkInstalled(packageName);
    }

    /************************************************************************
     * Screen 相关
     ************************************************************************/
    public Screen screen() {
        // Every full-screen and orientation call below shares this one lazily created Screen.
        if (screenApi == null) {
            screenApi = new Screen(host, "x5mtt.screen()");
        }
        return screenApi;
    }

    // 关闭全屏
    public void cancelPageFullScreen() {
        screen().cancelPageFullScreen();
    }

    // 释放屏幕方向锁定
    public void cancelScreenOrientation() {
        screen().cancelScreenOrientation();
    }

    // 请求Window大小（全屏状态下使用）
    public int innerHeightAfterRequestPageFullScreen() {
        // Passes through the height reported by the screen object, which is meant to be read after
        // requestPageFullScreen.
        return screen().innerHeightAfterRequestPageFullScreen();
    }

    // 弹出全屏提示条
    public void requestPageFullScreen() {
        screen().requestPageFullScreen();
    }

    // 锁定屏幕方向-横屏
    public void requestScreenLandscape() {
        screen().requestScreenLandscape();
    }

    // 锁定屏幕方向-竖屏
    public void requestScreenPortrait() {
        screen().requestScreenPortrait();
    }

    /************************************************************************
     * Settings 相关
     ************************************************************************/
    public Settings2 settings() {
        // No forwarding method for settings exists in this class, so callers reach it only through
        // this accessor.
        if (settingsApi == null) {
            settingsApi = new Settings2(host, "x5mtt.settings()");
        }
        return settingsApi;
    }

    /************************************************************************
     * Signature 相关
     ************************************************************************/
    public Signature2 signature() {
        // Created once with the shared host; getCryptText below goes through it.
        if (signatureApi == null) {
            signatureApi = new Signature2(host, "x5mtt.signature()");
        }
        return signatureApi;
    }

    public String getCryptText(String text) {
        return signature().getCryptText(text);
    }

    /************************************************************************
     * Skin 相关
     ************************************************************************/
    public Skin skin() {
        // All skin and night-mode calls below share this lazily created Skin.
        if (skinApi == null) {
            skinApi = new Skin(host, "x5mtt.skin()");
        }
        return skinApi;
    }

    public void downloadSkin(String params) {
        skin().downloadSkin(params);
    }

    public String getDownloadedSkinList() {
        return skin().getDownloadedSkinList();
    }

    public String getDownloadingSkinList() {
        return skin().getDownloadingSkinList();
    }

    /**
     * getIsNightMode and isNightMode forward to two separate methods on the skin object, and each
     * returns its own int.
     */
    public int getIsNightMode() {
        return skin().getIsNightMode();
    }

    public String getSkinDownloadProgress(String params) {
        return skin().getSkinDownloadProgress(params);
    }

    public String getUseingSkinName() {
        return skin().getUseingSkinName();
    }

    public int isNightMode() {
        return skin().isNightMode();
    }

    public void setNightMode() {
        skin().setNightMode();
    }

    public void useSkin(String skinName) {
        skin().useSkin(skinName);
    }
}
