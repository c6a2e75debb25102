package com.tencent.mtt.browser.security;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.qq.taf.jce.JceInputStream;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.data.WebsiteHttpsMixedContentJudgement;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

import MTT.JSApiWhitelistItem;
import MTT.SoftAnalyseInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The browser's security manager: safety records of pages and downloaded files (SecurityCache), the levels the web
 * core reports, the dangerous-host list (SafetySettingManager) and the domain lists the server sends for the page APIs.
 * A check answers from what is known here; nothing is sent to a checking server, so an address with no record stays
 * at level -1 (unknown).
 *
 * Levels as the address bar shows them: 4 safe, 1 danger (BrowserTab's warning, the address bar's danger icon), 2
 * caution (an https page with plain-http parts), -1 unknown.
 */
public class SecurityRecord implements Loadable {
    public static final int LEVEL_UNKNOWN = -1;
    public static final int LEVEL_SAFE = 4;
    public static final int LEVEL_CAUTION = 2;
    public static final int LEVEL_DANGER = 1;

    /** Told the result of a check it asked for. */
    public interface SecurityCallback {
        void onSecurityChanged(SecurityInfo info, boolean checked);
    }

    /** Told the result of a page check it asked for (the safety page). */
    public interface SecurityCheckCallback {
        void onSecurityInfoUpdated(SecurityInfo info, boolean checked);

        /** No record could be had for the address: the check failed. */
        void onLoadStart();
    }

    /** Told of every record that changes. */
    public interface SecurityObserver {
        default void onSecurityInfoChanged(SecurityInfo info) {
        }
    }

    private final SecurityCache cache = new SecurityCache();
    private final List<SecurityCallback> tabs = new ArrayList<SecurityCallback>();
    private final List<SecurityObserver> observers = new ArrayList<SecurityObserver>();
    private final Map<Integer, ArrayList<String>> domainGroups = new HashMap<Integer, ArrayList<String>>();
    private boolean initialized;

    // ---- setup ----

    /** Makes or upgrades the records' table once. */
    public synchronized void init() {
        if (!initialized) {
            initialized = true;
            cache.createOrUpgradeTable();
        }
    }

    @Override
    public void load() {
        init();
    }

    /** The server's domain lists for the page APIs; null leaves none. */
    public synchronized void applyDomainGroups(Map<Integer, ArrayList<String>> groups) {
        domainGroups.clear();
        if (groups != null) {
            domainGroups.putAll(groups);
        }
    }

    /**
     * 1 when the address's host is on one of the server's domain lists, or on the domains the JS API whitelist gives
     * the API, else 0.
     */
    public int getUrlPermission(String url, String api) {
        ArrayList<ArrayList<String>> apiDomains = new ArrayList<ArrayList<String>>();
        ArrayList<JSApiWhitelistItem> items = UserAgentUtils.getWupManager().getJsApiList();
        synchronized (items) {
            for (JSApiWhitelistItem item : items) {
                if (item.api != null && item.api.equals(api) && item.domains != null) {
                    apiDomains.add(item.domains);
                }
            }
        }
        return isUrlAllowed(url) || isListed(url, apiDomains) ? 1 : 0;
    }

    /** True when the host, or a domain it lies in, is on one of the server's domain lists. */
    public synchronized boolean isUrlAllowed(String url) {
        return isListed(url, domainGroups.values());
    }

