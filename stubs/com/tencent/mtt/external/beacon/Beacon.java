// Stand-in for the analytics plug-in jar (beacon_dynamic.jar) that BeaconManager loads by name: it sends nothing
// anywhere. Actions are accepted and kept in memory (the last MAX_KEPT), and crash reports are left to the system.
package com.tencent.mtt.external.beacon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crash, ANR, heat-map, heartbeat and upload calls have empty bodies in this stub, and
 * getGatewayIP gives an empty string. reportUserAction keeps only the event name and params and
 * ignores isReal, the times and isSucceed.
 */
public class Beacon implements IBeacon {
    static final String TAG = "Beacon";
    static final int MAX_KEPT = 200;

    private final List<String> actions = new ArrayList<String>();
    private final Map<String, String> additionalInfo = new HashMap<String, String>();
    private String channel = "";
    private String userId = "";
    private boolean logable = false;

    public void initCrashReport(Context context, boolean isCallbackSupported) {
    }

    public void initNativeCrashReport(Context context, boolean isCallbackSupported) {
    }

    public void initCrashReport(Context context, IBeaconCrashHandleListener listener, boolean isNiceBeacon,
            boolean isSendMiniDump) {
    }

    public void onMttExit() {
        actions.clear();
    }

    public void setChannelID(String channel) {
        this.channel = channel;
    }

    public void initUserAction(Context ctx, boolean logable) {
        this.logable = logable;
    }

    public void setMttAdditionalInfo(Map<String, String> info) {
        additionalInfo.clear();
        if (info != null) {
            additionalInfo.putAll(info);
        }
    }

    public void setUserID(String uid) {
        userId = uid;
    }

    public void setCrashID(Context context, String uid) {
    }

    public void forceUploadRecords() {
    }

    public void doHeartBeat() {
    }

    public boolean reportUserAction(String eventName, boolean isReal, long startTime, long usedTime,
            Map<String, String> params, boolean isSucceed) {
        if (eventName == null) {
            return false;
        }
        String record = eventName + (params != null ? " " + params : "");
        synchronized (actions) {
            actions.add(record);
            if (actions.size() > MAX_KEPT) {
                actions.remove(0);
            }
        }
        if (logable) {
            Log.d(TAG, record + " user=" + userId + " channel=" + channel);
        }
        return true;
    }

    public void closeUseInfoEvent() {
    }

    public void setNetSpeedMonitorUsable(boolean usable) {
    }

    public void setBeaconLogable(boolean logable) {
        this.logable = logable;
    }

    public void startANRMoniter(Context context) {
    }

    public void stopANRMoniter() {
    }

    public void initHeatMap(Activity activity, String url) {
    }

    public String getGatewayIP() {
        return "";
    }

    public void setCrashMerge(boolean isMergeNative) {
    }

    /**
     * Only the event name is recorded here; params and duration are dropped.
     */
    public void reportUserStaticAction(String eventName, boolean isRealTime, long startTime, long usedTime,
            boolean isSucceed, String params, int duration) {
        reportUserAction(eventName, isRealTime, startTime, usedTime, null, isSucceed);
    }
}
