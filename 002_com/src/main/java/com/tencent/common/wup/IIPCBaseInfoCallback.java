package com.tencent.common.wup;

import android.os.RemoteException;

/**
 * Told a piece of base information (such as "guid" or "qua") that IQBService.getBaseInfo looked up.
 */
public interface IIPCBaseInfoCallback {
    void onGetBaseInfo(String project, String value) throws RemoteException;
}
