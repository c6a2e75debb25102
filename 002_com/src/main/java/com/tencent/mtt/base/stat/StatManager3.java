package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.LightAppAction;
import MTT.ReadOpInfo;
import MTT.STFlowData;
import MTT.StatInfo;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The statistics API the program calls: user actions, page and request records, and analytics
 * events. Records go to StatDataManager (kept and saved in the stat files) and events to
 * BeaconManager.
 */
public class StatManager3 {
    private static StatManager3 sInstance;
    private final HashSet<String> mOnceKeys = new HashSet<String>();
    private final ArrayList<StatCheck.StatCheckListener> mListeners = new ArrayList<StatCheck.StatCheckListener>();
    private boolean mServiceStarted = false;
    private boolean mServiceEnabled = false;
    private long mStartTime = 0;

    public static synchronized StatManager3 getInstance() {
        if (sInstance == null) {
            sInstance = new StatManager3();
        }
        return sInstance;
    }

    private StatDataManager data() {
        return StatDataManager.getInstance();
    }

    // ---- user actions: each call adds one to the action's count ----

    /** Adds count to the named action's count. */
    public void reportBehavior(String action, int count) {
        if (action == null) {
            return;
        }
        UserBehaviorPV pv = new UserBehaviorPV();
        pv.actionId = -1;
        pv.content = action;
        pv.count = count;
        data().recordUserBehavior(pv, true);
    }

    public void userBehaviorStatistics(String action) {
        reportBehavior(action, 1);
    }

    public void addUserAction(String action) {
        reportBehavior(action, 1);
    }

    public void countAction(String action) {
        reportBehavior(action, 1);
    }

    public void recordAction(String action) {
        reportBehavior(action, 1);
    }

    public void reportAction(String action) {
        reportBehavior(action, 1);
    }

    public void reportBehaviorDefault(String action) {
        reportBehavior(action, 1);
    }

    public void reportEvent(String action) {
        reportBehavior(action, 1);
    }

    public void count(String key) {
        reportBehavior(key, 1);
    }

    public void statKey(String key) {
        reportBehavior(key, 1);
    }

    public void recordDebugAction(String action) {
        reportBehavior(action, 1);
    }

    /** Counts an action once for this run of the program; later calls are ignored. */
    public void reportBehaviorOnce(String action) {
        synchronized (mOnceKeys) {
            if (action == null || !mOnceKeys.add(action)) {
                return;
            }
        }
        reportBehavior(action, 1);
    }

    /** Counts an action that is known by number. */
    public void reportId(int actionId) {
        UserBehaviorPV pv = new UserBehaviorPV();
        pv.actionId = actionId;
        pv.count = 1;
        data().recordUserBehavior(pv, true);
    }

    // ---- records kept by StatDataManager ----

    public void recordChannel(String channelId, int posId) {
        data().setChannel(channelId, posId);
    }

    public void report(CommStatData commData) {
        data().recordCommData(commData);
    }

    public void reportCommData(CommStatData commData) {
        data().recordCommData(commData);
    }

    public void reportContentPv(CommContentPV pv) {
        data().recordContentPv(pv);
    }

    public void reportLightApp(LightAppAction action) {
        data().recordLightAppAction(action);
    }

    public void reportReadOp(ReadOpInfo op) {
        data().recordReadOp(op);
    }

    /** Sets the read operation's count to the given value instead of adding one. */
    public void reportReadOpWithIndex(ReadOpInfo op, int count) {
        data().setReadOp(op, count);
    }

    public void reportStatInfo(StatInfo info) {
        data().recordStatInfo(info);
    }

    public void reportStatInfoSecond(StatInfo info) {
        data().accumulateStatInfo(info);
    }

    public void reportStatInfoThird(StatInfo info) {
        data().countStatInfo(info);
    }

    public void uploadVideoStat(VideoStatPlayInfo info) {
        data().recordVideoPlay(info);
    }

    /** A finished page or resource request. */
    public void reportRequest(PageStatInfo info) {
        data().submitStat(info, false);
    }

    /** A visit to a page with no load details, such as a native page. */
    public void reportPage(String url) {
        PageStatInfo info = new PageStatInfo();
        info.url = url;
        info.success = true;
        data().submitStat(info, false);
    }

    /** A visit to url, counted under the given statistics code. */
    public void reportUrl(String url, String code) {
        reportPage(url);
        reportBehavior(code, 1);
    }

    public void reportUrlWithType(String url, String code, String appId) {
        reportPage(url);
        reportBehavior(appId == null ? code : code + "_" + appId, 1);
    }

    /** Traffic of a finished web request; cancelled requests still count their traffic. */
    public void reportRequestInfo(String url, boolean cancelled, boolean fromCache, boolean isMainFrame, long flow) {
        if (!fromCache) {
            data().recordFlowStat((int) flow, Apn.getApnTypeS(), UrlUtils.getHost(url), cancelled);
        }
    }

