/*
 * Sits between screens and the plugin service: it forwards calls to the service and, as the
 * service's event receiver, passes each event to listeners. Listeners are kept per package name in
 * mListeners, guarded by that map's own lock. Each dispatch first copies the matching listeners
 * out under the lock and then calls them without it. Most service calls turn a RemoteException
 * into false or an empty list, while getAllPluginList, getPluginInfo and
 * startDownloadPluginWithDialg pass it on.
 */
package com.tencent.common.plugin;

import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A screen's handle on the plugin service: it calls the service and hands the service's events
 * on to the listeners registered for each plugin (listeners under "" hear of every plugin).
 */
public class QBPluginProxy implements IQBPluginCallback {
    private final IQBPluginService mService;
    /**
     * The key "" holds listeners for every package. A listener may sit under several keys, once
     * per key.
     */
    private final HashMap<String, ArrayList<IPluginDownInstallCallback>> mListeners = new HashMap<String, ArrayList<IPluginDownInstallCallback>>();

    public QBPluginProxy(IQBPluginService service) {
        this.mService = service;
        try {
            // A RemoteException is dropped, so the proxy is built even when the service did not
            // take it as receiver.
            service.setPluignCallback(this);
        } catch (RemoteException ignored) {
        }
    }

    /** The device's CPU as the plugin server names it: the first supported ABI. */
    public static String getCpuType() {
        // Returns an empty string when the platform lists no ABI.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public void addPluginListener(String packageName, IPluginDownInstallCallback listener) {
        synchronized (mListeners) {
            ArrayList<IPluginDownInstallCallback> list = mListeners.get(packageName);
            if (list == null) {
                list = new ArrayList<IPluginDownInstallCallback>();
                mListeners.put(packageName, list);
            }
            // A listener already under this name is not added again, so one removePluginListener
            // call takes it out.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removePluginListener(String packageName, IPluginDownInstallCallback listener) {
        synchronized (mListeners) {
            ArrayList<IPluginDownInstallCallback> list = mListeners.get(packageName);
            if (list != null) {
                // An emptied list stays in the map.
                list.remove(listener);
            }
        }
    }

    /**
     * Returns the package's own listeners followed by the "" listeners, without removing repeats.
     * Example: "a" holds L1 and "" holds L1 and L2, so an event for "a" reaches L1, L1, L2 and L1
     * hears it twice. For package "" the "" list is added once, and for a null package only the ""
     * listeners are returned.
     */
    private ArrayList<IPluginDownInstallCallback> listenersOf(String packageName) {
        ArrayList<IPluginDownInstallCallback> out = new ArrayList<IPluginDownInstallCallback>();
        synchronized (mListeners) {
            if (packageName != null && mListeners.get(packageName) != null) {
                out.addAll(mListeners.get(packageName));
            }
            if (!"".equals(packageName) && mListeners.get("") != null) {
                out.addAll(mListeners.get(""));
            }
        }
        // Because this is a copy, listeners can add or remove themselves during dispatch without
        // changing the map being read.
        return out;
    }

    /**
     * Collects each distinct listener once, by equals, across all keys; in the example above, that
     * is L1 and L2.
     */
    private ArrayList<IPluginDownInstallCallback> allListeners() {
        ArrayList<IPluginDownInstallCallback> out = new ArrayList<IPluginDownInstallCallback>();
        synchronized (mListeners) {
            for (ArrayList<IPluginDownInstallCallback> list : mListeners.values()) {
                for (IPluginDownInstallCallback l : list) {
                    if (!out.contains(l)) {
                        out.add(l);
                    }
                }
            }
        }
        return out;
    }

    public ArrayList<QBPluginItemInfo> getAllPluginList() throws RemoteException {
        List<QBPluginItemInfo> list = mService.getAllPluginList();
        // A null answer becomes an empty list, and a RemoteException is passed on to the caller.
        return list == null ? new ArrayList<QBPluginItemInfo>() : new ArrayList<QBPluginItemInfo>(list);
    }

    /**
     * With the unchecked copy, a wrong element type shows up only when an element is read as
     * QBPluginItemInfo.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<QBPluginItemInfo> getPluginListByPos(int from) {
        try {
            List list = mService.getPluginListByPos(from);
            return list == null ? new ArrayList<QBPluginItemInfo>() : new ArrayList<QBPluginItemInfo>(list);
        } catch (RemoteException e) {
            // To the caller, a failed call looks the same as an empty list.
            return new ArrayList<QBPluginItemInfo>();
        }
    }

    public QBPluginItemInfo getPluginInfo(String packageName) throws RemoteException {
        return mService.getPluginInfo(packageName);
    }

    public boolean isPluginInstall(String packageName, int type) {
        try {
            return mService.isPluginInstall(packageName, type);
        } catch (RemoteException e) {
            // A RemoteException reads as a plain false here and in the calls below.
            return false;
        }
    }

    public boolean installPlugin(String packageName, String path, int type) {
        try {
            return mService.installPlugin(packageName, path, type);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean startDownloadPlugin(String packageName, boolean needNotify) {
        try {
            return mService.downloadPlugin(packageName, needNotify);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void startDownloadPluginWithDialg(String packageName, int type) throws RemoteException {
        mService.downloadPluginWithDialog(packageName, type);
    }

    public boolean refreshPluignListIfNeeded() {
        try {
            return mService.refreshPluignListIfNeeded();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean runApk(String path, String args) {
        try {
            return mService.runApk(path, args);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean runWidget(String widgetName, int launchFrom, String openUrl, String packageName) {
        try {
            return mService.runWidget(widgetName, launchFrom, openUrl, packageName);
        } catch (RemoteException e) {
            return false;
        }
    }

    // ---- the service's events, handed on ----

    @Override
    public void onGetPluginListSucc(String callback) {
        // Goes to every distinct listener, whatever package it was registered for.
        for (IPluginDownInstallCallback l : allListeners()) {
            l.onGetPluginListSucc();
        }
    }

    @Override
    public void onGetPluginListFailed(String callback) {
        for (IPluginDownInstallCallback l : allListeners()) {
            l.onGetPluginListFailed();
        }
    }

    @Override
    public void onPackageAdd(String packageName, int type) {
        // Package events reach that package's listeners and then the "" ones, in the order
        // listenersOf gives. An exception from one listener stops the loop, so the rest miss the
        // event.
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPackageAdd(packageName, type);
        }
    }

    @Override
    public void onPackageRemove(String packageName, int type) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPackageRemove(packageName, type);
        }
    }

    @Override
    public void onPluginDownloadCreated(String packageName, String url, int taskId) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginDownloadCreated(packageName, url, taskId);
        }
    }

    @Override
    public void onPluginDownloadStarted(String packageName, String url, int downloadedSize, int totalSize, int taskId) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            // The task id moves from last to third to match the listener's order.
            l.onPluginDownloadStarted(packageName, url, taskId, downloadedSize, totalSize);
        }
    }

    @Override
    public void onPluginDownloadProgress(String packageName, String url, int progress, int downloadedSize, int totalSize) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginDownloadProgress(packageName, url, progress, downloadedSize, totalSize);
        }
    }

    @Override
    public void onPluginDownloadSuccessed(String packageName, String downloadDir, String fileName, String url, int fileSize, int taskId, int status) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginDownloadSuccessed(packageName, downloadDir, fileName, url, status, taskId, fileSize);
        }
    }

    @Override
    public void onPluginDownloadFailed(String packageName, String url, int reason, int type) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginDownloadFailed(packageName, url, reason, type);
        }
    }

    @Override
    public void onPluginInstallSuccessed(String packageName, int type) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginInstallSuccessed(packageName, type);
        }
    }

    @Override
    public void onPluginInstallFailed(String packageName, int errorCode) {
        for (IPluginDownInstallCallback l : listenersOf(packageName)) {
            l.onPluginInstallFailed(packageName, errorCode);
        }
    }
}
