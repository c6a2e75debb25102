/*
 * Serves calls from other processes through the IQBService binder stub by handing each one to an
 * in-process singleton: the stat recorders, the video push manager, the WUP sender and context,
 * and the GUID and device info sources. Base info is offered both through a callback and as a
 * direct return value, with the same "guid" and "qua" branches in each. Push callbacks are
 * registered and removed by business number, and only 14054 is routed. Video stats arrive as a
 * string map, are parsed key by key into quality, base and play records, and are then uploaded.
 */
package com.tencent.mtt.browser;

import MTT.VideoStatBaseInfo;
import MTT.VideoStatPlayInfo;
import MTT.VideoStatQualityNew;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IIPCBaseInfoCallback;
import com.tencent.common.wup.IQBService;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.service.VideoPushManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends the generated AIDL stub, so each override is the receiving side of a cross-process
 * IQBService call and declares RemoteException.
 */
public class BrowserIpcService extends IQBService.Stub {
	@Override
	public void addUserAction(int actionUrl) throws RemoteException {
		StatCollector.getInstance().recordAction(actionUrl);
	}

	@Override
	public void deRegisterPushCallBack(int nBusiness, String sUrl) throws RemoteException {
		// Any business number other than 14054 falls to the empty default, so the call does
		// nothing.
		switch (nBusiness) {
			// video push service
			case 14054:
				VideoPushManager.getInstance().unregisterCallback(sUrl);
				break;
			default:
		}
	}

	@Override
	public void doLogin(byte nMethod) throws RemoteException {
		// Another process (a widget's search, the frequent-visit grid) asks for the WUP login of that type.
		BrowserEngine.getInstance().getWupContext().updateState(nMethod);
	}

	@Override
	public void getBaseInfo(IIPCBaseInfoCallback cb, String project, Map extra) throws RemoteException {
		// A null callback or an empty project returns without calling back, and so does an unknown
		// project name, whereas getBaseInfoSynchronize returns "invalidate" for an unknown name.
		if (cb == null || TextUtils.isEmpty(project)) return;
		// Project names match case-insensitively, so "GUID" and "guid" both give the GUID.
		if(project.equalsIgnoreCase("guid")) {
			cb.onGetBaseInfo(project, BrowserEngine.getInstance().getGuidManager().getGuid());
		} else if (project.equalsIgnoreCase("qua") ) {
			if (extra == null){
				cb.onGetBaseInfo(project, DeviceUtils2.getQua());
			}
			else
			{
				// Extras are cast to String, so a non-String value throws ClassCastException; SDK
				// mode is true only when the flag's value itself equals "isSDKMode" ignoring case,
				// e.g. "ISSDKMODE" gives true and "true" gives false.
				String suarSdkFlag = (String)extra.get("isSDKMode");
				String ppName = (String)extra.get("ppName");
				String ppVC = (String)extra.get("ppVC");
				cb.onGetBaseInfo(project,
						UserAgentUtils.getReportParams("isSDKMode".equalsIgnoreCase(suarSdkFlag), ppName, ppVC));
			}
		}
	}

