/*
 * Lists the plugin events a screen implements. QBPluginProxy calls them on the thread that
 * delivers the service's events, with the values taken from IQBPluginCallback.
 */
package com.tencent.common.plugin;

/** A screen's view of plugin events, handed on by QBPluginProxy for the plugins it watches. */
public interface IPluginDownInstallCallback {
    /**
     * The list events carry no package, and the proxy sends them once to each distinct listener.
     */
    void onGetPluginListSucc();

    void onGetPluginListFailed();

    void onPackageAdd(String packageName, int type);

    void onPackageRemove(String packageName, int type);

    void onPluginDownloadCreated(String pluginID, String fileName, int downloadTaskId);

    /**
     * The task id comes before the sizes here, unlike in IQBPluginCallback.
     */
    void onPluginDownloadStarted(String pluginID, String fileName, int downloadTaskId, int downloadedSize, int totalSize);

    void onPluginDownloadProgress(String procTip, String fileName, int progress, int downloadedSize, int totalSize);

    void onPluginDownloadSuccessed(String pluginID, String downloadPath, String fileName, String fileUrl, int type, int downloadTaskId, int fileSize);

    void onPluginDownloadFailed(String pluginID, String fileName, int reason, int type);

    void onPluginInstallSuccessed(String pluginID, int type);

    void onPluginInstallFailed(String pluginID, int errorCode);
}
