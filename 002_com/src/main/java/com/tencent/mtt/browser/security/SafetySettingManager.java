/*
 * Holds process-wide safety-tip state behind a lazily created singleton. That state includes
 * in-memory host checks and listener lists, plus flags, a counter and a time stamp stored in the
 * "safety_records" shared preferences. A main-looper SafetyHandler does the delivery: add and
 * remove broadcasts for one package become MSG_PIM_INSTALLED or MSG_PIM_REMOVED for
 * stateListeners, security-app tasks that finish reach resultListener, and SHOW_POPUP or
 * RESHOW_POPUP show or reshow a SafetyPopWindow. The constructor also registers with the plugin
 * manager and posts install-state and config statistics after 30 seconds on the RoutineDaemon2
 * looper.
 */
package com.tencent.mtt.browser.security;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Title: SafetySettingManager.java<br>
 * Description: 安全提示气泡相关的状态与记录<br>
 */
public class SafetySettingManager implements TaskListener, ConnectivityListener {

    /** 手机管家已安装 */
    static final int MSG_PIM_INSTALLED = 0;

    /** 手机管家已卸载 */
    static final int MSG_PIM_REMOVED = 1;

    /** 任务完成 */
    static final int MSG_TASK_COMPLETED = 2;

    /** 显示安全提示气泡 */
    public static final int SHOW_POPUP = 3;

    /** 重新显示气泡 */
    public static final int RESHOW_POPUP = 4;

    /**
     * Gets completed security-app tasks on the main thread. It is replaced by setResultListener
     * and cleared by clearResultListener.
     */
    TaskResultListener resultListener;
    /**
     * Created by the first addStateListener and set back to null when removeStateListener empties
     * it, so every reader null-checks it.
     */
    List<SafetyStateListener> stateListeners;
    private SecurityWarningDialog urlChecker;
    /**
     * Kept only in memory. Hosts are stored and looked up exactly as given, with no lowercasing.
     */
    Set<String> trustedHosts;
    String currentUrl;
    /**
     * One HostMatch holding only the most recent check, since setCheckedHost overwrites it.
     */
    HostMatch checkedHost;
    /**
     * Fetched from getDangerousHostList on the first isDangerousHost call that has a non-empty
     * host, then reused.
     */
    ArrayList<String> dangerousHosts;
    /**
     * shopVisited and dangerVisited each sit next to a loaded flag. This lets prefs be read once,
     * and lets the setters keep the cache in step.
     */
    boolean shopVisited;
    boolean shopVisitedLoaded;
    boolean dangerVisited;
    boolean dangerVisitedLoaded;

    final String updateCacheNote = "SafetySettingManager - cache need updating";

    /**
     * Static but assigned in the constructor, so it is set only once getInstance has run.
     * onBroadcast and onTaskCompleted send through it.
     */
    private static Handler handler;
    private static SafetySettingManager instance;
    private SharedPreferences prefs;
    /**
     * Null when the preferences could not be opened. Every setter then does nothing.
     */
    private SharedPreferences.Editor prefsEditor;

    public static final String TAG = SafetySettingManager.class
            .getSimpleName();

