package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the X5 web engine's AIDL interface IH5VideoProxyCallBack: the page's video told what the browser's player does. Core and browser share one process, so a Stub is used as it is. */
public interface IH5VideoProxyCallBack extends IInterface {

    void dispatchPause(boolean pauseFrame) throws RemoteException;

    void dispatchPlay() throws RemoteException;

    void dispatchSeek(int position, int flags) throws RemoteException;

    boolean isActive() throws RemoteException;

    void onCompletion() throws RemoteException;

    void onError() throws RemoteException;

    void onPaused() throws RemoteException;

    void onPlayed() throws RemoteException;

    void onPrepared(int duration, int width, int height) throws RemoteException;

    void onSeekComplete(int position) throws RemoteException;

    void onTimeUpdated(int position) throws RemoteException;

    void setScreenMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements IH5VideoProxyCallBack {
        public static IH5VideoProxyCallBack asInterface(IBinder binder) {
            return binder instanceof IH5VideoProxyCallBack ? (IH5VideoProxyCallBack) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
