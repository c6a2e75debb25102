/*
 * Turns typed or clicked URLs into actions. normalizeUrlWithOptions first runs a few side effects
 * tied to settings and the channel id. It then asks dispatchUrl whether some handler consumed the
 * URL, returning an empty string if so, or the formatted URL to load otherwise. dispatchUrl tests
 * the URL against an ordered chain of scheme and pattern checks, so a URL matching several checks
 * is acted on only by the earliest one. sanitizeUrl is a separate pass that rewrites a few special
 * or deprecated forms into their replacements without acting on them.
 */
package com.tencent.mtt.browser.urlhandler;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.Base64Coder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.desktop.FrequentVisitActvity;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.x5.x5webview.SecurityPageLoader;
import com.tencent.mtt.external.collect.inhost.CollectHelper;
import com.tencent.mtt.external.lightapp.LightAppIntents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class UrlDispatcher
{
    public static String normalizeUrl(String urlString)
    {
        return normalizeUrlWithOptions(urlString, false);
    }

    /**
     * Returns "" for empty input or when dispatchUrl consumed the URL, so callers read an empty
     * result as nothing left to load. Otherwise it returns the UrlUtils2.formatUrl result, and an
     * empty format result is also turned into "".
     */
    public static String normalizeUrlWithOptions(String urlString, boolean parseScriptInJs)
    {
        String retUrl = "";
        if (StringUtils.isEmpty(urlString)) {
            return retUrl;
        }

        // The host-prefix checks test the URL after UrlUtils.deleteHttpPrefix, while dispatching
        // and formatting further down use the original urlString.
        String url = UrlUtils.deleteHttpPrefix(urlString);
        String baiduWWWPrefix = "www.baidu.com";
        String baiduWAPPrefix = "m.baidu.com";

        if ((url.startsWith(baiduWWWPrefix)) || (url.startsWith(baiduWAPPrefix))) {
            final BrowserEngine browserEngine = BrowserEngine.getInstance();
            if ((browserEngine.getSettings().isNeedSyncInitiative()) && (!BrowserEngine.getInstance().getSettings().isNeedCheckReadingApps())) {
                Runnable task = new Runnable()
                {
                    public void run()
                    {
                    }
                };
                browserEngine.getHandler().post(task);
            }
        }

        String poipack = WupConfig.getChannelId();
        // This applies only for one fixed channel id, with the frequent-desktop-icon setting off
        // and a default frequent URL. The first such visit only sets the fast-page flag; a later
        // one, with the flag already true, installs the frequent shortcut.
        if (("73387".equals(poipack)) && (!BrowserEngine.getInstance().getSettings().isFrequentCreateDesktopIcon()) &&
                (FrequentVisitActvity.isDefaultFrequentUrl(urlString))) {
            if (!BrowserEngine.getInstance().getSettings().isFastPage()) {
                BrowserEngine.getInstance().getSettings().setFastPage(true);
            } else {
                ShortcutInstaller.installFrequentShortcut();
            }
        }

        // Dispatch comes after the side effects above, so they run even for URLs that a handler
        // then consumes.
        if (dispatchUrl(urlString, parseScriptInJs))
        {
            retUrl = "";
        }
        else
        {
            retUrl = UrlUtils2.formatUrl(urlString);
            if (StringUtils.isEmpty(retUrl)) {
                retUrl = "";
            }
        }
        return retUrl;
    }


    /**
     * Applies at most one rewrite, chosen by the first test that matches. Empty input becomes "",
     * a deprecated scheme loses its prefix, and script URLs are blanked. The old market plugin URL
     * maps to the market start page, favorite URLs map to the collect page, and redirect URLs are
     * replaced by their target. Anything else is returned unchanged.
     */
    public static String sanitizeUrl(String url)
    {
        if (StringUtils.isEmpty(url))
        {
            url = "";
        }
        else if (UrlUtils.isDeprecatedSechema(url))
        {
            url = UrlUtils.deletePrefix(url);
        }
        else if (UrlUtils.isJavascript(url))
        {
            url = "";
        }

        else if (url.equalsIgnoreCase("qb://app/com.tencent.qqmarket.forbrowserplugin.main"))
        {
            url = "qb://market/startpage";
        }

        else if (CollectHelper.isFavoriteUrl(url))
        {
            url = "qb://ext/collect/";
        }

        else if (UrlUtils2.isRedirectUrl(url)) {
            url = UrlUtils2.getRedirectUrl(url);
        }
        return url;
    }

    /**
     * Returns true when the URL was consumed here and must not be loaded as a page. Most branches
     * set handled and reach the final return, while tel, mail, sms and the later branches return
     * directly. A branch whose guard fails leaves handled false, so the caller loads the URL
     * normally. Examples are fast spread disabled, a tel URL with no number, or a mail URL with no
     * address.
     */
    public static boolean dispatchUrl(String url, boolean parseScriptInJs)
    {
        boolean handled = false;
        if (CollectHelper.isFavoriteUrl(url))
        {
            // The collect helper always receives the fixed collect page URL, not the incoming one.
            CollectHelper.collectUrl("qb://ext/collect/", parseScriptInJs);

            handled = true;
        }

        else if (UrlUtils2.isPluginUrl(url))
        {
            PluginEngine.getInstance().handlePluginUrl(url, null);

            handled = true;
        }

        else if ((UrlUtils.isFileUrl(url)) && (url.endsWith(".torrent")))
        {
            // Torrent files open through FileOpenHelper only on SDK 9 and above; older devices get
            // a notice dialog, and both cases count as handled.
            if (DeviceUtils2.getSdkVersion() < 9) {
                FileOpenHelper.showNoticeDialog();
            } else {
                FileOpenHelper.openFileFromPath(UrlUtils.decode(url.substring(7)), 3);
            }
            handled = true;
        }
        else if (UrlUtils2.isFastSpreadUrl(url))
        {
            // With fast spread disabled, handled stays false and the caller loads the URL itself.
            if (BrowserEngine.getInstance().getPageController().isFastSpreadEnabled()) {
                FastSpreadManager.getInstance().postHandleUrl(url);
                handled = true;
            }
        }
        else if ((UrlUtils.isHttpUrl(url)) || (UrlUtils.isHttpsUrl(url)))
        {
            // For http and https, handled is whatever UrlUtils2.handleHttpUrl returns.
            handled = UrlUtils2.handleHttpUrl(BrowserEngine.getInstance().getContext(), url);
        }
        else if (UrlUtils.isSecurityCacheUrl(url))
        {
            // The lookup key is the URL without its custom prefix. The cached bytes are
            // base64-encoded and loaded into the current tab as UTF-8 HTML. A missing entry or no
            // current tab still counts as handled, so nothing is loaded.
            String cacheKey = UrlUtils.deleteCustomPrefix(url);
            SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().findCacheInfo(cacheKey);

            if (info != null)
            {
                String content = Base64Coder.encodeToString(info.data, 0);
                BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
                if (tab != null) {
                    tab.loadData(content, "text/html; charset=utf-8", "base64");
                }
            }
            handled = true;
        }
        else if (UrlUtils.isSecurityFileUrl(url))
        {
            String fileRootPath = UrlUtils.deletePrefix(url);
            SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().findFileInfo(fileRootPath);
            // Every path of this branch reports handled, so a missing record or an unreadable page
            // never falls through to loading the raw URL.
            if (info == null)
            {
                handled = true;
            }
            else
            {
                InputStream is = SecurityPageLoader.loadSecurityPage(fileRootPath, info);
                if (is == null)
                {
                    handled = true;
                }
                else
                {
                    int i = -1;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The page is copied into memory in 4096-byte chunks, then shown
                    // base64-encoded the same way as the cache branch.
                    byte[] buf = new byte[4096];
                    try
                    {
                        while ((i = is.read(buf, 0, buf.length)) != -1) {
                            bos.write(buf, 0, i);
                        }
                    }
                    catch (IOException ignored) {}
                    finally
                    {
                        try
                        {
                            // Closing happens in finally, so the stream is released whether or not
                            // reading failed.
                            is.close();
                        }
                        catch (IOException ignored) {}
                    }
                    String base64Encode = Base64Coder.encodeToString(bos.toByteArray(), 0);

                    BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
                    if (tab != null) {
                        tab.loadData(base64Encode, "text/html; charset=utf-8", "base64");
                    }
                    handled = true;
                }
            }
        }
        else if (url.startsWith("qb://appcenter/")) {
            BrowserEngine.getInstance().loadUrl(ResourceUrls.APP_CENTER_URL, (byte)11, 33);
            handled = true;
        }

        else if (url.startsWith("qb://debug"))
        {
            // Debug commands need a qbdebug file in the browser directory whose MD5 matches a
            // fixed digest. Otherwise false is returned and the caller loads the URL normally.
            File file = new File(FileUtils.getQQBrowserDir().toString() + File.separator + "qbdebug");
            if ((file == null) || (!file.exists())) {
                return false;
            }

            // 仅当调试文件校验通过时才启用调试命令
            if (!"24c8bd0c96b276dcdc38af58889e2e78".equals(Md5Utils.getMD5(file))) {
                return false;
            }

            if (url.indexOf("customproxyip") != -1)
            {
                String originalUrl = url.replaceAll("&amp;", "&");

                String proxyIp = null;
                String proxyPort = null;
                HashMap<String, String> infoMap = new HashMap<String, String>();
                // If the URL has no '?', indexOf gives -1 and the whole URL is parsed as the
                // query.
                String infoStr = originalUrl.substring(originalUrl.indexOf('?') + 1);

                String[] infoArray = infoStr.split("&");
                for (String info : infoArray) {
                    // A later duplicate key overwrites an earlier one, and a second '=' cuts the
                    // value, so "ip=a=b" stores "a".
                    String[] keyValue = info.split("=");
                    if (keyValue.length >= 2) {
                        infoMap.put(keyValue[0], keyValue[1]);
                    }
                }
                proxyIp = (String)infoMap.get("ip");
                proxyPort = (String)infoMap.get("port");
                // Both ip and port are required; if either is missing, nothing is saved and the
                // URL is reported unhandled.
                if ((proxyIp != null) && (proxyPort != null))
                {
                    AppSettings settings = BrowserEngine.getInstance().getAppSettings();
                    settings.setProxyIp(proxyIp);
                    settings.setProxyPort(proxyPort);

                    ToastHelper.showBottomToast(R.string.x5_custom_proxy_ip, 3000);
                    handled = true;
                }
            }
            else if (url.indexOf("resetproxyip") != -1)
            {
                AppSettings settings = BrowserEngine.getInstance().getAppSettings();
                settings.setProxyIp((String) null);
                settings.setProxyPort((String) null);

                ToastHelper.showBottomToast(R.string.x5_reset_proxy_ip, 3000);
                handled = true;
            }
            else
            {
                String debugPageUrl = "file:///android_asset/qbdebug/debug.html";
                BrowserEngine.getInstance().loadUrl(debugPageUrl, (byte)11, 33);
                handled = true;
            }
        }

        else if (url.startsWith("qb://logcmd")) {
            BrowserEngine.getInstance().sendDebugDialogMessage();
            handled = true;
        }

        else if (UrlUtils.isRtspUrl(url)) {
            // RTSP goes to an external viewer below SDK 14 and to the built-in player from 14 on.
            if (DeviceUtils2.getSdkVersion() < 14) {
                BrowserEngine.getInstance().getIntentHandler().viewUri(url);
            } else {
                BrowserEngine.getInstance().playVideo(url);
            }
            handled = true;
        }

        else if (UrlUtils.isMarketUrl(url))
        {
            BrowserEngine.getInstance().getIntentHandler().viewUri(url);

            handled = true;
        }

        else if ((UrlUtils.isTelUrl(url)) || (UrlUtils.isWtaiUrl(url)))
        {
            // This returns true only when a number can be extracted; otherwise handled stays false
            // for the final return.
            String tel = UrlUtils.getTelUrl(url);
            if (tel != null)
            {
                BrowserEngine.getInstance().getIntentHandler().dial(tel);

                return true;
            }
        }

        else
        {
            if (UrlUtils.isMailUrl(url))
            {
                String to = UrlUtils.getMailUrl(url);
                if (to != null)
                {
                    BrowserEngine.getInstance().getIntentHandler().sendMail(to);
                    return true;
                }
            }
            else
            {
                if (UrlUtils.isSmsUrl(url))
                {
                    // Everything after the first ':' is the SMS target, so "sms:12345" sends
                    // "12345".
                    BrowserEngine.getInstance().getIntentHandler().sendSms(url.substring(url.indexOf(':') + 1));
                    return true;
                }
                // Each remaining check returns directly. qb and union-pay URLs report whatever
                // their handlers return, while internal, settings, intent and light-app URLs
                // report true.
                if (UrlUtils2.isQbUrl(url)) {
                    return QbUrlRouter.handleQbUrlNoIntent(url, parseScriptInJs, false);
                }
                if (UrlUtils2.isUnionPayUrl(url)) {
                    return PluginEngine.getInstance().startUnionPay(url);
                }
                if (UrlUtils2.isInternalUrl(url))
                {
                    BrowserEngine.getInstance().openUrl(url, (byte) 0, 33);
                    return true;
                }
                if (UrlUtils2.isSettingsUrl(url))
                {
                    BrowserEngine.getInstance().getSettingsHelper().openUrl(url);
                    return true;
                }
                if (UrlUtils2.isIntentUrl(url))
                {
                    BrowserEngine.getInstance().getIntentHandler().openExternalUri(url);
                    return true;
                }
                if (UrlUtils2.isLightAppUrl(url)) {
                    LightAppIntents.launchApp(LightAppIntents.parseUrl(url));
                    return true;
                }
            }
        }

        return handled;
    }
}
