/*
 * Wraps an analytics and crash-report plugin, loaded from a jar at run time, behind a process-wide
 * singleton. load() posts the jar copy and load to RoutineDaemon2; initBeacon then configures the
 * plugin and schedules a login report on the main-thread handler. execute() separately starts
 * polling that uploads boot statistics once a user id is known. Until the plugin exists,
 * reportUserAction queues actions under pendingLock; after the first load attempt it drops them
 * instead. The queue is drained after a successful login report, by loginCheckTask and on
 * shutdown, and load and upload counters are exposed through getAppInfo.
 */
package com.tencent.mtt.external.beacon;

import MTT.STCommonAppInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatEntry;
import com.tencent.mtt.base.stat.StatStore;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.StartupTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BeaconManager implements StartupTask, Loadable, ShutdownHandler {

    /**
     * One queued report, holding the arguments of reportUserAction until the plugin is loaded;
     * flushPendingActions passes them back in the same positions.
     */
    class PendingAction {
        public boolean realTime;

        /**
         * Holds the last argument of reportUserAction, named isSucceed there.
         */
        public boolean immediate;

        /**
         * Start time, -1 for actions queued through the shorter overloads.
         */
        public long time;

        public long duration;

        public String eventName = "";

        public Map<String, String> params;
    }

    /**
     * Crash listener handed to the plugin in initBeacon; it adds the statistics report as the
     * crash's extra message and otherwise returns fixed answers.
     */
    static class CrashListener implements IBeaconCrashHandleListener {
        static CrashListener instance = null;

        /**
         * Creates the single listener on the first call and returns the same one afterwards.
         */
        static CrashListener getInstance() {
            if (instance == null) {
                instance = new CrashListener();
            }
            return instance;
        }

        @Override
        public void onCrashHandleStart(boolean isNative) {

        }

        /**
         * Builds the crash's extra message from StatCollector's report. For native crashes whose
         * stack mentions libwonderplayer_hw it also records the last http URL of the report in
         * nativeCrash.txt. Exceptions are not thrown out but appended to the message as text.
         */
        @Override
        public String getCrashExtraMessage(boolean isNativeCrash,
                String eventName, String threadName, String stackTrace,
                int versionCode, long nCrashStartTime) {
            String generate = "";
            try {
                generate = StatCollector.getInstance().buildReport(true, true,
                        true);
                if (isNativeCrash && !TextUtils.isEmpty(generate)
                        && !TextUtils.isEmpty(stackTrace)
                        && stackTrace.indexOf("libwonderplayer_hw") >= 0) {
                    // Extract the last URL from the report and keep a short history of them in nativeCrash.txt
                    String datas = "";
                    String _http = "http://";
                    int start = generate.lastIndexOf(_http);
                    if (start >= 0) {
                        int end = generate.indexOf(" ", start);
                        int newline = generate.indexOf("\r", start);
                        if (end > 0) {
                            if (newline > 0 && newline < end) {
                                datas = generate.substring(start, newline);
                            } else {
                                datas = generate.substring(start, end);
                            }
                        } else {
                            if (newline > 0) {
                                datas = generate.substring(start, newline);
                            } else {
                                datas = generate.substring(start);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(datas)) {
                        // Nothing is written when there is no category directory path.
                        String path = BrowserFileHelper.getCategoryDirThreePath();
                        if (!TextUtils.isEmpty(path)) {
                            List<String> datalist = new LinkedList<String>();
                            String fileName = path + "/nativeCrash.txt";
                            File file = new File(fileName);
                            // Record format: the ASCII tag webURL:, then a writeUTF string
                            // (two-byte length plus modified UTF-8), with one newline byte between
                            // records; reading skips the tag and separator by their byte lengths.
                            if (file.exists()) {
                                RandomAccessFile raf = null;
                                try {
                                    raf = new RandomAccessFile(file, "rw");
                                    raf.skipBytes("webURL:".length());
                                    String value = raf.readUTF();

                                    // Entries equal to the new URL, ignoring case, are left out,
                                    // so the new URL appears only once, as the last record.
                                    if (!datas.equalsIgnoreCase(value)) {
                                        datalist.add(value);
                                    }

                                    // A malformed or truncated file ends reading in the silently
                                    // caught exception, keeping the entries read before it.
                                    while (raf.getFilePointer() < raf.length()) {
                                        raf.skipBytes("\n".length());
                                        raf.skipBytes("webURL:".length());
                                        value = raf.readUTF();
                                        if (!datas.equalsIgnoreCase(value)) {
                                            datalist.add(value);
                                        }

                                    }
                                } catch (Exception e) {
                                } finally {
                                    FileUtils.closeQuietly(raf);
                                }
                            }
                            // The file is rewritten from scratch: the kept entries in order, then
                            // the new URL last, without a trailing newline.
                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                file.createNewFile();
                                RandomAccessFile rf = null;
                                try {
                                    rf = new RandomAccessFile(file, "rw");
                                    // Bounds the history: with ten or more old entries the oldest
                                    // is dropped, so a file of ten records still holds ten after
                                    // the new URL is added.
                                    if(datalist.size() >= 10)
                                    {
                                    	String data = datalist.get(0);
                                    	datalist.remove(0);
                                    }
                                    for (int i = 0; i < datalist.size(); i++) {
                                        String value = datalist.get(i);

                                        rf.writeBytes("webURL:");
                                        rf.writeUTF(value);
                                        rf.writeBytes("\n");

                                    }

                                    rf.writeBytes("webURL:");
                                    rf.writeUTF(datas);
                                } catch (Exception e) {
                                } finally {
                                    FileUtils.closeQuietly(rf);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }

                // An empty or null report is replaced so the crash always carries some text.
                if (TextUtils.isEmpty(generate)) {
                    generate = "generate actions is null";
                }
            } catch (Exception e) {
                // On failure, the exception text and each stack frame are appended to whatever
                // report was already built, with no separators.
                if (e != null) {
                    Throwable t = e;
                    if (t != null) {
                        generate += t.toString();
                    }
                    StackTraceElement stacktrace[] = e.getStackTrace();
                    if (stacktrace != null) {
                        for (StackTraceElement element : stacktrace) {
                            if (element != null) {
                                generate += element.toString();
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(generate)) {
                    generate = "generate actions have an exception";
                }
            }
            return generate;
        }

        @Override
        public byte[] getCrashExtraData(boolean isNativeCrash,
                String eventName, String threadName, String stackTrace,
                int versionCode, long nCrashStartTime) {
            return null;
        }

        @Override
        public boolean onCrashHandleEnd(boolean isSaving) {

            return true;
        }

        @Override
        public boolean onCrashSaving(boolean isNativeCrash, String eventName,
                String threadName, String stackTrace, int versionCode,
                long nCrashStartTime, String sEATraceLogPath,
                String beaconExtraDataDirPath_new,
                String beaconExtraDataDirPath_old) {
            return true;
        }

    }

    private static BeaconManager instance = null;

    /**
     * Plugin instance; null until loadBeacon succeeds, and reset to null if initBeacon fails,
     * which sends later reports down the queue-or-drop path.
     */
    private IBeacon beacon;

    /**
     * Counts uploadBootInfo runs that found no user id; after five, the upload proceeds anyway.
     */
    private static int userIdRetryCount = 0;

    /**
     * Retry budget shared by reportLogin and the MBA retry in uploadBootInfo; together they retry
     * at most three times.
     */
    private static int loginRetryCount = 0;
    
    /**
     * Counts every report that reached the plugin through reportUserAction, before and after
     * login.
     */
    public static int reportCount = 0;

    /**
     * Set once the login report succeeds; only afterwards does reportUserAction update uploadCount
     * and uploadSuccessCount.
     */
    private static boolean loggedIn = false;

    private final String beaconJarName = "beacon_dynamic.jar";

    /**
     * True only after loadBeacon produced a plugin; loadBeaconAsync then skips loading and
     * re-sends the login report instead.
     */
    boolean beaconReady = false;

    /**
     * Bound to the main looper, so the delayed login and boot-info tasks run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public BeaconManager() {
    }

    private ArrayList<BeaconCallback> callbacks = null;

    private Object callbacksLock = new byte[0];

    /**
     * Set after the first load attempt whether or not it succeeded; from then on, reports made
     * while the plugin is absent are dropped instead of queued, and boot-info polling stops.
     */
    private boolean reportDisabled = false;

    private int loginType = -1; // -1: not set, the default login type is reported

    /**
     * Load attempts and successes, reported through getAppInfo.
     */
    private int loadDexAttempts = 0;

    private int loadDexSuccesses = 0;

    /**
     * Reports made after login and, of those, the accepted ones; queued actions flushed later add
     * only to the success count.
     */
    private int uploadCount = 0;

    private int uploadSuccessCount = 0;

    /**
     * Sends the locale code and first channel to the plugin; does nothing before the plugin is
     * loaded.
     */
    private void addAdditionalInfo() {
        if (beacon != null) {
            HashMap<String, String> mttAdditionalInfo = new HashMap<String, String>();
            mttAdditionalInfo.put("lc", UserAgentUtils.getLocaleCode());
            mttAdditionalInfo.put("sFirstChannel",
                    UserAgentUtils.getWupManager().getFirstChannel());
            beacon.setMttAdditionalInfo(mttAdditionalInfo);
        }
    }

    /**
     * Reported only on pad devices, through reportUserAction, so it is queued if the plugin is
     * still missing.
     */
    private void uploadPadInfo() {
        if (DeviceUtils2.isPad()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("MTT_PAD_MODEL", DeviceUtils2.getPadModel());
            params.put("MTT_PAD_WIDTH", ""
                    + BrowserEngine.getInstance().getScreenWidth());
            params.put("MTT_PAD_HEIGHT", ""
                    + BrowserEngine.getInstance().getScreenHeight());
            params.put("MTT_PAD_DDPI", ""
                    + BrowserEngine.getInstance().getScreenDensityDpi());
            reportUserAction("MTT_UPLOAD_PAD_INFO", params);
        }
    }

    /**
     * Calls flush on every registered callback under callbacksLock, skipping null entries; does
     * nothing while the list is null.
     */
    private void flushCallbacks() {
        synchronized (callbacksLock) {

            if (callbacks != null) {
                for (BeaconCallback callback : callbacks) {
                    if (callback != null) {
                        callback.flush();
                    }
                }
            }
        }
    }

    /**
     * Must be set before loginCheckTask runs to change the value reportLogin sends; once set, that
     * task only flushes the queue instead of reporting login.
     */
    public void setLoginType(int type) {
        loginType = type;

    }

    /**
     * Only an Error from the plugin is swallowed; Exceptions reach the caller.
     */
    public void initHeatMap(Activity activity, String url) {
        try {
            if (beacon != null) {
                beacon.initHeatMap(activity, url);
            }
        } catch (Error e) {
        }
    }

    /**
     * Loads the plugin from the app-private dynamic_jar_output directory. With copy false, a
     * missing jar ends the call; with copy true, the jar is first copied from the dex/ asset path.
     * A failed copy only shows a toast, and loading is still tried. beacon and beaconReady are set
     * only when the loaded object implements IBeacon.
     */
    void loadBeacon(boolean copy) {
        File dynamicDir = BrowserEngine.getInstance().getContext()
                .getDir("dynamic_jar_output", Context.MODE_PRIVATE);
        if (dynamicDir == null) {
            beaconReady = false;
            return;
        }

        File beaconTarget = new File(dynamicDir, beaconJarName);
        if (!beaconTarget.exists()) {
            if (!copy) {
                return;
            }
            try {
                FileUtils.copyAssetsFileTo(BrowserEngine.getInstance().getContext(), "dex/"
                        + beaconJarName, beaconTarget);
            } catch (IOException e) {
                ToastHelper.showBottomToast(R.string.ah_, Toast.LENGTH_SHORT);
            }

        }
        Object obj = DexPluginLoader.newInstance(beaconJarName,
                "com.tencent.mtt.external.beacon.Beacon",
                150);
        if (obj != null && obj instanceof IBeacon) {
            beacon = (IBeacon) obj;
            beaconReady = true;
        }
    }

    /**
     * Non-immediate report with the real-time flag set and no timing.
     */
    public boolean reportUserAction(String eventName, Map<String, String> params) {
        return reportUserAction(eventName, params, false);
    }

    /**
     * Reports with isReal true and start and used times of -1.
     */
    public boolean reportUserAction(String eventName,
            Map<String, String> params, boolean immediate) {
        return reportUserAction(eventName, true, -1, -1, params, immediate);
    }

    /**
     * Returns the plugin's result when the plugin is loaded. Otherwise the action is queued and
     * true is returned, unless reportDisabled is set; in that case false is returned and nothing
     * is kept. The last argument goes to the plugin as is and is stored as immediate for queued
     * actions.
     */
    public boolean reportUserAction(String eventName, boolean isReal,
            long startTime, long usedTime, Map<String, String> params,
            boolean isSucceed) {
        boolean ret = false;
        if (beacon != null) {
            reportCount++;
            ret = beacon.reportUserAction(eventName, isReal, startTime,
                    usedTime, params, isSucceed);
            if (loggedIn) {
                uploadCount++;
                if (ret) {
                    uploadSuccessCount++;
                }
            }
        } else if (!reportDisabled) {
            // A BrowserEngine status of -1 starts a load here; the load runs asynchronously, so
            // this action is still queued.
            if (BrowserEngine.getInstance().getCurrentStatus() == -1) {
                load();
            }
            // Queue the action until the beacon plugin is loaded
            synchronized (pendingLock) {
                PendingAction action = new PendingAction();
                action.time = startTime;
                action.eventName = eventName;
                action.immediate = isSucceed;
                action.realTime = isReal;
                action.params = params;
                action.duration = usedTime;
                if (pendingActions == null) {
                    pendingActions = new ArrayList<PendingAction>();
                }
                pendingActions.add(action);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Configures the loaded plugin in sequence: it takes the user id from the WUP factory for both
     * user actions and crash ids, and CrashListener supplies the crash messages. It then schedules
     * loginCheckTask three seconds later. Any Exception or Error discards the plugin, so later
     * reports are dropped once reportDisabled is set. Does nothing without a plugin.
     */
    public void initBeacon(boolean isNiceBeacon) {
        Context cxt = BrowserEngine.getInstance().getContext();
        if (beacon != null) {
            try {
                beacon.setBeaconLogable(false);
                addAdditionalInfo();
                beacon.initUserAction(cxt, isNiceBeacon);
                beacon.setNetSpeedMonitorUsable(false);
                beacon.closeUseInfoEvent();
                beacon.setChannelID(WupConfig.getChannelId());
                beacon.setUserID(BrowserEngine.getInstance()
                        .getWupFactory().getUserId());
                beacon.initCrashReport(cxt, CrashListener.getInstance(),
                        isNiceBeacon, false);
                beacon.initNativeCrashReport(cxt, false);
                beacon.setCrashID(cxt, BrowserEngine.getInstance()
                        .getWupFactory().getUserId());
                handler.postDelayed(loginCheckTask, 3000L);
            } catch (Exception e) {
                beacon = null;
            } catch (Error e) {
                beacon = null;
            }

        }
    }

    /**
     * Sends MTT_UPLOAD_MBA with the user id, locale code and default user agent directly to the
     * plugin, bypassing the queue and the upload counters. Returns false without a plugin or when
     * the call throws.
     */
    public boolean reportMbaUsage() {
        // for mba usage
        boolean ret = false;
        if (beacon != null) {
            Map<String, String> mbaUsageExtra = new HashMap<String, String>();
            mbaUsageExtra.put("A8", BrowserEngine.getInstance()
                    .getWupFactory().getUserId());
            mbaUsageExtra.put("A60", UserAgentUtils.getLocaleCode());
            mbaUsageExtra.put("A61", UserAgentUtils.getDefaultUserAgent());

            try {
                ret = beacon.reportUserAction("MTT_UPLOAD_MBA", true, -1, -1,
                        mbaUsageExtra, true);
            } catch (Exception e) {

            }

        }
        return ret;
    }

    /**
     * Drains the queue newest first, removing each action the plugin accepts. The first rejected
     * action stops the pass, and it and every older action stay for a later flush. Example: queue
     * [a, b, c] with c accepted and b rejected leaves [a, b]. Null entries are dropped.
     */
    public void flushPendingActions() {
        synchronized (pendingLock) {
            if ((pendingActions != null) && (pendingActions.size() > 0)
                    && (beacon != null)) {
                for (int pos = pendingActions.size() - 1; pos >= 0; --pos) {
                    PendingAction action = pendingActions.get(pos);
                    if (action == null) {
                        pendingActions.remove(pos);
                        continue;
                    }

                    if (beacon.reportUserAction(action.eventName,
                            action.realTime, action.time, action.duration,
                            action.params, action.immediate)) {
                        uploadSuccessCount++;
                        pendingActions.remove(pos);
                    } else {
                        break;
                    }

                }
            }
        }

    }

    /**
     * Runs on RoutineDaemon2. While beaconReady is false, each call counts an attempt, loads, sets
     * reportDisabled and initializes, passing copy on as initBeacon's flag. Once beaconReady is
     * true, calls only re-send the login report.
     */
    public void loadBeaconAsync(final boolean copy) {
        RoutineDaemon2.getInstance().post(new Runnable() {
            public void run() {
                if (!beaconReady) {
                    loadDexAttempts++;
                    loadBeacon(copy);
                    if (beacon != null) {
                        loadDexSuccesses++;
                    }
                    reportDisabled = true;
                    initBeacon(copy);
                } else {
                    reportLogin();
                }
            }
        });
    }

    /**
     * Sends MTT_STAT_LOGIN_TRIGGER_TYPE immediately, with loginType, or 25 while it is unset.
     * Success marks the session logged in and flushes the queue; a queued report also counts as
     * success, because reportUserAction returns true for it. A failure retries through
     * loginCheckTask after three seconds while loginRetryCount is below three.
     */
    public void reportLogin() {
        Map<String, String> map = new HashMap<String, String>();
        if (loginType == -1) {
            map.put("loginType",
                    Integer.toString(25));
        } else {
            map.put("loginType", Integer.toString(loginType));
        }

        boolean ret = reportUserAction("MTT_STAT_LOGIN_TRIGGER_TYPE", map,
                true);
        if (ret) {
            loggedIn = true;
            flushPendingActions();
        } else {
            if (loginRetryCount < 3) {
                loginRetryCount++;
                handler.postDelayed(loginCheckTask, 3000L);
            }
        }
    }

    /**
     * Actions reported before the plugin loaded, guarded by pendingLock and created on first use.
     */
    private ArrayList<PendingAction> pendingActions = null;

    private Object pendingLock = new byte[0];

    /**
     * Polls until the plugin and a user id are ready, waiting at most five three-second retries
     * for the id. Example: with the plugin loaded and no id, the runs at 3, 6, 9, 12 and 15
     * seconds after execute only count retries, and the run at 18 seconds proceeds with whatever
     * id the factory returns. Once the MBA report succeeds, it uploads push and CPU stats, the
     * stored boot records and pad info, then flushes callbacks. An exception ends the chain
     * silently.
     */
    void uploadBootInfo() {
        try {
            if (beacon != null && handler != null && userInfoTask != null) {
                boolean loginflag = BrowserEngine.getInstance()
                        .getWupFactory().hasUserId();
                if (loginflag || userIdRetryCount >= 5) {
                    beacon.setUserID(BrowserEngine.getInstance()
                            .getWupFactory().getUserId());
                    boolean result = reportMbaUsage();
                    if (result) {
                        beacon.closeUseInfoEvent();
                        com.tencent.mtt.browser.push.service.PushStatReporter.reportStat();
                        MainActivity.reportCPUinfo();
                        // Boot records are sent only when the store has loaded; otherwise they are
                        // skipped, and this run does not come back for them.
                        if (StatStore.getInstance().isLoaded()) {
                            ArrayList<StatEntry> boots = StatStore
                                    .getInstance().getRecords();
                            Iterator<StatEntry> itr = boots.iterator();

                            while (itr.hasNext()) {
                                Map<String, String> extra = new HashMap<String, String>();
                                StatEntry boot = itr.next();
                                if (boot == null) {
                                    continue;
                                }
                                // Each record becomes one mtt_upload_boot_consume event carrying
                                // cost time, login flag and type, plus every float value under its
                                // own key; it goes straight to the plugin, outside the counters.
                                extra.put("key_boot_time", ((Long) boot
                                        .costTime).toString());
                                extra.put("key_boot_login", ((Boolean) boot
                                        .flag).toString());
                                extra.put("key_boot_type", ((Integer) boot
                                        .type).toString());
                                HashMap<String, Float> consumeMap = boot
                                        .values;
                                if (consumeMap != null) {
                                    Iterator cItr = consumeMap.entrySet()
                                            .iterator();
                                    while (cItr.hasNext()) {
                                        Map.Entry entry = (Map.Entry) cItr.next();
                                        extra.put((String) entry.getKey(),
                                                ((Float) entry.getValue())
                                                        .toString());
                                    }
                                }
                                beacon.reportUserAction(
                                 "mtt_upload_boot_consume", true, 0, 0, extra, true);
                            }
                            // Clears the records after sending, whatever each report returned.
                            StatStore.getInstance().clearAndSave();
                        }
                        uploadPadInfo();
                        flushCallbacks();
                    } else if (loginRetryCount < 3) {
                        loginRetryCount++;
                        handler.postDelayed(userInfoTask, 10000L);
                    }
                } else {
                    userIdRetryCount++;
                    handler.postDelayed(userInfoTask, 3000L);
                }
            } else if (handler != null && !reportDisabled) {
                handler.postDelayed(userInfoTask, 3000L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs three seconds after initBeacon or a failed login: it reports login while loginType is
     * unset, and otherwise only flushes the queue.
     */
    private Runnable loginCheckTask = new Runnable() {
        public void run() {
            if (loginType == -1) {
                reportLogin();
            } else {
                flushPendingActions();
            }
        }
    };

    private Runnable userInfoTask = new Runnable() {
        public void run() {
            uploadBootInfo();
        }
    };

    /**
     * Heartbeat and forced upload need the plugin. The MBA report and callback flush are attempted
     * on every beat regardless, and the MBA call returns false without a plugin.
     */
    public void onHeartBeat() {
        if (beacon != null) {
            beacon.doHeartBeat();
            beacon.forceUploadRecords();
        }
        reportMbaUsage();
        flushCallbacks();
    }

    /**
     * Exposes the load and upload counters as strings under the app name BeaconStat.
     */
    public STCommonAppInfo getAppInfo() {
        STCommonAppInfo appInfo = new STCommonAppInfo();
        appInfo.appName = "BeaconStat";
        appInfo.putInfo("loadDexCount", String.valueOf(loadDexAttempts));
        appInfo.putInfo("loadDexSuccCount", String.valueOf(loadDexSuccesses));
        appInfo.putInfo("uploadCount", String.valueOf(uploadCount));
        appInfo.putInfo("uploadSuccCount", String.valueOf(uploadSuccessCount));
        return appInfo;
    }

    /**
     * Startup hook that starts the boot-info polling chain three seconds later.
     */
    @Override
    public void execute() {

        if (handler != null) {
            handler.postDelayed(userInfoTask, 3000L);
        }
    }

    /**
     * Loads asynchronously, copying the bundled jar if it is missing.
     */
    @Override
    public void load() {
        loadBeaconAsync(true);
    }

    /**
     * Gives queued actions a last flush before telling the plugin the app is exiting; exceptions
     * are ignored.
     */
    @Override
    public void shutdown() {
        try {
            if (beacon != null) {
                flushPendingActions();
                beacon.onMttExit();
            }
        } catch (Exception e) {

        }
    }
}