    private static boolean isListed(String url, Collection<ArrayList<String>> groups) {
        String host = UrlUtils2.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ENGLISH);
        for (ArrayList<String> group : groups) {
            for (String domain : group) {
                if (domain == null || domain.length() == 0) {
                    continue;
                }
                String d = domain.toLowerCase(Locale.ENGLISH);
                if (host.equals(d) || host.endsWith("." + d)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The key records are kept under: lower case, no scheme, no "www.", no trailing slash. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String key = url.trim().toLowerCase(Locale.ENGLISH);
        int scheme = key.indexOf("://");
        if (scheme > 0) {
            key = key.substring(scheme + 3);
        }
        if (key.startsWith("www.")) {
            key = key.substring(4);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    /** True when the record is about the address (same key). */
    public static boolean matchesUrl(String url, SecurityInfo info) {
        return info != null && url != null && info.url != null && normalizeUrl(url).equals(normalizeUrl(info.url));
    }

    // ---- pages ----

    public void setCurrentUrl(String url) {
        SafetySettingManager.getInstance().setCurrentUrl(url);
    }

    /** The page's record, or null when nothing is known. */
    public SecurityInfo getSecurityInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        SecurityInfo info = cache.queryRecord(normalizeUrl(url), 0);
        if (info != null) {
            info.hitCount++;
        }
        return info;
    }

    public SecurityInfo findSecurityInfo(String url) {
        return getSecurityInfo(url);
    }

    public SecurityInfo getSecurityState(String url) {
        return getSecurityInfo(url);
    }

    public SecurityInfo checkHostResult(String url) {
        return getSecurityInfo(url);
    }

    /** The record kept under a security-cache key (the address of a checked page). */
    public SecurityInfo findCacheInfo(String key) {
        return getSecurityInfo(key);
    }

    /** What the web core asks: the page's level, or null for pages that are safe or unknown. */
    public SecurityLevelBase getSecurityLevel(String url) {
        SecurityInfo info = getSecurityInfo(url);
        return info == null || info.level == LEVEL_SAFE || info.level == LEVEL_UNKNOWN ? null : info;
    }

    /** Stores the page's record and tells observers and tabs. */
    public void saveSecurityInfo(SecurityInfo info) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return;
        }
        info.ctype = 0;
        info.url = normalizeUrl(info.url);
        if (info.checkDate <= 0) {
            info.checkDate = System.currentTimeMillis();
        }
        if (cache.updateRecord(info) <= 0) {
            cache.insertRecord(info);
        }
        notifyChanged(info, true);
    }

    /** The web core found the page to be a sound https page. */
    public void markSecure(String url) {
        SecurityInfo info = new SecurityInfo();
        info.url = url;
        info.level = LEVEL_SAFE;
        info.showWarning = false;
        saveSecurityInfo(info);
    }

    /** The web core found plain-http parts on the https page. */
    public void onMixedContent(String pageUrl, String certKey, WebsiteHttpsMixedContentJudgement judgement) {
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }
        SecurityInfo info = new SecurityInfo();
        info.url = pageUrl;
        info.level = LEVEL_CAUTION;
        info.type = judgement == null ? null : judgement.url;
        saveSecurityInfo(info);
    }

