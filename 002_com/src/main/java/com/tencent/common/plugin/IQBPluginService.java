/*
 * Declares the plugin service's calls as an Android IInterface, plus a Binder Stub for
 * implementations. Stub.asInterface only returns a service that lives in the caller's process.
 * QBPluginFactory is handed such an object and wraps it in a QBPluginProxy.
 */
package com.tencent.common.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** The plugin service: lists, downloads, installs and runs plugins. */
public interface IQBPluginService extends IInterface {
    List<QBPluginItemInfo> getPluginListByType(int type) throws RemoteException;

    List<QBPluginItemInfo> getAllPluginList() throws RemoteException;

    QBPluginItemInfo getPluginInfo(String pkgName) throws RemoteException;

    boolean downloadPlugin(String pkgName, boolean needNotify) throws RemoteException;

    boolean checkLocalPlugin(String pluginName, int type) throws RemoteException;

    boolean checkUpdate(String pluginName, int type) throws RemoteException;

    boolean runPlugin(String pluginName, Bundle params) throws RemoteException;

    /**
     * A raw list; QBPluginProxy copies it as QBPluginItemInfo without checking the element types.
     */
    List getPluginListByPos(int from) throws RemoteException;

    String getPluginPath(String pkgName) throws RemoteException;

    boolean installPlugin(String pkgName, String pluginPath, int type) throws RemoteException;

    boolean stopDownloadPlugin(String pkgName, boolean isFailed) throws RemoteException;

    /**
     * QBPluginProxy passes itself here when it is built, to receive the service's events.
     */
    void setPluignCallback(IQBPluginCallback callback) throws RemoteException;

    boolean runWidget(String widgetName, int launchFrom, String openUrl, String packageName) throws RemoteException;

    boolean recoverLoaclPlugin(String pluginName, int type) throws RemoteException;

    boolean isPluginExist(String pkgName, int type) throws RemoteException;

    boolean isPluginInstall(String pkgName, int type) throws RemoteException;

    boolean refreshPluignListIfNeeded() throws RemoteException;

    boolean refreshPluignListIfNeededCallBack(String callback) throws RemoteException;

    int getPluginSize(String pkgName) throws RemoteException;

    boolean runApk(String path, String args) throws RemoteException;

    void downloadPluginWithDialog(String pkgName, int type) throws RemoteException;

    boolean supportHW(String pkgName) throws RemoteException;

    /**
     * The service's binder. It serves callers in the browser's own process, which get the
     * service object itself from asInterface.
     */
    abstract class Stub extends Binder implements IQBPluginService {
        /**
         * The key that attachInterface stores and queryLocalInterface looks up; both must use this
         * exact string.
         */
        public static final String DESCRIPTOR = "com.tencent.common.plugin.IQBPluginService";

        public Stub() {
            // After this, queryLocalInterface on this binder with DESCRIPTOR returns this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IQBPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, so the result is null; there
            // is no remote proxy here.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // An interface registered under the descriptor that is not an IQBPluginService also
            // gives null.
            return local instanceof IQBPluginService ? (IQBPluginService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder.
            return this;
        }
    }
}
