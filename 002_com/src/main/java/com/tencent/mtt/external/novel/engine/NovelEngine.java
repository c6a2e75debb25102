/*
 * Keeps one shared list of the reader's typesetting plug-ins, which refresh() fills from the
 * plug-in service and the lookups read under the list's own lock. Install state is asked of the
 * service on each call. Downloads are started through the service, and one lazily made proxy turns
 * the service's callbacks into percentages, kept in progress and passed to the callback stored for
 * that package in downloads. The plug-in in use is cached in currentPackage and saved in shared
 * preferences. Listener lists are copied under lock before any call, so a listener may add or
 * remove listeners while it is being told.
 */
package com.tencent.mtt.external.novel.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The novel reader's typesetting plug-ins, as the plug-in service lists them: which are there,
 * which one the reader uses, and their downloads. Pages hear of it through NovelEngineListener
 * (1 the list is ready, 2 the plug-in in use changed, 3 a plug-in's icon); the reader through
 * PluginListener (2 a switch starts, 4 a switch failed).
 */
public class NovelEngine {
    /**
     * type is one of the EVENT_ values; for the list and current-plug-in events this class passes
     * data as null.
     */
    public interface NovelEngineListener {
        void onEngineEvent(int type, QBPluginItemInfo info, Object data);
    }

    /**
     * When switchPlugin sends it, arguments is the caller's object, passed through unchanged.
     */
    public interface PluginListener {
        void onPluginEvent(int eventId, QBPluginItemInfo info, Object arguments);
    }

    public static final int EVENT_PLUGIN_LIST = 1;
    public static final int EVENT_CURRENT_CHANGED = 2;
    public static final int EVENT_PLUGIN_ICON = 3;
    /**
     * PLUGIN_SWITCHING has the same value as EVENT_CURRENT_CHANGED, but the two go to different
     * listener interfaces, so they are never compared with each other.
     */
    public static final int PLUGIN_SWITCHING = 2;
    public static final int PLUGIN_SWITCH_FAILED = 4;
    /**
     * The values getPluginState returns.
     */
    public static final int STATE_INSTALLED = 0;
    public static final int STATE_NOT_INSTALLED = 1;
    public static final int STATE_DOWNLOADING = 2;
    /** The plug-in service's type of the reader's typesetting plug-ins. */
    static final int PLUGIN_TYPE_READER = 6;
    /**
     * The preference file and key that keep the plug-in in use across restarts.
     */
    static final String PREFS = "novel_engine";
    static final String KEY_CURRENT = "current_package";

    /**
     * getInstance creates it once. The method is static synchronized, so two threads cannot each
     * make one.
     */
    private static NovelEngine instance;

    /**
     * Guarded by its own monitor. refresh replaces its contents as a whole.
     */
    private final ArrayList<QBPluginItemInfo> plugins = new ArrayList<QBPluginItemInfo>();
    /**
     * This list's monitor also guards packageListeners.
     */
    private final ArrayList<NovelEngineListener> listeners = new ArrayList<NovelEngineListener>();
    private final ArrayList<PluginListener> pluginListeners = new ArrayList<PluginListener>();
    private final Map<String, ArrayList<NovelEngineListener>> packageListeners = new HashMap<String, ArrayList<NovelEngineListener>>();
    /**
     * Holds one callback per package, so a later downloadPlugin for the same package replaces the
     * earlier callback.
     */
    private final Map<String, IPluginDownInstallCallback> downloads = new HashMap<String, IPluginDownInstallCallback>();
    /**
     * Package to percent (0 to 100). A key here means a download is under way. The key is removed
     * on success, on failure, when the start fails, or when isInstalled finds the plug-in
     * installed.
     */
    private final Map<String, Integer> progress = new HashMap<String, Integer>();
    /** Hears the plug-in service's downloads: keeps their progress and tells the page that started each. */
    private QBPluginProxy serviceEvents;
    /**
     * Null until getCurrentPackage first reads the preferences. An empty string means no plug-in
     * is in use.
     */
    private String currentPackage;

    public static synchronized NovelEngine getInstance() {
        if (instance == null) {
            instance = new NovelEngine();
        }
        return instance;
    }

    /** Reads the list again from the plug-in service and tells the pages. */
    public void refresh() {
        List<QBPluginItemInfo> list = null;
        try {
            // If the service throws, the old list stays and no event is sent. A null list empties
            // it but still notifies.
            list = PluginService.getInstance().getPluginListByType(PLUGIN_TYPE_READER);
        } catch (RemoteException | RuntimeException e) {
            return;
        }
        synchronized (plugins) {
            plugins.clear();
            if (list != null) {
                plugins.addAll(list);
            }
        }
        // Called after the lock is released, so listeners can call getPluginList without waiting.
        notifyListeners(EVENT_PLUGIN_LIST, null, null);
    }

    public ArrayList<QBPluginItemInfo> getPluginList() {
        synchronized (plugins) {
            // Returns a copy, so callers can iterate it while refresh changes the list.
            return new ArrayList<QBPluginItemInfo>(plugins);
        }
    }

    public boolean isPluginAvailable(QBPluginItemInfo info) {
        if (info == null || TextUtils.isEmpty(info.mPackageName)) {
            return false;
        }
        // Only checks that the plug-in is listed, not that it is installed.
        return findPlugin(info.mPackageName) != null;
    }

    /** STATE_INSTALLED, STATE_DOWNLOADING (progress[0] is the percentage) or STATE_NOT_INSTALLED. */
    public int getPluginState(String packageName, int[] progress) {
        // Checked first because isInstalled also clears any leftover progress entry, so a finished
        // download reads as installed, not downloading.
        if (isInstalled(packageName)) {
            return STATE_INSTALLED;
        }
        Integer percent = this.progress.get(packageName);
        if (percent != null) {
            // The array is optional. A null or empty array just gets no percentage.
            if (progress != null && progress.length > 0) {
                progress[0] = percent;
            }
            return STATE_DOWNLOADING;
        }
        return STATE_NOT_INSTALLED;
    }

    public void downloadPlugin(String packageName, IPluginDownInstallCallback callback) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The callback is stored even while a download is already running, so a second caller
        // takes over the callbacks without starting another download.
        downloads.put(packageName, callback);
        if (!progress.containsKey(packageName)) {
            // Marking 0 before the service call makes getPluginState report downloading at once.
            progress.put(packageName, 0);
            try {
                if (serviceEvents == null) {
                    // Made once and shared by all packages. The anonymous class reads downloads
                    // and progress directly.
                    serviceEvents = new QBPluginProxy(PluginService.getInstance()) {
                        // The service gives the file's size, then the progress in permille.
                        @Override
                        public void onPluginDownloadProgress(String packageName, String url, int size, int permille, int status) {
                            IPluginDownInstallCallback callback = downloads.get(packageName);
                            // Events for a package not in progress are ignored (never started
                            // here, or already ended). Example: permille 537 becomes 537 / 10 = 53
                            // percent.
                            if (progress.containsKey(packageName)) {
                                progress.put(packageName, permille / 10);
                                if (callback != null) {
                                    callback.onPluginDownloadProgress(packageName, url, size, permille / 10, status);
                                }
                            }
                        }

                        @Override
                        public void onPluginDownloadSuccessed(String packageName, String dir, String fileName, String url, int size, int taskId, int status) {
                            IPluginDownInstallCallback callback = downloads.get(packageName);
                            // remove returns non-null only the first time, so the callback hears
                            // of the end once. Its entry in downloads stays until
                            // removeDownloadCallback.
                            if (progress.remove(packageName) != null && callback != null) {
                                callback.onPluginDownloadSuccessed(packageName, dir, fileName, url, status, taskId, size);
                            }
                        }

                        @Override
                        public void onPluginDownloadFailed(String packageName, String url, int reason, int type) {
                            IPluginDownInstallCallback callback = downloads.get(packageName);
                            if (progress.remove(packageName) != null && callback != null) {
                                callback.onPluginDownloadFailed(packageName, url, reason, type);
                            }
                        }
                    };
                }
                // If the service refuses to start, dropping the marker returns the state to not
                // installed and lets a later call try again.
                if (!PluginService.getInstance().downloadPlugin(packageName, false)) {
                    progress.remove(packageName);
                }
            } catch (RemoteException | RuntimeException e) {
                progress.remove(packageName);
            }
        }
    }

    public void removeDownloadCallback(String packageName, IPluginDownInstallCallback callback) {
        // Removes only when the stored callback is this very object, so a page that leaves cannot
        // drop a callback another page set later.
        if (packageName != null && downloads.get(packageName) == callback) {
            downloads.remove(packageName);
        }
    }

    public String getCurrentPackage() {
        if (currentPackage == null) {
            // Read once, defaulting to "" when nothing is saved.
            currentPackage = prefs().getString(KEY_CURRENT, "");
        }
        return currentPackage;
    }

    public void setCurrentPackage(String packageName) {
        currentPackage = packageName == null ? "" : packageName;
        // The field is set before apply(), so getCurrentPackage returns the new value even before
        // the preference write finishes.
        prefs().edit().putString(KEY_CURRENT, currentPackage).apply();
    }

    /**
     * Makes the reader use an installed plug-in: returns 0 and tells the reader and pages; a
     * plug-in that is not installed gives -1 and PLUGIN_SWITCH_FAILED.
     */
    public int switchPlugin(String packageName, Object arguments) {
        QBPluginItemInfo info = findPlugin(packageName);
        // The plug-in must be in the refreshed list and installed. info is null in the failure
        // event when the package is not listed.
        if (info == null || !isInstalled(packageName)) {
            notifyPluginListeners(PLUGIN_SWITCH_FAILED, info, arguments);
            return -1;
        }
        // Saved before any listener is told, so listeners that call getCurrentPackage see the new
        // plug-in. The reader hears first, then the pages.
        setCurrentPackage(packageName);
        notifyPluginListeners(PLUGIN_SWITCHING, info, arguments);
        notifyListeners(EVENT_CURRENT_CHANGED, info, null);
        return 0;
    }

    public void addListener(NovelEngineListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Same as addListener(NovelEngineListener).
     */
    public void registerListener(NovelEngineListener listener) {
        addListener(listener);
    }

    /** A listener told only of the events of one plug-in. */
    public void addListener(String packageName, NovelEngineListener listener) {
        synchronized (listeners) {
            // The list for a package is made on its first listener. Adding the same listener twice
            // leaves one entry.
            ArrayList<NovelEngineListener> list = packageListeners.get(packageName);
            if (list == null) {
                list = new ArrayList<NovelEngineListener>();
                packageListeners.put(packageName, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void addListener(PluginListener listener) {
        synchronized (pluginListeners) {
            if (listener != null && !pluginListeners.contains(listener)) {
                pluginListeners.add(listener);
            }
        }
    }

    /** Drops the listener from every list it is in. */
    public void removeListener(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            Iterator<ArrayList<NovelEngineListener>> it = packageListeners.values().iterator();
            while (it.hasNext()) {
                ArrayList<NovelEngineListener> list = it.next();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
        synchronized (pluginListeners) {
            pluginListeners.remove(listener);
        }
    }

    public void reportBehavior(String key) {
        // reportEvent ends here as well, passing the key unchanged.
        StatManager3.getInstance().reportBehaviorOnce(key);
    }

    public void reportEvent(String key) {
        reportBehavior(key);
    }

    void notifyListeners(int type, QBPluginItemInfo info, Object data) {
        ArrayList<NovelEngineListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<NovelEngineListener>(listeners);
            // Package listeners are added after the general ones. Events with no info, such as the
            // list event, reach only the general listeners.
            if (info != null && packageListeners.containsKey(info.mPackageName)) {
                targets.addAll(packageListeners.get(info.mPackageName));
            }
        }
        // Runs outside the lock on a copy, so a listener may change the lists during its call.
        for (NovelEngineListener listener : targets) {
            listener.onEngineEvent(type, info, data);
        }
    }

    private void notifyPluginListeners(int eventId, QBPluginItemInfo info, Object arguments) {
        ArrayList<PluginListener> targets;
        synchronized (pluginListeners) {
            targets = new ArrayList<PluginListener>(pluginListeners);
        }
        for (PluginListener listener : targets) {
            listener.onPluginEvent(eventId, info, arguments);
        }
    }

    private QBPluginItemInfo findPlugin(String packageName) {
        synchronized (plugins) {
            for (QBPluginItemInfo info : plugins) {
                // TextUtils.equals tolerates nulls. The first matching entry wins.
                if (info != null && TextUtils.equals(info.mPackageName, packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    private boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The service's kind of install (2: a jar plug-in, as all of its plug-ins are), not the list's type.
            boolean installed = PluginService.getInstance().isPluginInstall(packageName, 2);
            if (installed) {
                // Once installed, the download marker is dropped so getPluginState stops reporting
                // a download.
                progress.remove(packageName);
            }
            return installed;
        } catch (RemoteException | RuntimeException e) {
            // A service error counts as not installed.
            return false;
        }
    }

    private SharedPreferences prefs() {
        return BrowserEngine.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
