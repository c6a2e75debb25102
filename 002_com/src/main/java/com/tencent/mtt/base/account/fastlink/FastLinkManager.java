/*
 * Builds the fast link requests for the "appcenter" WUP server and turns their replies into calls
 * on registered FastLinkListener objects. Each request is tagged with a type byte (36 get key, 37
 * update key, 38/39 fetch links, 29 action report, 34 position report), and the shared
 * RequestCallback sends each reply or failure to a handler by that byte. The SKey requests bind
 * the current account key, which comes back to listeners as the session string. Icon, detail and
 * batch requests take a callback from the caller and skip this routing.
 */
package com.tencent.mtt.base.account.fastlink;

import MTT.AppDetailReq;
import MTT.AppImgReq;
import MTT.AppUserInfo;
import MTT.BatchAppBasicReq;
import MTT.FastLink;
import MTT.FastLinkAction;
import MTT.FastLinkPos;
import MTT.FastLinkReportReq;
import MTT.ReportInfo;
import MTT.SKeyAppListReq;
import MTT.SKeyAppListRsp;
import MTT.SkeyActionReq;
import MTT.SkeyActionRsp;
import MTT.UserBase;

import android.os.Bundle;
import android.os.IBinder;

import com.android.browserirob.R;
import com.qq.jce.wup.UniPacket;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomePageBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * One process-wide instance from getInstance(); the listener list and the request counter live on
 * it.
 */
public final class FastLinkManager {
	private static FastLinkManager sInstance;
	/**
	 * Starts at 100 and is bumped once for each request that sets an explicit ID.
	 */
	private int requestSeq = 100;
	/**
	 * A single callback is shared by every request this class tags with a type, so routing depends
	 * only on req.getType().
	 */
	private RequestCallback callback = new RequestCallback();
	private ArrayList<FastLinkListener> listeners = new ArrayList<FastLinkListener>();

	public interface FastLinkListener{
		void onInited(String loginType, int retCode, ArrayList<FastLink> infoList, String extra, String session, String traceID);
		void onUpdated(String loginType, int retCode, String traceID);
		void onListReceived(ArrayList<FastLink> infoList, String extra, String session, String traceID, boolean handleAll);
		void onRefreshFailed();
		void onActionReportFailed(int retCode, FastLinkBatch batch, String session);
		void onActionReported(FastLinkBatch batch, Map<Integer, Integer> map, String session);
		void onUpdateFailed(int retCode, String traceID);
		void onListFailed(int retCode, String traceID);
		void onInitFailed(int retCode, String traceID);
		void onRefreshSuccess();
	}

	// maps an APN type to a network generation code (0 = other)
	public static int toLinkType(int apnType) {
		// The starting 2 is always overwritten because every branch, default included, assigns
		// linkType. For example, 4 gives 1, 64 gives 3 and 2048 gives 0.
		int linkType = 2;

		switch (apnType) {
		case 4:
			linkType = 1;
			break;
		case 8:
		case 32:
		case 256:
		case 1024:
			linkType = 2;
			break;
		case 16:
		case 64:
		case 128:
		case 512:
			linkType = 3;
			break;
		default:
			linkType = 0;
			break;
		}

		return linkType;
	}

	private static UserBase getUserBase() {
		return BrowserEngine.getInstance().getUserBase();
	}

	private int nextRequestId() {
		return this.requestSeq++;
	}

	private String getAccountKey() {
		return BrowserEngine.getInstance().getAccountManager().getAccountKey();
	}

