package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.tencent.smtt.export.internal.wonderplayer.H5VideoInfo;

/** Stand-in for the X5 web engine's AIDL interface IH5VideoPlayerBridge: the browser's player as a page's video sees it. Core and browser share one process, so a Stub is used as it is. */
public interface IH5VideoPlayerBridge extends IInterface {

    void active() throws RemoteException;

    void deactive() throws RemoteException;

    String getPlayerId() throws RemoteException;

    int getScreenMode() throws RemoteException;

    boolean handlePluginTag(String pluginType, String url, boolean b, String objectAttr) throws RemoteException;

    boolean isVideoPlaying() throws RemoteException;

    void pause(boolean pauseFrame) throws RemoteException;

    void playInfo(H5VideoInfo info) throws RemoteException;

    boolean renderRelease() throws RemoteException;

    void reqSwitchScreen(int mode) throws RemoteException;

    void seek(int position) throws RemoteException;

    void setCallBack(IH5VideoProxyCallBack callback, int flags) throws RemoteException;

    void unmountProxy() throws RemoteException;

    abstract class Stub extends Binder implements IH5VideoPlayerBridge {
        public static IH5VideoPlayerBridge asInterface(IBinder binder) {
            return binder instanceof IH5VideoPlayerBridge ? (IH5VideoPlayerBridge) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