	@Override
	public String getBaseInfoSynchronize(String project, Map extra) throws RemoteException {
		// A null or empty project gives an empty string, while an unrecognized name gives
		// "invalidate", so callers can tell the two cases apart.
		if (project == null || TextUtils.isEmpty(project)){
			return "";
		}
		if(project.equalsIgnoreCase("guid")) {
				return BrowserEngine.getInstance().getGuidManager().getGuid();
		} else if (project.equalsIgnoreCase("qua") ) {
			if (extra == null){
				return DeviceUtils2.getQua();
			}
			else {
				String suarSdkFlag = (String)extra.get("isSDKMode");
				String ppName = (String)extra.get("ppName");
				String ppVC = (String)extra.get("ppVC");
				return UserAgentUtils.getReportParams("isSDKMode"
						.equalsIgnoreCase(suarSdkFlag), ppName, ppVC);
			}
		}
		else{
			return "invalidate";
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void recordDebugAction(String aid) throws RemoteException {
		StatManager3.getInstance().recordDebugAction(aid);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void registerPushCallBack(int nBusiness, String sUrl, IPushResponseCallBack cb) throws RemoteException {
		switch (nBusiness) {
			// video push service
			case 14054:
				VideoPushManager.getInstance().registerCallback(sUrl, cb);
				break;
			default:
		}
	}

	@Override
	public boolean send(WUPRequestBase req, IWUPRequestCallBack callback) throws RemoteException {
		// The callback is attached to the request itself before it is passed to WupSender.send,
		// whose boolean is returned unchanged; a null request throws NullPointerException here.
		req.setRequestCallBack(callback);
		return WupSender.send(req);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void statDebugEvent(String aid, Map data) throws RemoteException {
		StatManager3.getInstance().statDebugEvent(aid, data);
	}

	@Override
	public void uploadToBeacon(String statId, Map statsData) throws RemoteException {
		// Only the "MTT_STAT_VIDEO" id, in any letter case, is parsed and uploaded; any other id
		// is dropped without upload.
		if(StringUtils.isStringEqualsIgnoreCase(statId, "MTT_STAT_VIDEO")) {
			VideoStatQualityNew quality = new VideoStatQualityNew();
			VideoStatBaseInfo baseInfo = new VideoStatBaseInfo();
			VideoStatPlayInfo playInfo = new VideoStatPlayInfo();
			// The copy constructor throws NullPointerException when statsData is null, and keys
			// that differ only in case all match the same field, so the one iterated last wins.
			HashMap<String, String> map = new HashMap<String, String>(statsData);
			for(Iterator it=map.entrySet().iterator();it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				// Each entry is parsed inside its own try, so a bad number such as "abc" for
				// lPlayTime, or a null value for a numeric key, throws NumberFormatException that
				// skips only that key while the loop goes on.
				try {
				if(StringUtils.isStringEqualsIgnoreCase(key, "sPlayUrl"))
				{
					quality.playUrl = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lPlayTime"))
				{
					quality.playTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lTotalTime"))
				{
					quality.totalTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lVideoId"))
				{
					quality.videoId = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sContainerFormat"))
				{
					quality.containerFormat = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sCodingFormat"))
				{
					quality.codingFormat = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iRate"))
				{
					quality.rate = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iResolutionX"))
				{
					quality.resolutionX = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iResolutionY"))
				{
					quality.resolutionY = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iErrorCode"))
				{
					quality.errorCode = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iPlayerType"))
				{
					// Byte.valueOf accepts only -128 to 127, so a player type such as "200" throws
					// NumberFormatException and is skipped.
					quality.playerType = Byte.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lPlayErrorTime"))
				{
					quality.playErrorTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "strVideoName") && value != null)
				{
					try {
						// The name is stored as UTF-8 bytes; the platform-default encoding is used
						// only if UTF-8 is reported unsupported. A null value fails the match
						// above and sets nothing.
						quality.videoName = value.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						quality.videoName = value.getBytes();
					}
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sErrorSrcJumpUrl"))
				{
					quality.errorSrcJumpUrl = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lDownloadSize"))
				{
					quality.downloadSize = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lDownloadTime"))
				{
					quality.downloadTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sPlayIP"))
				{
					quality.playIp = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iHttpStatus"))
				{
					quality.httpStatus = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iPlayerErrorCode"))
				{
					quality.playerErrorCode = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lDataFlowTime"))
				{
					quality.dataFlowTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sJavaLog"))
				{
					quality.javaLog = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lConnectTime"))
				{
					quality.connectTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lPlayStartTime"))
				{
					quality.playStartTime = Long.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iNetType"))
				{
					baseInfo.netType = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iProxy"))
				{
					baseInfo.proxy = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sIp"))
				{
					baseInfo.ip = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "sWebUrl"))
				{
					// An empty or null web URL is not assigned, so webUrl keeps whatever value it
					// already has.
					if(!TextUtils.isEmpty(value))
						playInfo.webUrl = value;
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iSniff"))
				{
					playInfo.sniff = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "iFrom"))
				{
					playInfo.from = Integer.valueOf(value);
				}else if(StringUtils.isStringEqualsIgnoreCase(key, "lSaveTime"))
				{
					playInfo.saveTime = Long.valueOf(value);
				}
				} catch (NumberFormatException e) {
					// skip a value that is missing or not a number
				}
				// The quality and base records are attached inside the loop, once per entry; with
				// an empty map the loop never runs and playInfo is uploaded without them.
				playInfo.quality = quality;
				playInfo.baseInfo = baseInfo;
				HashMap<String, String> extInfoMap = new HashMap<String, String>();
				if(extInfoMap.size() > 0)
				{
					playInfo.extInfo = new ArrayList<String>(extInfoMap.values());
				}
			}
			// One play record is uploaded after all entries are read, even when every value failed
			// to parse.
			StatManager3.getInstance().uploadVideoStat(playInfo);
		}

	}
	@Override
	public void userBehaviorStatistics(String action) throws RemoteException {
		StatManager3.getInstance().userBehaviorStatistics(action);
	}
}