	/**
	 * Returns null when the engine has no UserBase, and every request builder copies that result
	 * into its payload. For a WeChat account the access token goes in as sid; otherwise the
	 * account sid is used.
	 */
	public AppUserInfo buildUserInfo(String comments) {
		AppUserInfo userInfo = null;
		UserBase base = getUserBase();
		
		if (base != null) {
			BrowserEngine browser = BrowserEngine.getInstance();
			AccountManager2 account = browser.getAccountManager();
			boolean validLogin = account.isValidLogin();
			AccountInfo info = account.getCurrentAccount();
			boolean isWx = false;
			String sid = "";
			String qbId = "";
			
			if (info != null) {
				qbId = info.qbId;
			
				if(info.isWXAccount()) {
					isWx = true;
					sid = info.access_token;
				} else {
					sid = info.sid;
				}
				
				// Null sid and qbId become empty strings so the serialized request never carries
				// nulls.
				if (sid == null) {
					sid = "";
				}
				
				if (qbId == null) {
					qbId = "";
				}
			}
			
			userInfo = new AppUserInfo();
			
			userInfo.deviceId = base.deviceId;
			userInfo.deviceKey = base.deviceKey;
			userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();
			userInfo.accountId = base.accountId;
			userInfo.comments = comments;
			userInfo.sid = sid;
			userInfo.option = 0;
			userInfo.reportInfo = new ReportInfo();
			userInfo.extraFlag = false;
			userInfo.linkType = toLinkType(Apn.getApnTypeS());
			userInfo.enableFlag = true;
			userInfo.guid = UserAgentUtils.getWupManager().getGuid();
			userInfo.validLogin = validLogin;
			userInfo.qbId = qbId;
			userInfo.accountType = isWx ? 1 : 0;
			
			// A guest token is attached only when there is no valid login.
			if (!validLogin) {
				userInfo.guestToken = account.getAccountStore().getFastLinkKey();
			}
			
			int width;
			// Tablets report a fixed width of 640 instead of the real screen width.
			if (HomePageBase.isTablet) {
				width = 640;
			} else {
				width = browser.getScreenWidth();
			}
			userInfo.screenWidth = width;
		}
		
		return userInfo;
	}

	/**
	 * Success needs both an accepted code (0 or -3) and a non-empty key. A code of 0 with an empty
	 * key still ends in onInitFailed with that code.
	 */
	private void notifyInit(int retCode, SKeyAppListRsp rsp, String session) {
		boolean valid = false;
		if ((retCode == 0) || (retCode == -3)) {
			String key = rsp.key;
			if (!StringUtils.isEmpty(key)) {
				ArrayList<FastLink> infoList = rsp.links;
				String comments = rsp.comments;
				String traceID = rsp.traceId;
				for (FastLinkListener listener : this.listeners) {
					listener.onInited(key, retCode, infoList, comments, traceID, session);
				}
				valid = true;
			}
		}
		
		if (!valid) {
			for (FastLinkListener listener : this.listeners) {
				listener.onInitFailed(retCode, session);
			}
		}
	}
	
	/**
	 * Accepts codes 0 and -5 and, unlike init and update, does not check the key. handleAll is
	 * true only for type 39 replies.
	 */
	private void notifyAction(int retCode, SKeyAppListRsp rsp, String session, boolean handleAll) {
		if ((retCode == 0) || (retCode == -5)) {
			ArrayList<FastLink> infoList = rsp.links;
			String comments = rsp.comments;
			String traceID = rsp.traceId;
			for (FastLinkListener listener : this.listeners) {
				listener.onListReceived(infoList, comments, traceID, session, handleAll);
			}
		} else {
			for (FastLinkListener listener : this.listeners) {
				listener.onListFailed(retCode, session);
			}
		}		
	}
	
	private void notifyUpdate(int retCode, SKeyAppListRsp rsp, String session) {		
		boolean valid = false;
		if ((retCode == 0) || (retCode == -3)) {
			String key = rsp.key;
			if (!StringUtils.isEmpty(key)) {
				for (FastLinkListener listener : this.listeners) {
					listener.onUpdated(key, retCode, session);
				}
				valid = true;
			}
		}
		
		if (!valid) {
			for (FastLinkListener listener : this.listeners) {
				listener.onUpdateFailed(retCode, session);
			}
		}
	}

	public static synchronized FastLinkManager getInstance() {
		if (sInstance == null) {
			sInstance = new FastLinkManager();
		}
		return sInstance;
	}