    private SafetySettingManager() {
        handler = new SafetyHandler(this);
        // A failure to open the preferences is swallowed, which leaves prefs and prefsEditor null.
        try {
            prefs = BrowserEngine.getInstance().getContext().getSharedPreferences(
                    "safety_records", Context.MODE_PRIVATE);
        } catch (Throwable e) {
        }
        if (prefs != null) {
            prefsEditor = prefs.edit();
        }

        BrowserEngine.getInstance().getPluginManager().addListener(this);

        /** 延迟上传统计 */
        new Handler(RoutineDaemon2.getInstance().looper).postDelayed(new Runnable() {

            @Override
            public void run() {
                // installStatus uses the same 0 to 3 coding as SafetyPopWindow's actionState. For
                // example, INSTALL_OFF with both settings at their defaults reports "AWNW1_2-4-3",
                // "AWNW2_2", "AWNW3_4" and "AWNW4_3".
                int installStatus = 0;
                SecurityHelper.PimSecureState pimState = SecurityHelper.getPimSecureState();
                switch (pimState) {
                    case UNINSTALL:
                        boolean isDownloading = (AppTreasureDownloader.getInstance().queryApkStatus(
                                AppTreasureDownloader.TYPE_PHONE_MANAGER) == 2);
                        if (isDownloading) {
                            installStatus = 1;
                        } else {
                            installStatus = 0;
                        }
                        break;
                    case INSTALL_OFF:
                        installStatus = 2;
                        break;
                    case INSTALL_ON:
                        installStatus = 3;
                        break;
                    default:
                        break;
                }

                int wifiDlMode = SafetyConfig.getWifiDlMode();
                int showMode = SafetyConfig.getTipShowMode();
                StatManager3.getInstance().reportBehaviorOnce(
                        "AWNW1_" + installStatus + "-" + wifiDlMode + "-" + showMode);
                StatManager3.getInstance().reportBehaviorOnce("AWNW2_" + installStatus);
                StatManager3.getInstance().reportBehaviorOnce("AWNW3_" + wifiDlMode);
                StatManager3.getInstance().reportBehaviorOnce("AWNW4_" + showMode);

            }
        }, 30000);
    }

    /**
     * synchronized, so concurrent first calls build only one instance and one SafetyHandler.
     */
    public static synchronized SafetySettingManager getInstance() {
        if (instance == null) {
            instance = new SafetySettingManager();
        }

        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Holds one dialog, which getUrlChecker returns. A new call replaces the previous one.
     */
    public void setActiveDialog(final SecurityWarningDialog urlChecker) {
        this.urlChecker = urlChecker;
    }

    public void setResultListener(final TaskResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Ignores null and ignores a listener the list already contains by equals.
     */
    public void addStateListener(SafetyStateListener listener) {
        if (listener != null) {
            if (stateListeners == null) {
                stateListeners = new ArrayList<SafetyStateListener>();
            }
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    /**
     * Creates the set on first use. Adding a host that is already present changes nothing.
     */
    public void addTrustedHost(String host) {
        if (trustedHosts == null) {
            trustedHosts = new HashSet<String>();
        }

        trustedHosts.add(host);
    }

    public void setCheckedHost(String checkedHost, boolean isDanger) {
        if (this.checkedHost == null) {
            this.checkedHost = new HostMatch();
        }

        this.checkedHost.host = checkedHost;
        this.checkedHost.isDanger = isDanger;
    }

    public void setUnsafePageCount(int count) {
        if (prefsEditor != null) {
            // commit writes synchronously on the calling thread. The count is not cached, so
            // getUnsafePageCount reads prefs each time.
            prefsEditor.putInt("key_unsafe_page_count_1302", count).commit();
        }
    }

    /**
     * The cache changes only when the write happens. Without prefs, isShopVisited keeps returning
     * its earlier value.
     */
    public void setShopFlag(boolean shopVisited) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean("key_has_visited_shop_page1302", shopVisited).commit();
            this.shopVisited = shopVisited;
            shopVisitedLoaded = true;
        }
    }

    public void setDangerVisited(boolean dangerVisited) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean("key_has_visited_danger_page1302", dangerVisited).commit();
            this.dangerVisited = dangerVisited;
            this.dangerVisitedLoaded = true;
        }
    }

    public void setLastShopTipTime(long lastPopTime) {
        if (prefsEditor != null) {
            prefsEditor.putLong("key_last_shop_pop_wnd_show_time1302", lastPopTime).commit();
        }
    }