    public void reportMetrics(String url, long userWait, long totalWebWait, int httpCode, String contentType,
            boolean isMultiMedia, int apnType, String ip, boolean isHttp, int flowSize, int loadSource) {
        data().reportPageLoad(url, userWait, totalWebWait, httpCode, contentType, isMultiMedia, apnType, ip, isHttp,
                flowSize, loadSource);
    }

    public void reportFlow(String module, String serverIP, byte commType, long bizErrorCode, long totalCount,
            long totalTimeCost, long totalFlowSize, String netType) {
        data().recordPerfStat(module, serverIP, commType, bizErrorCode, totalCount, totalTimeCost, totalFlowSize, netType);
    }

    public void reportDownload(String module, String traceId, String commName, byte commType, boolean usingQProxy,
            long bizPkgBuildCost, long netStackBuildCost, long localToServerCost, long onServerCost, int serverCode,
            long responseCost, long respToNativeCost, long bizParseCost, long bizServiceCost, int respPackSize,
            String bizPhase, String serverIP, String netType) {
        data().recordReqStat(module, traceId, commName, commType, usingQProxy, bizPkgBuildCost, netStackBuildCost,
                localToServerCost, onServerCost, serverCode, responseCost, respToNativeCost, bizParseCost,
                bizServiceCost, respPackSize, bizPhase, serverIP, netType);
    }

    /** The traffic of a module, counted on the network it ran on. */
    public void reportFlowData(STFlowData flow) {
        if (flow == null) {
            return;
        }
        long total = flow.wifiRequestFlow + flow.wifiResponseFlow + flow.mobileRequestFlow + flow.mobileResponseFlow;
        int apn = flow.wifiRequestFlow + flow.wifiResponseFlow > 0 ? Apn.APN_WIFI : Apn.getApnTypeS();
        data().recordFlowStat((int) total, apn, flow.moduleName, false);
    }

    public void reportDownloadFile(String fileName, boolean success) {
        reportFileDownload(fileName, success);
    }

    /** A downloaded file, counted by its extension and outcome. */
    public void reportFileDownload(String name, boolean success) {
        String ext = com.tencent.common.utils.FileUtils.getFileExt(name);
        reportBehavior("download_" + (ext == null ? "none" : ext.toLowerCase(java.util.Locale.US)) + (success ? "_ok" : "_fail"), 1);
    }

    public String getStatName(byte key) {
        return data().getStatCode(key);
    }

    public String getReferCode(byte key) {
        return data().getStatCode(key);
    }

    // ---- analytics events ----

    public void reportBeacon(String eventName, Map<String, String> params) {
        BeaconManager.getInstance().reportUserAction(eventName, params);
    }

    public void reportEvent(String eventName, boolean isReal, int startTime, int usedTime, HashMap<String, String> params, boolean succeeded) {
        BeaconManager.getInstance().reportUserAction(eventName, isReal, startTime, usedTime, params, succeeded);
    }

    public void statDebugEvent(String eventName, Map<String, String> params) {
        BeaconManager.getInstance().reportUserAction(eventName, params);
    }

    // ---- the service: collecting, saving, uploading ----

    public void startStatService() {
        if (!mServiceStarted) {
            mServiceStarted = true;
            data().loadFromFiles();
        }
    }

    public void setServiceEnabled(boolean enabled) {
        this.mServiceEnabled = enabled;
        if (!enabled) {
            data().flush(true);
        }
    }

    public boolean isWupReady() {
        return mServiceStarted;
    }

    public void recordStartTime() {
        mStartTime = System.currentTimeMillis();
    }

    /** Forgets which once-only actions were counted. */
    public void resetStatState() {
        synchronized (mOnceKeys) {
            mOnceKeys.clear();
        }
    }

    /** Saves what was collected; with rotate the data moves to the upload list first. */
    public void uploadStat(boolean rotate, boolean saveToFile) {
        checkPending(rotate, saveToFile);
    }

    void checkPending(boolean rotate, boolean saveToFile) {
        if (rotate && !data().isDataNull()) {
            data().rotateData();
        }
        data().flush(saveToFile);
        StatCheck.StatCheckListener[] listeners;
        synchronized (mListeners) {
            listeners = mListeners.toArray(new StatCheck.StatCheckListener[0]);
            mListeners.clear();
        }
        for (StatCheck.StatCheckListener l : listeners) {
            l.onCheckResult(true);
        }
    }

    /**
     * The listener hears once the pending statistics are saved; with now, that is done at once.
     */
    public void addWupListener(boolean now, StatCheck.StatCheckListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        if (now) {
            checkPending(false, true);
        }
    }

    /**
     * WUP requests that would carry the collected statistics. The stat servant and its request
     * struct are not in the program, so there are none: statistics stay in the stat files.
     */
    public ArrayList<WUPRequest> getWupRequests(boolean rotate) {
        return new ArrayList<WUPRequest>();
    }

    public ArrayList<WUPRequest> getPendingWupRequests(boolean rotate, boolean includeCached) {
        return getWupRequests(rotate);
    }
}
