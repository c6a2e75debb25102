package com.tencent.mtt.external.yiya.manager;

import android.os.Bundle;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the voice plug-in's WUP requests. Each request carries a Bundle with its operation
 * ("bodyType") and a serial number ("SN") that stays registered until its reply is taken; a reply
 * whose SN was cleared meanwhile is dropped by YiyaManager. Text and voice requests (operations 4
 * and 12) come from the record button and are the UI request that removeUIRequest lets go.
 */
public final class YiyaWupManager {
    static final int OP_TEXT_INPUT = 4;
    static final int OP_VOICE = 12;

    private static final Set<Integer> sPendingSn = new HashSet<Integer>();
    private static int sLastSn = 0;
    private static WUPRequest sUIRequest;

    private YiyaWupManager() {
    }

    /**
     * sn 0 gives the request a new serial number. With checkConnectivity and no network the
     * request is not sent and the callback is told of the failure at once; returns whether it was
     * handed to the sender.
     */
    public static boolean sendWupMessage(int operation, WUPRequest request, int sn, IWUPRequestCallBack callBack,
            boolean checkConnectivity) {
        if (request == null) {
            return false;
        }
        Bundle data = request.getBindObject() instanceof Bundle ? (Bundle) request.getBindObject() : new Bundle();
        synchronized (sPendingSn) {
            if (sn <= 0) {
                sn = ++sLastSn;
            }
            sPendingSn.add(sn);
            if (operation == OP_TEXT_INPUT || operation == OP_VOICE) {
                sUIRequest = request;
            }
        }
        data.putInt("bodyType", operation);
        data.putInt("SN", sn);
        request.setBindObject(data);
        request.setRequestCallBack(callBack);
        if (checkConnectivity && !Apn.isNetworkAvailable()) {
            if (callBack != null) {
                callBack.onWUPTaskFail(request);
            }
            return false;
        }
        return WupSender.send(request);
    }

    public static boolean hasSn(int sn) {
        synchronized (sPendingSn) {
            return sPendingSn.contains(sn);
        }
    }

    public static void clearSn(int sn) {
        synchronized (sPendingSn) {
            sPendingSn.remove(sn);
        }
    }

    public static void clearAllSn() {
        synchronized (sPendingSn) {
            sPendingSn.clear();
        }
    }

    /** The last text or voice request no longer reports back to anyone. */
    public static void removeUIRequest() {
        synchronized (sPendingSn) {
            if (sUIRequest != null) {
                sUIRequest.setRequestCallBack(null);
                sUIRequest = null;
            }
        }
    }

    public static void destroy() {
        removeUIRequest();
        clearAllSn();
    }
}
