/*
 * Turns an incoming Android Intent into a browser action. dispatch reads the intent's data URL,
 * action, MIME type, extras such as fromWhere, loginType and KEY_PID, and any search query, and
 * records through reportEntrance where the call came from. It then routes the intent down one
 * path. Internal calls go to QbUrlRouter. Web URLs with no query are first tried as QR payloads;
 * if not handled, they go to dispatchByType for self requests, to openUrl for shortcut actions, or
 * to the dispatchDefault chain otherwise. Everything else is loaded or searched through
 * loadUrlOrSearch. The singleton keeps no per-call state; all effects land in BrowserEngine and
 * the other singletons it calls.
 */
package com.tencent.mtt.browser.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.cache.WeatherCache;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.UrlHelper;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.push.service.NotificationFactory;
import com.tencent.mtt.browser.push.tips.PushActions;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.browser.share.QQShareHandler;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;
import com.tencent.mtt.browser.urlhandler.QbUrlRouter;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.external.collect.inhost.CollectHelper;
import com.tencent.mtt.external.qrcode.inhost.NormalResultActivity;
import com.tencent.mtt.external.qrcode.inhost.QrType;
import com.tencent.mtt.external.qrcode.inhost.ScanResultItem;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class IntentDispatcher {
    /**
     * Values a caller passes as dispatch's source; only SOURCE_INTERNAL and SOURCE_EXTERNAL are
     * compared anywhere below.
     */
    public static int SOURCE_EXTERNAL = 1;
    public static int SOURCE_INTERNAL = 2;
    public static int SOURCE_NONE = 0;
    private final String tag = "ThrdCallProcessor";
    private static IntentDispatcher instance = null;

    private IntentDispatcher() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static IntentDispatcher getInstance() {
        if (instance == null) {
            instance = new IntentDispatcher();
        }

        return instance;
    }

    /**
     * Ids of zero or below, including the -1 default used when the appid extra is absent, are
     * skipped, so nothing is recorded for them.
     */
    private void reportAppId(int appid) {
        if (appid > 0) {
            String key = SnapshotStore.makeKey(18);
            SnapshotStore.getInstance().recordOpen(appid, key);
            // Every positive id records an open, but push state is cleared for every id except
            // 9206.
            if (appid != 9206) {
                PushActions.clearPushState(appid);
            }
        }
    }

    /**
     * Missing string extras come back as null and are passed on as such; only the URL, title and
     * referer reach the engine.
     */
    private void openVideo(Intent intent) {
        String videoUrl = intent.getStringExtra("VIDEO_URL");
        String refer = intent.getStringExtra("VIDEO_REFER_URL");
        String title = intent.getStringExtra("VIDEO_TITLE");
        int length = intent.getIntExtra("VIDEO_LENGTH", -1);
        int type = intent.getIntExtra("VIDEO_TYPE", -1);
        DownloadTask task = new DownloadTask();
        task.url = videoUrl;
        task.title = title;
        task.videoLength = length;
        task.extraInfo = null;
        task.videoType = type;
        // The referer fills both the sniffer referer and the web page URL of the video info.
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = task.url;
        info.mWebTitle = task.title;
        info.mSnifferReffer = refer;
        info.mWebUrl = refer;
        BrowserEngine.getInstance().handleVideoInfo(info);
    }

    /**
     * Maps an intent action to the open-mode code passed to loadUrl. An unknown or null action
     * gives 2, VIEW_IN_CURRENT gives 33 and VIEW_IN_VALID_WND gives 60.
     */
    private byte actionToType(String action) {
        byte type = 2;
        if ("com.android.browserirob.action.VIEW_IN_CURRENT".equals(action)) {
            type = 33;
        } else if ("com.android.browserirob.action.VIEW_IN_VALID_WND".equals(action)) {
            type = 60;
        }

        return type;
    }

    /**
     * Used for shortcut actions. Favorite or collect URLs are not loaded; the tabs are refreshed
     * and the URL is handed to CollectHelper instead.
     */
    private void openUrl(Intent intent, byte type, String url, String action) {
        if ((!CollectHelper.isFavoriteUrl(url)) && (!url.contains("qb://ext/collect/"))) {
            reportAppId(intent.getIntExtra("appid", -1));
            // Only local qb URLs get a bundle, carrying start_mode 1; other URLs load with a null
            // bundle.
            Bundle bundle = null;
            if (QbUrlRouter.isLocalQbUrl(url)) {
                bundle = new Bundle();
                bundle.putInt("start_mode", 1);
            }

            // A negative type means fromWhere was absent, so the shortcut default 23 is used.
            if (type < 0) {
                type = 23;
            }

            BrowserEngine.getInstance().loadUrl(url, actionToType(action), type, bundle);
        } else {
            BrowserEngine.getInstance().refreshTabs();
            CollectHelper.collectUrl(url, true);
        }
    }

    /**
     * Used for self requests and routes on the fromWhere byte: 33 switches tabs, 32 handles a
     * push, 27 shares, 28 follows a QR link and 30 handles Wi-Fi login.
     */
    private void dispatchByType(Intent intent, byte type, String url, String action, String dnspos) {
        if (type == 33) {
            switchToWindow(url);
        } else if (type == 32) {
            this.handlePush(intent, url);
        } else if (type == 4) {
            // The valid-window URL is stored before loading, so the engine already has it when the
            // load for type 4 starts.
            this.handleValidWindow(url, action);
            BrowserEngine.getInstance().loadUrl(url, type, actionToType(action));
        } else if (type == 27) {
            this.handleShare(intent);
        } else if (type == 28) {
            QrAppLinkHandler.handleLink(url, null, intent);
        } else if (type == 30) {
            this.handleWifiLogin(intent, url);
        } else {
            // An absent fromWhere (-1) falls to 0 before loading.
            if (type < 0) {
                type = 0;
            }

            // A non-empty KEY_PID sends the load through openUrlForApp with that position instead
            // of the plain loadUrl.
            if (!TextUtils.isEmpty(dnspos)) {
                BrowserEngine.getInstance().openUrlForApp(url, type, dnspos);
            } else {
                BrowserEngine.getInstance().loadUrl(url, type, actionToType(action));
            }
        }
    }

    /**
     * Loads the URL or runs the search query in a window with mode 60.
     */
    private void openUrlInWindow(Intent intent, int source, byte type, String dnsPos, String urlOrQuery) {
        // Only an absent fromWhere is replaced. The tmssearch entrance gives 80, an external
        // source gives 12, and anything else gives 9. For example, an external intent with no
        // fromWhere and no key_entrance ends with type 12 and is kept in history.
        if (type < 0) {
            type = 9;
            String from = intent.getStringExtra("key_entrance");
            if ("key_entrance_tmssearch".equals(from)) {
                type = 80;
            } else if (source == SOURCE_EXTERNAL) {
                type = 12;
            }
        }

        // Type 40 is the only type that is not added to history.
        boolean isHistory = type != 40;
        BrowserEngine.getInstance().loadUrlOrSearch(urlOrQuery, type, 60, dnsPos, isHistory);
    }

    /**
     * Tries each special handler in turn and stops at the first that matches, so the order decides
     * which one wins when a URL fits more than one.
     */
    private void dispatchDefault(Intent intent, int source, String url, String action, String type, int loginType, String pos) {
        if (QrAppLinkHandler.isQrViewIntent(action, url)) {
            String redirectUrl = UrlHelper.extractUrl(url);
            QrAppLinkHandler.handleLink(redirectUrl, null, intent);
        } else if (UrlHelper.isQQShareUrl(url)) {
            QQShareHandler.showShareDialog(url);
        } else if (UrlHelper.isLocalFileUrl(url, type)) {
            openLocalFile(intent, type);
        } else if (UrlHelper.isCurrentPageUrl(url)) {
            loadUrlInCurrentPage(url);
        } else if (QbUrlRouter.isLocalQbUrl(url)) {
            QbUrlRouter.handleQbUrlNoIntent(url, true, false);
        } else if (hasVideoUrl(intent)) {
            openVideo(intent);
        } else {
            // The generic load uses type 9, or 12 for an external source.
            byte realType = 9;
            if (source == SOURCE_EXTERNAL) {
                realType = 12;
            }
            // loginType 7 gives 37 and 13 gives 111. Case 24 is last, so it ends the switch
            // without a break and also forces position 10318.
            switch (loginType) {
                case 7:
                    realType = 37;
                    break;
                case 13:
                    realType = 111;
                    break;
                case 24:
                    realType = 38;
                    pos = "10318";
            }

            // calls coming back from WeChat are counted under their own position
            String referer = UrlHelper.getUrlParam(intent.getDataString(), "backParm");
            if (referer.startsWith("weixin")) {
                realType = 38;
                pos = "10318";
            }

            // The position set above makes the call use openUrlForApp; with no position, loadUrl
            // is used together with the action's open mode.
            if (!TextUtils.isEmpty(pos)) {
                BrowserEngine.getInstance().openUrlForApp(url, realType, pos);
            } else {
                BrowserEngine.getInstance().loadUrl(url, realType, actionToType(action));
            }
        }
    }

    /**
     * Works out a byte code for where the call came from and stores it as the WUP action type. It
     * also counts channel statistics when a ChannelID extra is present.
     */
    private void reportEntrance(Intent intent, Bundle bundle, String pos) {
        int from = -1;
        // Widget launches only record per-entrance statistics, so from stays -1 for them.
        if ((pos != null) && pos.equalsIgnoreCase("widget")) {
            String entrance = bundle == null ? null : bundle.getString("key_entrance");
            if ((entrance != null) && entrance.equalsIgnoreCase("key_entrance_widget_weather")) {
                StatManager.getInstance().recordAction("AWNW101");
                // Opening from the weather widget refreshes the weather cache only when it holds
                // no data yet.
                if (!WeatherCache.getInstance().hasData()) {
                    WeatherCache.getInstance().refresh();
                }
            } else if ((entrance != null) && (entrance.equalsIgnoreCase("key_entrance_widget_voice") || entrance.equalsIgnoreCase("key_entrance_widget_voice"))) {
                StatManager.getInstance().recordAction("N455");
            } else if ((entrance != null) && (entrance.equalsIgnoreCase("key_entrance_widget_zxing") || entrance.equalsIgnoreCase("key_entrance_widget_zxing"))) {
                StatManager.getInstance().recordAction("N435");
            } else if ((entrance != null) && (entrance.equalsIgnoreCase("key_entrance_widget_search") || entrance.equalsIgnoreCase("key_entrance_widget_search"))) {
                StatManager.getInstance().recordAction("N434");
            } else if ((entrance != null) && entrance.equalsIgnoreCase("key_entrance_widget_hotword")) {
                StatManager.getInstance().recordAction("N436");
            }
        } else if ((pos != null) && pos.equalsIgnoreCase("baidushortcut")) {
            StatManager.getInstance().recordAction("AIND1");
            from = 33;
        } else {
            String dns = intent.getStringExtra("KEY_PID");
            if ("widget".equals(dns)) {
                from = 28;
            } else {
                String action = intent.getAction();
                // The three shortcut actions and the custom SEARCH action all give 10.
                if (!"com.android.browserirob.action.SHORTCUT".equals(action) && !"com.tencent.qbx.action.SHORTCUT".equals(action) && !"com.tencent.qbx5.action.SHORTCUT".equals(action) && !"com.android.browserirob.action.SEARCH".equals(action)) {
                    // These checks run in order and the first match wins. fromWhere 32 gives 11, a
                    // weixin backParm gives 24, VIEW gives 12, loginType 7 gives 7 and WEB_SEARCH
                    // gives 27. After that, a non-negative login_type is used as is; otherwise
                    // loginType is used, which is -1 when absent.
                    byte fromWhere = intent.getByteExtra("fromWhere", (byte) 0);
                    if (fromWhere == 32) {
                        from = 11;
                    } else {
                        String referer = UrlHelper.getUrlParam(intent.getDataString(), "backParm");
                        if (referer.startsWith("weixin")) {
                            from = 24;
                        } else if ("android.intent.action.VIEW".equals(action)) {
                            from = 12;
                        } else if (intent.getIntExtra("loginType", -1) == 7) {
                            from = 7;
                        } else if ("android.intent.action.WEB_SEARCH".equals(action)) {
                            from = 27;
                        } else if (intent.getIntExtra("login_type", -1) >= 0) {
                            from = intent.getIntExtra("login_type", -1);
                        } else {
                            from = intent.getIntExtra("loginType", -1);
                        }
                    }
                } else {
                    from = 10;
                }
            }
        }

        BrowserEngine.getInstance().getWupContext().setActionType((byte) from);
        String chid = intent.getStringExtra("ChannelID");
        if (chid != null) {
            String posid = intent.getStringExtra("PosID");
            // An absent PosID is recorded as -1; a present one is parsed as a decimal int.
            int iPosID = posid == null ? -1 : Integer.parseInt(posid);
            StatManager.getInstance().recordChannel(chid, iPosID);
        }
    }

    /**
     * The file path comes from the intent data URI and is URL-decoded before opening.
     */
    private void openLocalFile(Intent intent, String type) {
        // MIME types the helper supports open with their mapped file type; any other type goes
        // through openFileFromPath with mode 3.
        if (FileOpenHelper.canOpenType(type)) {
            String cachedFilePath = Uri.decode(intent.getData().getPath());
            FileOpenHelper.openFile(cachedFilePath, FileOpenHelper.getFileType(type));
        } else {
            FileOpenHelper.openFileFromPath(Uri.decode(intent.getData().getPath()), 3);
        }

        BrowserEngine.getInstance().refreshTabs();
    }

    /**
     * Loads into the current tab. javascript URLs are ignored, and nothing happens when there is
     * no tab manager or no current tab.
     */
    private void loadUrlInCurrentPage(String url) {
        url = UrlHelper.extractUrl(url);
        if (!UrlUtils.isJavascript(url)) {
            TabManager tabManager = BrowserEngine.getInstance().getTabManager();
            if (tabManager != null) {
                BrowserTab currentTab = tabManager.getCurrentTab();
                if (currentTab != null) {
                    BrowserPage currentPage = currentTab.getCurrentPage();
                    // Falls back to the tab's main page when it has no current page.
                    if (currentPage == null) {
                        currentPage = currentTab.getMainPage();
                    }

                    currentPage.loadUrl(url);
                }

            }
        }
    }

    /**
     * Stores the URL only for the VIEW_IN_VALID_WND action; any other action leaves the setting
     * untouched.
     */
    private void handleValidWindow(String url, String action) {
        if ("com.android.browserirob.action.VIEW_IN_VALID_WND".equals(action)) {
            EngineConfig.getInstance().setValidWindowUrl(url);
        }
    }

    /**
     * Returns true when the URL was consumed as a Wi-Fi QR code or a fast-spread link, which stops
     * dispatch from loading it again. Wi-Fi is tested first.
     */
    private boolean dispatchQrCode(byte fromWhere, String url) {
        boolean dispatched = false;
        if (UrlHelper.isWifiQrCode(url)) {
            this.showWifiResult(fromWhere, url);
            dispatched = true;
        } else if (UrlHelper.isFastSpreadUrl(url)) {
            this.openFastSpreadUrl(url);
            dispatched = true;
        }

        return dispatched;
    }

    private void showWifiResult(byte fromWhere, String url) {
        ScanResultItem resultItem = UrlHelper.parseWifiQrCode(url);
        Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
        // Shows the Wi-Fi result screen only when the payload parses and there is a current
        // activity. Otherwise the URL is loaded as a page, with fromWhere as its type.
        if ((resultItem != null) && (context != null)) {
            Intent intent = new Intent(context, NormalResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("qrtype", QrType.WIFI);
            bundle.putCharSequence("qrcontent", url);
            bundle.putCharSequence("ssid", (resultItem).ssid);
            bundle.putCharSequence("password", (resultItem).password);
            bundle.putCharSequence("encryption", (resultItem).encryption);
            bundle.putBoolean("hidden", (resultItem).hidden);
            intent.putExtras(bundle);
            context.startActivity(intent);
            BrowserEngine.getInstance().refreshTabs();
        } else {
            BrowserEngine.getInstance().loadUrl(url, fromWhere, 2);
        }
    }

    /**
     * When the wifilogin extra is true, a fixed page is loaded with type 30. Otherwise the user's
     * choice is recorded and the login manager is given result 0.
     */
    private void handleWifiLogin(Intent intent, String url) {
        boolean ret = intent.getBooleanExtra("wifilogin", false);
        if (ret) {
            BrowserEngine.getInstance().loadUrl("http://static.example/comm_res/wifi.html", (byte) 30, 1);
            StatManager.getInstance().recordAction("AHNG103");
        } else {
            BrowserEngine.getInstance().getWifiLoginManager().setUserChoice(true);
            BrowserEngine.getInstance().getWifiLoginManager().onWifiResult(0);
            StatManager.getInstance().recordAction("AHNG105");
        }

    }

    private boolean hasVideoUrl(Intent intent) {
        return intent.getStringExtra("VIDEO_URL") != null;
    }

    /**
     * Unlike reportEntrance, this does not count the custom SEARCH action as a shortcut.
     */
    private boolean isShortcutAction(String action) {
        return "com.android.browserirob.action.SHORTCUT".equals(action) || "com.tencent.qbx.action.SHORTCUT".equals(action) || "com.tencent.qbx5.action.SHORTCUT".equals(action);
    }

    /**
     * An empty URL makes the whole method do nothing, including the click and event reports.
     */
    private void handlePush(Intent intent, String url) {
        if (!StringUtils.isEmpty(url)) {
            int appId = intent.getIntExtra("appid", -1);
            int msgId = intent.getIntExtra("msgid", -1);
            PushServiceClient.getInstance().onPushClicked(appId);
            // App messages also clear that app's pending pushes, its snapshot push and its
            // shortcut badge.
            if (intent.getBooleanExtra("extra_is_app_msg", false)) {
                BrowserEngine.getInstance().getPushDispatcher().deleteByAppId(appId);
                BrowserEngine.getInstance().getSnapshotManager().resetPush(appId, (String) null);
                ShortcutUpdater.updateShortcut(appId, null);
            }

            // Push-setting URLs open as internal pages and collapse the status bar; all other URLs
            // load as pages with type 32.
            if (url.startsWith("qb://setting/push")) {
                QbUrlRouter.openQbUrl(url);
                BrowserEngine.getInstance().refreshTabs();
                NotificationFactory.collapseStatusBar();
            } else {
                BrowserEngine.getInstance().loadUrl(url, (byte) 32, 2);
            }

            if (intent.getBooleanExtra("dis_webapp_ps", false)) {
                PushSettingStore.putBoolean("push_webAppBtn", false);
            }

            // The click event is reported only when both appid and msgid extras were present.
            if ((appId != -1) && (msgId != -1)) {
                PushServiceClient.getInstance().reportEventWithValues(appId, msgId, 2, 0);
            }

        }
    }

    private void openFastSpreadUrl(String url) {
        BrowserEngine.getInstance().refreshTabs();
        FastSpreadManager.getInstance().postHandleUrl(url);
    }

    private boolean isSelfRequest(Intent intent) {
        return intent.getBooleanExtra("self_request", false);
    }

    /**
     * Does nothing without the ExtraUrlList extra.
     */
    private void handleShare(Intent intent) {
        int displayType = intent.getIntExtra("share_open_type", -1);
        ArrayList urls = (ArrayList) intent.getSerializableExtra("ExtraUrlList");
        if (urls != null) {
            int msgType = intent.getIntExtra("share_msg_type", -1);
            boolean isOpenPage = intent.getBooleanExtra("share_open_page", false);
            // The message type is cleared unless the share is opening a page.
            if (!isOpenPage) {
                FastSpreadManager2.getInstance().clearType(msgType);
            }

            PushServiceClient.getInstance().reportShareMessage(msgType);
            List<SpreadDeviceInfo> devices;
            // Display types 0 and 1 post the URL group and record separate statistics. Type 2
            // sorts the items and shows the device list. Any other type only reports the share
            // message.
            if ((displayType == 1) || (displayType == 0)) {
                BrowserEngine.getInstance().postFastSpreadGroup(urls, msgType);
                if (displayType == 1) {
                    StatManager.getInstance().recordAction("N181");
                } else if (displayType == 0) {
                    StatManager.getInstance().recordAction("N180");
                }
            } else if (displayType == 2) {
                FastSpreadManager2.getInstance().classifyItems(urls);
                devices = FastSpreadManager2.getInstance().getCurrentList();
                BrowserEngine.getInstance().getTabManager().showShareList(devices);
                StatManager.getInstance().recordAction("N178");
            }

        }
    }

    /**
     * For example, the URL ending in /1005 activates tab 1005. A missing slash or a non-numeric
     * tail leaves the id at 0.
     */
    private void switchToWindow(String url) {
        int nFocusWndID = 0;
        // the id of the window to focus follows the last '/'
        if (!StringUtils.isEmpty(url)) {
            int position = url.lastIndexOf(47);
            if (position != -1) {
                String strFocusWndID = url.substring(position + 1);
                try {
                    nFocusWndID = Integer.parseInt(strFocusWndID);
                } catch (Exception e) {
                }
            }

        }

        // Ids below 1000, including the 0 fallback, switch nothing; the tabs are still refreshed.
        if (nFocusWndID >= 1000) {
            if (MultiWindowManager.isShowing()) {
                MultiWindowManager.getInstance().hide2();
            }

            BrowserEngine.getInstance().getTabManager().activateTabById(nFocusWndID);
        }

        BrowserEngine.getInstance().refreshTabs();
    }

    /**
     * Entry point; a null intent is ignored. needMakeURL is only forwarded to QbUrlRouter for
     * internal calls.
     */
    public void dispatch(Intent intent, int source, boolean needMakeURL) {
        if (intent != null) {
            byte btype = -1;

            // Any exception while reading the extra leaves -1, which the handlers treat as no type
            // given.
            try {
                btype = intent.getByteExtra("fromWhere", (byte) -1);
            } catch (Exception e) {
            }

            String url = intent.getDataString();
            String action = intent.getAction();
            String type = intent.getType();
            int loginType = intent.getIntExtra("loginType", -1);
            Bundle bundle = intent.getExtras();
            String dnspos = bundle == null ? null : bundle.getString("KEY_PID");
            String query = null;
            // The custom SEARCH action carries its text under the key quary; WEB_SEARCH uses
            // query.
            if ("com.android.browserirob.action.SEARCH".equals(action)) {
                query = intent.getStringExtra("quary");
            } else if ("android.intent.action.WEB_SEARCH".equals(action)) {
                query = intent.getStringExtra("query");
            }

            // Runs for every non-null intent, before any routing.
            this.reportEntrance(intent, bundle, dnspos);
            if (source == SOURCE_INTERNAL) {
                QbUrlRouter.handleQbUrl(url, intent, true, needMakeURL);
            } else if (UrlHelper.isWebUrl(url) && (query == null)) {
                if (!this.dispatchQrCode(btype, url)) {
                    if (this.isSelfRequest(intent)) {
                        this.dispatchByType(intent, btype, url, action, dnspos);
                    } else if (this.isShortcutAction(action)) {
                        this.openUrl(intent, btype, url, action);
                    } else {
                        this.dispatchDefault(intent, source, url, action, type, loginType, dnspos);
                    }
                }
            } else {
                // When the query is empty or null, the data URL is loaded instead.
                this.openUrlInWindow(intent, source, btype, dnspos, TextUtils.isEmpty(query) ? url : query);
            }
        }
    }
}
