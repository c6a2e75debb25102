/*
 * Contract of the run-time loaded analytics and crash-report plugin. BeaconManager works with the
 * plugin only through this interface, after checking the loaded object with instanceof.
 */
package com.tencent.mtt.external.beacon;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IBeacon {

	void initCrashReport(Context context, boolean isCallbackSupported);

	void initNativeCrashReport(Context context, boolean isCallbackSupported);

	/**
	 * Overload used by BeaconManager, with its crash listener and the minidump flag set to false.
	 */
	void initCrashReport(Context context, IBeaconCrashHandleListener listener,
			boolean isNiceBeacon, boolean isSendMiniDump);

	void onMttExit();

	void setChannelID(String channel);

	void initUserAction(Context ctx, boolean logable);

	void setMttAdditionalInfo(Map<String, String> info);

	void setUserID(String uid);

	void setCrashID(Context context, String uid);

	void forceUploadRecords();

	void doHeartBeat();

	/**
	 * Returns whether the plugin accepted the action; BeaconManager uses this to count successful
	 * uploads, decide whether login succeeded and stop flushing its queue.
	 */
	boolean reportUserAction(String eventName, boolean isReal, long startTime,
			long usedTime, Map<String, String> params, boolean isSucceed);

	void closeUseInfoEvent();

	void setNetSpeedMonitorUsable(boolean usable);

	void setBeaconLogable(boolean logable);

	void startANRMoniter(Context context);

	void stopANRMoniter();

	void initHeatMap(Activity activity, String url);

	String getGatewayIP();

	void setCrashMerge(boolean isMergeNative);

	void reportUserStaticAction(String eventName, boolean isRealTime,
			long startTime, long usedTime, boolean isSucceed, String params,
			int duration);

}
