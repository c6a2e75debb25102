/*
 * Declares the events the plugin service reports; QBPluginProxy implements it and registers itself
 * through setPluignCallback.
 */
package com.tencent.common.plugin;

import android.os.RemoteException;

/** Events of the plugin service: the plugin list, downloads and installs. */
public interface IQBPluginCallback {
    /**
     * QBPluginProxy ignores the callback string.
     */
    void onGetPluginListSucc(String callback) throws RemoteException;

    void onGetPluginListFailed(String callback) throws RemoteException;

    void onPackageAdd(String packageName, int type) throws RemoteException;

    void onPackageRemove(String packageName, int type) throws RemoteException;

    void onPluginDownloadCreated(String packageName, String url, int taskId) throws RemoteException;

    /**
     * The task id comes last here; QBPluginProxy moves it before the sizes for its listeners.
     */
    void onPluginDownloadStarted(String packageName, String url, int downloadedSize, int totalSize, int taskId) throws RemoteException;

    void onPluginDownloadProgress(String packageName, String url, int progress, int downloadedSize, int totalSize) throws RemoteException;

    void onPluginDownloadSuccessed(String packageName, String downloadDir, String fileName, String url, int fileSize, int taskId, int status) throws RemoteException;

    void onPluginDownloadFailed(String packageName, String url, int reason, int type) throws RemoteException;

    void onPluginInstallSuccessed(String packageName, int type) throws RemoteException;

    void onPluginInstallFailed(String packageName, int errorCode) throws RemoteException;
}