	/**
	 * Duplicates are rejected through contains, so a listener added twice is notified once.
	 */
	public void addListener(FastLinkListener listener) {
		if (listener != null) {
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	void notifyRefreshFailed() {
		for (FastLinkListener listener : this.listeners) {
			listener.onRefreshFailed();
		}
	}
	
	/**
	 * Reports -4 as the code for task-level failures. Type 36 goes to init failure and 37 to
	 * update failure, each with a stat key. Types 38 and 39 go to list failure. Any other type
	 * notifies nobody.
	 */
	void notifyTaskError(int type, String session) {
		if (type == 36) {
			StatManager3.getInstance().statKey("FL_ERROR_INIT_TASK_FAILED");
			for (FastLinkListener listener : this.listeners) {
				listener.onInitFailed(-4, session);
			}
		} else if (type == 37) {
			StatManager3.getInstance().statKey("FL_ERROR_UPDATE_TASK_FAILED");
			for (FastLinkListener listener : this.listeners) {
				listener.onUpdateFailed(-4, session);
			}
		} else if ((type == 38) || (type == 39)) {
			for (FastLinkListener listener : this.listeners) {
				listener.onListFailed(-4, session);
			}
		}
	}

	/**
	 * The app key is set only when appId is not -1. The caller's callback receives the reply, not
	 * the shared RequestCallback.
	 */
	public void requestAppIcon(AccountInfo2 info, IWUPRequestCallBack callback) {
		if (info != null) {
			int dimen = DimenRemapper.getRemappedDimen(R.dimen.ai);
			AppImgReq appImgReq = new AppImgReq();
			if (info.appId != -1) {
				appImgReq.appKey = info.getAppKey();
			}

			appImgReq.userInfo = buildUserInfo(AccountHelper.getSource(0));
			appImgReq.width = dimen;
			appImgReq.height = dimen;
			appImgReq.iconKey = info.iconKey;
			appImgReq.option = 0;
			appImgReq.subOption = 0;
			
			WUPRequest req = new WUPRequest();
			req.setServerName("appcenter");
			req.setFuncName("getAppIconUrlEx");
			req.put("stAppImgReq", appImgReq);
			req.setRequstID(nextRequestId());
			req.setRequestCallBack(callback);
			WupSender.send(req);
		}
	}

	/**
	 * Negative app IDs are ignored. This request sets no request ID and binds a Bundle holding the
	 * app URL, which the caller's callback can read back from the request.
	 */
	public void requestAppDetail(int index, int appID, IWUPRequestCallBack callback) {
		if (appID >= 0) {
			AppDetailReq appDetailReq = new AppDetailReq();
			appDetailReq.userInfo = buildUserInfo(AccountHelper.getSource(index));
			appDetailReq.option = 0;
			appDetailReq.appId = appID;
			
			WUPRequest req = new WUPRequest("appcenter", "getAppDetail");
			req.put("req", appDetailReq);
			req.setType((byte) 19);
			req.setRequestCallBack(callback);
			Bundle bundle = new Bundle();
			int src = AccountHelper.getSourceId(index);
			bundle.putString("url", AccountHelper.buildAppUrl(src, appID));
			req.setBindObject(bundle);
			WupSender.send(req);
		}
	}

	/**
	 * A null or empty ID list sends nothing.
	 */
	public void requestBatchAppBasic(int index, ArrayList<Integer> infoList, IWUPRequestCallBack callback, boolean cache) {
		if ((infoList != null) && (infoList.size() >= 1)) {
			BatchAppBasicReq batchAppBasicReq = new BatchAppBasicReq();
			batchAppBasicReq.userInfo = buildUserInfo(AccountHelper.getSource(index));
			batchAppBasicReq.option = 0;
			batchAppBasicReq.extraFlag = false;
			batchAppBasicReq.useCache = cache;
			batchAppBasicReq.appIds = infoList;
			
			WUPRequest req = new WUPRequest();
			req.setServerName("appcenter");
			req.setFuncName("getBatchAppBasic");
			req.put("stAppBasicReq", batchAppBasicReq);
			req.setRequstID(nextRequestId());
			req.setRequestCallBack(callback);
			WupSender.send(req);
		}
	}

	// builds the SKey fast link request and sends it
	private void sendSKeyRequest(String src, String traceID, byte type, int cache) {
		// Only the four SKey types are accepted, since the shared callback can turn only these
		// into listener events.
		if ((type != 36) && (type != 37) && (type != 38) && (type != 39)) {
			return;
		}

		String mInputSource = AccountHelper.getSource(0);
		AppUserInfo userInfo = buildUserInfo(mInputSource);		

		// If no user info can be built, the method returns without sending and without notifying
		// listeners.
		if (null == userInfo) {
			return;
		}

		UniPacket reqBundle = new UniPacket();
		reqBundle.setRequestId(nextRequestId());
		reqBundle.setServantName("appcenter");
		reqBundle.setFuncName("getSKeyFastLink");

		SKeyAppListReq reqBudy = new SKeyAppListReq();
		reqBudy.userInfo = userInfo;
		reqBudy.src = src;
		reqBudy.traceId = traceID;
		reqBudy.extraFlag = false;
		reqBudy.option = 0;
		reqBudy.cacheMode = cache;
		// Type 36 maps to requestType 2, types 37 and 39 map to 4, and type 38 maps to 1.
		if (type == 36) {
			reqBudy.requestType = 2;
		} else if ((type == 37) || (type == 39)) {
			reqBudy.requestType = 4;
		} else {
			reqBudy.requestType = 1;
		}

		WUPRequest req = new WUPRequest();
		req.setServerName("appcenter");
		req.setFuncName("getSKeyFastLink");
		req.put("req", reqBudy);
		// The type byte is what RequestCallback switches on. The bound account key comes back as
		// the session given to listeners.
		req.setType(type);
		req.setBindObject(getAccountKey());
		req.setRequestCallBack(callback);
		req.setNeedStatFlow(true);
		req.setRequestName("B9");
		WupSender.send(req);
	}

	public void requestGetKey() {
		// Both key requests use cache mode 2 and send no src or traceID.
		sendSKeyRequest(null, null, (byte) 36, 2);
	}

	public void requestUpdateKey() {
		sendSKeyRequest(null, null, (byte) 37, 2);
	}

	public void fetchLinks(String src, String traceID, boolean user, int cache) {
		// A user-triggered fetch uses type 39, so its reply reaches listeners with handleAll set
		// to true.
		sendSKeyRequest(src, traceID, user ? (byte) 39 : (byte) 38, cache);
	}

	public void reportActions(FastLinkBatch batch) {
		// Nothing is reported while the home page type is 1.
		if (HomePageBase.getPageType() == 1) {
			return;
		}
		
		if (null == batch) {
			return;
		}
		// The session is stamped before the empty check, so a batch with no actions still gets the
		// current account key.
		batch.session = getAccountKey();
		ArrayList<ActionEntry> actions = batch.actions;
		int actionCount = (actions == null) ? 0 : actions.size();
		if (actionCount < 1) {
			return;
		}
		
		// Batches of type 2 are sent in limit mode. Each of their links has source set to 6, which
		// changes the caller's action objects in place.
		boolean limited = (batch.type == 2);
		ArrayList<FastLinkAction> list = new ArrayList<FastLinkAction>();
		for (int i = 0; i < actionCount; ++i) {
			ActionEntry entry = actions.get(i);
			FastLinkAction action = entry.action;
			if (limited && (null != action.link)) {
				action.link.source = 6;
			}
			list.add(action);
		}
		
		String mInputSource = AccountHelper.getSource(0);
		AppUserInfo userInfo = buildUserInfo(mInputSource);

		SkeyActionReq actionReq = new SkeyActionReq();
		actionReq.userInfo = userInfo;
		actionReq.actions = list;
		if (limited) {
			actionReq.limitMode = 1;
		} else {
			actionReq.limitMode = 0;
		}

		WUPRequest req = new WUPRequest();
		req.setServerName("appcenter");
		req.setFuncName("reportSKeyAction");
		req.put("req", actionReq);
		// The batch is bound so onSkeyActionResponse and onSkeyActionFail can return it, with its
		// session, to listeners.
		req.setBindObject(batch);
		req.setRequstID(nextRequestId());
		req.setType((byte) 29);
		req.setRequestCallBack(callback);
		WupSender.send(req);
	}

	/**
	 * A null or empty list sends nothing.
	 */
	public void reportPositions(ArrayList<FastLinkPos> infoList) {
		if ((infoList == null) || (infoList.size() < 1)) {
			return;
		}

		FastLinkReportReq fastLinkReq = new FastLinkReportReq();
		String mInputSource = AccountHelper.getSource(0);
		AppUserInfo userInfo = buildUserInfo(mInputSource);
		fastLinkReq.userInfo = userInfo;
		fastLinkReq.positions = infoList;
		
		// The serialized request is encrypted with CryptoUtils.crypt in mode 1 and sent as one
		// binary field, not as a structured object.
		byte[] cryptoData = CryptoUtils.crypt(
				new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, fastLinkReq.toByteArray(), 1);

		WUPRequest req = new WUPRequest();
		req.setServerName("appcenter");
		req.setFuncName("reportFastLink");
		req.put("vFastLinkReportReqBin", cryptoData);
		req.setRequstID(nextRequestId());
		req.setType((byte) 34);
		req.setRequestCallBack(callback);
		WupSender.send(req);
	}

	/**
	 * The reply counts as valid only when it has a return code and an "rsp" object that can be
	 * cast without throwing. The result code then decides success or failure inside the notify
	 * methods. An invalid reply logs a stat key for init or update and then goes through
	 * notifyTaskError as -4.
	 */
	void onSKeyAppListResponse(WUPResponseBase resp, int type, String session) {
		boolean valid = false;
		Integer retCode = resp.getReturnCode();
		if (retCode != null) {
			int code = retCode.intValue();
			try {
				SKeyAppListRsp rsp = (SKeyAppListRsp) resp.get("rsp");
				if (rsp != null) {
					if (type == 36) {
						notifyInit(code, rsp, session);
					} else if (type == 37) {
						notifyUpdate(code, rsp, session);
					} else {
						notifyAction(code, rsp, session, type == 39);
					}
					valid = true;
				}
			} catch (Exception e) {
			}
		}
		
		if (!valid) {
			if (type == 36) {
				// When there is no return code, the string concatenation gives a key ending in
				// "null".
				StatManager3.getInstance().statKey("FL_ERROR_INIT_REQ_" + retCode);
			} else if (type == 37) {
				StatManager3.getInstance().statKey("FL_ERROR_UPDATE_REQ_" + retCode);
			}
			
			notifyTaskError(type, session);
		}
	}

	/**
	 * Only a return code of exactly 0 counts as success. A null code is a refresh failure.
	 */
	void onReportFastLinkResponse(WUPResponseBase resp) {
		Integer retCode = resp.getReturnCode();
		if ((retCode != null) && (retCode.intValue() == 0)) {
			for (FastLinkListener listener : this.listeners) {
				listener.onRefreshSuccess();
			}
		} else {
			notifyRefreshFailed();
		}
	}

	/**
	 * A reply whose bound object is not a FastLinkBatch is dropped and no listener is told.
	 */
	void onSkeyActionResponse(WUPRequestBase req, WUPResponseBase resp) {
		FastLinkBatch batch = null;		
		Object obj = req.getBindObject();
		if (obj instanceof FastLinkBatch) {
			batch = (FastLinkBatch) obj;
		}
		
		if (null == batch) {
			return;
		}
		
		// Stays at -4 when the response has no return code, or when reading it throws.
		int retCode = -4;
		boolean handled = false;
		try {
			Integer ret = resp.getReturnCode();
			if (ret != null) {
				retCode = ret.intValue();
				// A non-zero code, or a zero code with no "rsp", falls through to
				// onActionReportFailed with that code.
				if (retCode == 0) {
					SkeyActionRsp rsp = (SkeyActionRsp) resp.get("rsp");
					if (rsp != null) {
						for (FastLinkListener listener : this.listeners) {
							listener.onActionReported(batch, rsp.results, batch.session);
						}
						handled = true;
					}
				}
			}
		} catch (Exception e) {
		}
		
		if (!handled) {
			for (FastLinkListener listener : this.listeners) {
				listener.onActionReportFailed(retCode, batch, batch.session);
			}
		}
	}

	/**
	 * Network-level failure of an action report is reported as -4, and only when the batch can be
	 * recovered from the request.
	 */
	void onSkeyActionFail(WUPRequestBase req) {
		Object obj = req.getBindObject();
		if (obj instanceof FastLinkBatch) {
			FastLinkBatch batch = (FastLinkBatch) obj;
			for (FastLinkListener listener : this.listeners) {
				listener.onActionReportFailed(-4, batch, batch.session);
			}
		}
	}

	private class RequestCallback implements
			IWUPRequestCallBack {
		/**
		 * Returns null, so this callback is never exposed as a binder.
		 */
		public IBinder asBinder() {
			return null;
		}

		public void onWUPTaskFail(WUPRequestBase req) {
			if (req != null) {
				byte type = req.getType();
				switch (type) {
				case 36:
				case 37:
				case 38:
				case 39:
					String sessionFail = null;
					Object bind = req.getBindObject();
					// SKey requests bind the account key as a String. If the bind is missing or of
					// another type, the session passed on is null.
					if ((bind != null) && (bind instanceof String)) {
						sessionFail = (String) bind;
					}

					notifyTaskError(type, sessionFail);
					break;
				case 34:
					notifyRefreshFailed();
					break;
				case 29:
					onSkeyActionFail(req);
					break;
				}
			}
		}

		public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase resp) {
			if ((req != null) && (resp != null)) {
				byte type = req.getType();				
				switch (type) {
				case 36:
				case 37:
				case 38:
				case 39:
					String sessionSuc = null;
					Object bindRep = req.getBindObject();
					if ((bindRep != null) && (bindRep instanceof String)) {
						sessionSuc = (String) bindRep;
					}
					
					onSKeyAppListResponse(resp, type, sessionSuc);
					break;
				case 34:
					onReportFastLinkResponse(resp);
					break;
				case 29:
					onSkeyActionResponse(req, resp);
					break;
				}				
				// The cost is recorded for every successful reply with a non-null request and
				// response, including types the switch ignores.
				WupCostRecorder.getInstance().recordCost(req, resp);
			}
		}
	}	
}