    /** Checks a page: a known record, else a dangerous host from the safety list, else unknown. */
    public SecurityInfo checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        SecurityInfo info = getSecurityInfo(url);
        if (info == null) {
            info = new SecurityInfo();
            info.url = url;
            if (SafetySettingManager.getInstance().isDangerousHost(url)) {
                info.level = LEVEL_DANGER;
                info.showWarning = true;
            }
            saveSecurityInfo(info);
        } else {
            notifyChanged(info, true);
        }
        return info;
    }

    public static void checkUrl(IX5WebViewBase view, String url) {
        BrowserEngine.getInstance().getSecurityManager().checkUrl(url);
    }

    /** Checks the page for the safety page, which is told the result. */
    public void requestCheck(String url, SecurityCheckCallback callback) {
        SecurityInfo info = checkUrl(url);
        if (callback != null && info == null) {
            callback.onLoadStart();
        } else if (callback != null) {
            callback.onSecurityInfoUpdated(info, info.level != LEVEL_UNKNOWN);
        }
    }

    // ---- downloaded files ----

    /** The file record kept for a file's address or folder, or null. */
    public SecurityInfo findFileInfo(String url) {
        return TextUtils.isEmpty(url) ? null : cache.queryRecord(url, 1);
    }

    /** Checks a file to be downloaded: its record (made unknown when new) goes to the callback. */
    public SecurityInfo requestSecurityCheck(String url, String fileName, int from, SecurityCallback callback, boolean requested) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        SecurityInfo info = findFileInfo(url);
        boolean known = info != null;
        if (!known) {
            info = newFileRecord(url, fileName);
            cache.insertRecord(info);
        }
        if (callback != null) {
            callback.onSecurityChanged(info, known && info.level != LEVEL_UNKNOWN);
        }
        notifyObservers(info);
        return info;
    }

    public SecurityInfo startDownloadCheck(String url, String fileName, int from, SecurityCallback callback, boolean requested) {
        return requestSecurityCheck(url, fileName, from, callback, requested);
    }

    public SecurityInfo checkDownload(String url, String fileName, int from, SecurityCallback callback, boolean requested) {
        return requestSecurityCheck(url, fileName, from, callback, requested);
    }

    public SecurityInfo startDownload(String url, String fileName, int from, SecurityCallback callback, boolean requested) {
        return requestSecurityCheck(url, fileName, from, callback, requested);
    }

    /** Writes a file record: its kind (ctype), risk type and whether to warn. */
    public void updateRecord(String url, String fileName, int ctype, String type, boolean showWarning) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SecurityInfo info = ctype == 1 ? findFileInfo(url) : getSecurityInfo(url);
        boolean exists = info != null;
        if (!exists) {
            info = newFileRecord(url, fileName);
        }
        info.ctype = ctype;
        info.type = type;
        info.showWarning = showWarning;
        info.fileCheckDate = System.currentTimeMillis();
        if (!exists || cache.updateRecord(info) <= 0) {
            cache.insertRecord(info);
        }
        notifyObservers(info);
    }

    private static SecurityInfo newFileRecord(String url, String fileName) {
        SecurityInfo info = new SecurityInfo();
        info.ctype = 1;
        info.url = normalizeUrl(UrlUtils.stripPath(url));
        info.fileName = fileName;
        info.fileCheckDate = System.currentTimeMillis();
        return info;
    }

    /** The analysis a file record carries (its analyseData, a JCE SoftAnalyseInfo), or null when it holds none. */
    public SoftAnalyseInfo getSoftAnalyseInfo(byte[] analyseData) {
        if (analyseData == null || analyseData.length == 0) {
            return null;
        }
        try {
            SoftAnalyseInfo info = new SoftAnalyseInfo();
            info.readFrom(new JceInputStream(analyseData));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- what the UI shows ----

    public boolean isDetailAvailable(int level) {
        return level > 0;
    }

    public boolean canShowSecurityWindow(int level) {
        return isDetailAvailable(level) || SecurityHelper.isDangerLevel(level);
    }

    /** The colour a level is shown in: green safe, orange caution, red danger, grey unknown. */
    public String getLevelColor(int level, boolean forPage) {
        if (SecurityHelper.isDangerLevel(level)) {
            return "#e53935";
        }
        if (level == LEVEL_CAUTION) {
            return "#fb8c00";
        }
        return level == LEVEL_SAFE ? "#43a047" : "#9e9e9e";
    }

    // ---- listeners ----

    public synchronized void registerTab(SecurityCallback tab) {
        if (tab != null && !tabs.contains(tab)) {
            tabs.add(tab);
        }
    }

    public synchronized void unregisterTab(SecurityCallback tab) {
        tabs.remove(tab);
    }

    public synchronized void addObserver(SecurityObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(SecurityObserver observer) {
        observers.remove(observer);
    }

    /**
     * A back key while a security warning dialog is open closes the dialog and is consumed
     * (true). Other keys, or no open warning, pass on (false).
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        SecurityWarningDialog dialog = SafetySettingManager.getInstance().getUrlChecker();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
        }
        return true;
    }

    private void notifyChanged(SecurityInfo info, boolean checked) {
        List<SecurityCallback> copy;
        synchronized (this) {
            copy = new ArrayList<SecurityCallback>(tabs);
        }
        for (SecurityCallback tab : copy) {
            tab.onSecurityChanged(info, checked);
        }
        notifyObservers(info);
    }

    private void notifyObservers(SecurityInfo info) {
        List<SecurityObserver> copy;
        synchronized (this) {
            copy = new ArrayList<SecurityObserver>(observers);
        }
        for (SecurityObserver observer : copy) {
            observer.onSecurityInfoChanged(info);
        }
    }
}