    /**
     * Drops the list once it becomes empty, so the handler's null checks skip it.
     */
    public void removeStateListener(SafetyStateListener listener) {

        if (stateListeners != null && listener != null) {

            if (stateListeners.remove(listener)) {
                if (stateListeners.size() == 0) {
                    stateListeners = null;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against hosts added by addTrustedHost. It returns false before
     * any host has been added.
     */
    public boolean isHostIgnored(String host) {
        return (trustedHosts != null ?
                trustedHosts.contains(host) : false);
    }

    public int getUnsafePageCount() {
        return (prefs != null ?
                prefs.getInt("key_unsafe_page_count_1302", 0) : 0);
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * 返回给定url的host是否是危险网址
     *
     * @param url
     * @return -1:未检查该url, 0:安全网址, 1:危险网址
     */
    public int checkHostResult(String url) {
        // Compares hosts ignoring case: with stored host "A.com" and isDanger true, a url whose
        // UrlUtils2 host is "a.com" gives 1. A different host, an empty url or host, or no check
        // yet gives -1.
        int ret = -1;

        if (checkedHost != null) {

            if (!TextUtils.isEmpty(url)) {

                String host = UrlUtils2.getHost(url);

                if (!TextUtils.isEmpty(host)) {
                    if (host.equalsIgnoreCase(checkedHost.host)) {
                        ret = (checkedHost.isDanger ? 1 : 0);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 是否需要显示购物泡泡
     */
    public boolean canShowShopTip() {
        // Requires UNINSTALL and at least one whole day since the stored time: after 30 hours,
        // 108000000 / 86400000 = 1 gives true. With no stored time, the default 0 makes the first
        // call true. A stored time at or after now is reset to now and returns false, so the wait
        // starts again from now.
        SecurityHelper.PimSecureState pimState = SecurityHelper.getPimSecureState();
        if (pimState != SecurityHelper.PimSecureState.UNINSTALL) {
            return false;
        }

        long now = System.currentTimeMillis();
        long last = getLastShopPopTime();
        if (now > last) {
            return ((now - last) / 86400000L >= 1);
        } else {
            setLastShopTipTime(now);
            return false;
        }
    }

    public long getLastShopPopTime() {
        return (prefs != null ?
                prefs.getLong("key_last_shop_pop_wnd_show_time1302", 0) : 0);
    }

    /**
     * 查询给定URL是否是已知危险网址
     *
     * @param url
     */
    public boolean isDangerousHost(String url) {

        boolean ret = false;

        if (url != null && !url.isEmpty()) {

            String host = UrlUtils2.getHost(url);
            if (host != null && !host.isEmpty()) {
                // Lowercased with Locale.ENGLISH so the match does not depend on the device
                // locale. List entries are compared as they are stored.
                host = host.toLowerCase(Locale.ENGLISH);

                if (dangerousHosts == null) {
                    dangerousHosts = UserAgentUtils.getWupManager().getDangerousHostList();
                }

                for (int i = 0; i < dangerousHosts.size(); i++) {
                    String danger = dangerousHosts.get(i);
                    // Matches the host itself or any subdomain: with the entry "b.com", "b.com"
                    // and "x.b.com" match but "xb.com" does not, because of the leading dot.
                    if (danger != null && !danger.isEmpty() &&
                            (host.equals(danger) || host.endsWith("." + danger))) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Read from prefs only on the first call. Later calls return the cached value or the one set
     * by setShopFlag.
     */
    public boolean isShopVisited() {
        if (!shopVisitedLoaded) {
            shopVisited = (prefs != null ?
                    prefs.getBoolean("key_has_visited_shop_page1302", false) : false);
            shopVisitedLoaded = true;
        }

        return shopVisited;
    }

    /**
     * Same one-time load as isShopVisited, with setDangerVisited keeping the cache updated.
     */
    public boolean isDangerVisited() {
        if (!dangerVisitedLoaded) {
            dangerVisited = (prefs != null ?
                    prefs.getBoolean("key_has_visited_danger_page1302", false) : false);
            dangerVisitedLoaded = true;
        }

        return dangerVisited;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public SecurityWarningDialog getUrlChecker() {
        return urlChecker;
    }

    public void clearResultListener() {
        resultListener = null;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Bound to the main looper, so listener and popup calls run on the UI thread. Through the weak
     * reference, messages are dropped once the manager has been collected.
     */
    static class SafetyHandler extends Handler {
        private WeakReference<SafetySettingManager> owner;

        public SafetyHandler(SafetySettingManager host) {
            super(Looper.getMainLooper());
            owner = new WeakReference<SafetySettingManager>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            SafetySettingManager host = owner.get();
            if (host != null) {
                switch (msg.what) {
                    case MSG_PIM_INSTALLED: {
                        if (host.stateListeners != null) {
                            for (SafetyStateListener listener : host.stateListeners) {
                                listener.onPimInstalled();
                            }
                        }
                        break;
                    }
                    case MSG_PIM_REMOVED: {
                        if (host.stateListeners != null) {
                            for (SafetyStateListener listener : host.stateListeners) {
                                listener.onPimRemoved();
                            }
                        }
                        break;
                    }
                    case MSG_TASK_COMPLETED: {
                        if (host.resultListener != null) {
                            host.resultListener.onTaskResult((NetTask) msg.obj);
                        }
                        break;
                    }
                    // Accepts either a bare anchor View, shown with the controller's current
                    // security dialog, or an Object[] of exactly a SafetyPopWindow and a View. Any
                    // other obj, or no current dialog, does nothing.
                    case SHOW_POPUP: {
                        if (msg.obj instanceof View) {
                            SafetyPopWindow window = AddressBarController.getInstance().getSecurityDialog();
                            if (window != null) {
                                window.showAtView((View) msg.obj);
                            }
                        } else if (msg.obj instanceof Object[]) {
                            Object[] params = (Object[]) msg.obj;
                            if (params.length == 2 &&
                                    params[0] instanceof SafetyPopWindow &&
                                    params[1] instanceof View) {
                                SafetyPopWindow window = (SafetyPopWindow) params[0];
                                View anchor = (View) params[1];
                                window.showAtView(anchor);
                            }
                        }
                        break;
                    }
                    // Reshows the window carried in obj, as SafetyPopWindow.onOrientationChanged
                    // sends it. Otherwise it reshows the controller's current dialog, if there is
                    // one.
                    case RESHOW_POPUP: {
                        if (msg.obj instanceof SafetyPopWindow) {
                            SafetyPopWindow window = (SafetyPopWindow) msg.obj;
                            window.reshow();
                        } else {
                            SafetyPopWindow window = AddressBarController.getInstance().getSecurityDialog();
                            if (window != null) {
                                window.reshow();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public interface TaskResultListener {
        void onTaskResult(NetTask task);
    }

    /**
     * Mutable holder that setCheckedHost fills and reuses.
     */
    class HostMatch {
        String host;
        boolean isDanger;
    }

    @Override
    public void onBroadcast(Intent s) {
        // Only add and remove actions for the one package name, compared ignoring case, become
        // handler messages. Listeners are therefore called on the main thread.
        if (s != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(s.getAction())) {
                if ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils
                        .getPackageNameFromIntent(s))) {
                    handler.sendEmptyMessage(MSG_PIM_INSTALLED);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(s.getAction())) {
                if ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils
                        .getPackageNameFromIntent(s))) {
                    handler.sendEmptyMessage(MSG_PIM_REMOVED);
                }
            }
        }
    }

    @Override
    public void onTaskCreated(NetTask task) {
    }

    @Override
    public void onTaskStarted(NetTask task) {
    }

    @Override
    public void onTaskProgress(NetTask task) {
    }

    /**
     * Only tasks that pass isSecurityAppTask are forwarded. resultListener is checked when the message is
     * handled, so one cleared in between gets nothing.
     */
    @Override
    public void onTaskCompleted(NetTask task) {
        if (SecurityHelper.isSecurityAppTask(task)) {
            Message m = handler.obtainMessage(MSG_TASK_COMPLETED);
            m.obj = task;
            m.sendToTarget();
        }
    }

    @Override
    public void onTaskFailed(NetTask task) {
    }

    @Override
    public void onTaskExtEvent(NetTask task) {
    }

    /**
     * Called on the main thread by SafetyHandler, in the order the listeners were added.
     */
    public static interface SafetyStateListener {
        public void onPimInstalled();

        public void onPimRemoved();
    }
}
