/*
 * Keeps each app's push and alert switches in step with the push server over WUP requests. Switch
 * changes are sent as type-2 requests. Those sent through sendPushItemCtl first add the app id to
 * PushSettingStore's sync list, and the type-2 reply removes it again, so syncPushState can resend
 * changes that never got a reply. onWUPTaskSuccess routes replies by request type: 1 for token
 * features, 2 for switch changes and 4 for the full app list. Each handler stores the server's
 * data version when the reply carries one, and later requests send it back. Listeners are told the
 * push and alert states the mask lets the user set.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.AppPushCtlReq;
import MTT.AppPushCtlRsp;
import MTT.AppPushOnOffInfo;
import MTT.BusinessPushFeatureS;
import MTT.ClickEvent;
import MTT.GetAllPushAppReq;
import MTT.GetAllPushAppRsp;
import MTT.OpenPushEvent;
import MTT.TipsMsg;
import MTT.TokenFeatureRsp;

import android.os.IBinder;

import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.ByteUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.external.lightapp.LightAppManager2;
import com.tencent.mtt.external.market.inhost.QQMarketManager;

import java.util.ArrayList;
import java.util.Iterator;

public class AppPushManager implements IWUPRequestCallBack {
	/**
	 * Filled once in the constructor and read by notifyListeners.
	 */
	private ArrayList<PushSettingListener> listeners;
	
	public AppPushManager() {
		listeners = new ArrayList<PushSettingListener>();
		initListeners();
	}
	
	/**
	 * Returns the first item whose appId matches and which is neither disabled nor removed, so a
	 * disabled entry with the right id is passed over. Returns null for a null or empty list or
	 * when nothing matches.
	 */
	private static final AccountInfo2 findAccountItem(ArrayList<AccountInfo2> list, int id) {
		if(list == null || list.isEmpty()) return null;
		for(AccountInfo2 item : list) {
			if(item.disabled || item.isRemoved()) continue;
			if(item.appId == id) return item;
		}
		return null;
	}
	
	/**
	 * Sends without the stat flow and does not touch the sync list.
	 */
	private void sendAppPushCtl(int appId, int type, byte onoff, byte mask) {
		sendAppPushCtlRequest(appId, type, onoff, mask, false);
	}
	
	/**
	 * Type 2 makes onWUPTaskSuccess hand the reply to handleAppPushCtlResponse. The app id is
	 * bound as an Integer so that handler can take it off the sync list.
	 */
	private void sendAppPushCtlRequest(int appId, int type, byte onoff, byte mask,
			boolean needStasFlow) {
		WUPRequest request = new WUPRequest("appinfo", "doAppPushCtlEx");
		request.setRequestCallBack(this);
		request.setType((byte) 2);
		request.put("req", buildAppPushCtlReq(appId, type, onoff, mask));
		request.setUrl(WifiLoginHelper.getPreferredServerUrl());
		request.setBindObject(Integer.valueOf(appId));
		request.setNeedStatFlow(needStasFlow);
		if(true == needStasFlow) {
			request.setRequestName("B6");
		}
		WupSender.send(request);
	}

	/**
	 * Type 1 means the push switch and type 2 the alert switch, as sendPushItemSwitches passes
	 * them.
	 */
	private void notifyListeners(int appId, int type, boolean b) {
		for (PushSettingListener pl : listeners) {
			pl.onPushSettingChanged(appId, type, b);
		}
	}
	
	/**
	 * Shows a tip only if all three hold: bit 0x80 of rsp.f is set (for example f = 0x81 passes,
	 * 0x01 does not), the snapshot manager has an item for rsp.c, and rsp.g has text.
	 */
	private void showPushTips(TokenFeatureRsp rsp) {
		if ((rsp.f & 0xFF & 0x80) != 0
				&& BrowserEngine.getInstance().getSnapshotManager().hasItemForId(rsp.c)
				&& !StringUtils.isEmpty(rsp.g)) {
			TipsMsg tipMsg = new TipsMsg();
			tipMsg.i = rsp.i;
			tipMsg.content = rsp.g;
			OpenPushEvent clickEvent = new OpenPushEvent(rsp.c, rsp.f, rsp.h, null);
			tipMsg.clickEvent = new ClickEvent(7,
					clickEvent.toByteArray(), null);
			BrowserEngine.getInstance().getPushHandler().sendTips(rsp.c, 0,
					0L, tipMsg);
		}
	}
	
	/**
	 * The app id goes on the sync list before sending, so if no reply comes, syncPushState sends
	 * it again. The type byte fills the request's onoff slot, and the low byte of item.onOff fills
	 * its mask slot.
	 */
	private void sendPushItemCtl(PushItem item, byte type, boolean needStaflow) {
		PushSettingStore.addSyncApp(Integer.valueOf(item.id));
		sendAppPushCtlRequest(item.id, 3,
				type, (byte) (item.onOff & 0xFF), needStaflow);
	}

	/**
	 * Linear scan that skips null entries and stops at the first entry whose id equals item.id.
	 * vApp must not be null.
	 */
	private static boolean containsApp(PushItem item, ArrayList<AppPushOnOffInfo> vApp) {
		boolean contains = false;
		for (int i = 0; i < vApp.size(); i++) {
			AppPushOnOffInfo pushOnOffInfo = vApp.get(i);
			if (pushOnOffInfo != null && pushOnOffInfo.a == item.id) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public void onPushRequest(PushMessage2 tip, boolean sendLog) {
		// intentionally does nothing
	}
	
	/**
	 * Carries the device GUID, the user agent and the data version from the last reply. The flag
	 * from getDefaultFlag is always 0.
	 */
	private AppPushCtlReq buildAppPushCtlReq(int appId, int type, byte onoff, byte mask) {
		AppPushCtlReq req = new AppPushCtlReq();
		req.a = BrowserEngine.getInstance().getWupFactory().getGuid();
		req.b = appId;
		req.c = type;
		req.e = onoff;
		req.f = mask;
		req.d = UserAgentUtils.getDefaultUserAgent();
		req.g = PushSettingStore.getDataVersion();
		req.h = getDefaultFlag();
		return req;
	}

	/**
	 * Returns the first item with the id, or null. items must not be null.
	 */
	private static final PushItem findPushItem(ArrayList<PushItem> items, int id) {
		for (PushItem item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	private final byte getDefaultFlag() {
		return 0;
	}

	private GetAllPushAppReq buildGetAllPushAppReq() {
		GetAllPushAppReq req = new GetAllPushAppReq();
		req.a = BrowserEngine.getInstance().getWupFactory().getQua();
		req.b = UserAgentUtils.getDefaultUserAgent();
		req.c = PushSettingStore.getDataVersion();
		return req;
	}

	/**
	 * Reports only the switches the mask marks as settable. For example, mask 2 with onOff 3
	 * notifies only type 2, with true.
	 */
	private void sendPushItemSwitches(PushItem item) {
		if (item.isMaskPush()) {
			notifyListeners(item.id, 1, item.isOnOffPush());
		}
		if (item.isMaskAlert()) {
			notifyListeners(item.id, 2, item.isOnOffAlert());
		}
	}

	private void initListeners() {
		listeners.add(QQMarketManager.getInstance());
	}

	/**
	 * Looks up the snapshot item for rsp.c. If the item exists but is not linked, it is removed
	 * from the manager but still returned, so savePushFeature can use its title.
	 */
	AccountInfo2 resolveAccountItem(PushMessage2 tip, TokenFeatureRsp rsp) {
		SnapshotManager mgr = BrowserEngine.getInstance().getSnapshotManager();
		AccountInfo2 item = mgr.getItem(rsp.c);
		if (item == null) {
			item = null;
		} else {
			if (!mgr.isLinked(rsp.c)) {
				mgr.removeItem(rsp.c);
			}
		}
		return item;
	}

	/**
	 * Adds a PushItem only when rsp.h is non-zero, an account item was found and PushManager has
	 * no item for the id yet. An existing item is never updated here. rsp.f becomes onOff and
	 * rsp.h becomes mask.
	 */
	void savePushFeature(PushMessage2 tip, TokenFeatureRsp rsp, AccountInfo2 item) {
		int appId = rsp.c;
		if (rsp.h != 0 && item != null) {
			PushManager pushMan = PushManager.getInstance();
			if (!pushMan.hasItem(appId)) {
				String title = "";
				if (item != null) {
					title = item.title;
				}
				PushItem pushItem = new PushItem(appId, title, rsp.f, rsp.h);
				pushItem.uid = tip.uid;
				pushMan.addItem(pushItem);
			}
		}
	}
	
	/**
	 * Type 2 with onoff 3 and mask 0. The id is not put on the sync list.
	 */
	public void disablePush(int appId) {
		sendAppPushCtl(appId, 2, (byte) 3, (byte) 0);
	}

	/**
	 * Both onOff and mask of the new item take the mask value. For example, mask 3 turns push and
	 * alert on. The change is sent with type byte 3.
	 */
	public void recordPushEnable(int appId, String name, byte onoff, byte mask) {
		PushItem item = new PushItem(appId, name, mask, mask);
		PushManager.getInstance().addItem(item);
		sendPushItemCtl(item, (byte) 3, false);
		StatManager3.getInstance().reportBehaviorOnce("N228_" + appId);
	}

	/**
	 * Ids 100 to 999, id 14054 and loaded light apps are left alone. Any other id is removed
	 * locally, and the server is sent onoff 1 when b is true, otherwise 2.
	 */
	public void markPushHandled(int appId, boolean b) {
		if (appId == 14054 || (appId >= 100 && appId <= 999)
				|| LightAppManager2.getInstance().checkAppLoaded(appId)) {
			return;
		}
		PushManager.getInstance().removeItem(appId);
		sendAppPushCtl(appId, 2, 
				b ? (byte) 1 : (byte) 2, (byte) 0);
	}
	
	/**
	 * The flag is set before the request, so checkPendingPush repeats it until a reply with the
	 * 223 URL clears the flag. The uid is filled only for a logged-in account.
	 */
	public void requestPushBy223() {
		BrowserEngine.getInstance().getSettings().setPush223Flag(true);
		AccountInfo info = BrowserEngine.getInstance().getAccountManager().getAccountInfo();
		PushMessage2 tip = new PushMessage2();
		tip.url = "qb://mtt.com/mb/223/";
		tip.feature = BrowserEngine.getInstance().getWupFactory().getGuid();
		if (info.isLogined()) {
			tip.uid = info.getQQorWxId();
		}
		onPushRequest(tip, true);
	}
	
	/**
	 * Like requestPushBy223, the comm flag stays set until a comm reply clears it. Field b takes
	 * the access token when mType is 2, otherwise the sid, and field i records that same choice as
	 * 1 or 0.
	 */
	public void requestCommPush(boolean sendLog) {
		BrowserEngine.getInstance().getSettings().setCommPushFlag(true);
		AccountInfo info = BrowserEngine.getInstance().getAccountManager().getAccountInfo();
		BusinessPushFeatureS feature = new BusinessPushFeatureS();
		feature.a = 0;
		feature.c = BrowserEngine.getInstance().getScreenDensityDpi();
		feature.b = info.mType == 2 ? info.access_token : info.sid ;
		feature.d = 1;
		feature.e = info.qbId;
		feature.g = QBPluginProxy.getCpuType();
		feature.f = DeviceUtils2.getDeviceId();
		feature.h = 0;
		feature.i = info.mType == 2 ? 1 : 0;
		PushMessage2 tip = new PushMessage2();
		tip.url = "qb://mtt.com/mb/comm";
		tip.feature = ByteUtils.encodeBytes(feature.toByteArray(), 0);
		if (info.isLogined()) {
			tip.uid = info.getQQorWxId();
		}
		onPushRequest(tip, sendLog);
	}
	
	@Override
	public IBinder asBinder() {
		return null;
	}
	
	/**
	 * Type 4, so the reply goes to handleAppPushResponse and clears push_needSync.
	 */
	public void requestAllPushApps() {
		WupSender.send(buildReportRequest());
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		
	}
	
	/**
	 * Runs on the engine handler. The data version is stored before branching, so comm and 223
	 * replies update it too. Those two replies only clear their pending flag; any other reply
	 * needs the PushMessage2 bound to the request.
	 */
	void handleTokenFeatureResponse(WUPRequestBase request, WUPResponseBase response) {
		if(null == response)return;
		final TokenFeatureRsp rsp = (TokenFeatureRsp) response.get("rsp");
		if(null == rsp)return;
		if (rsp.j != null) {
			PushSettingStore.setDataVersion(rsp.j);
		}
		if ("qb://mtt.com/mb/comm".equals(rsp.d)) {
			BrowserEngine.getInstance().getSettings().setCommPushFlag(false);
		} else if ("qb://mtt.com/mb/223/".equals(rsp.d)) {
			BrowserEngine.getInstance().getSettings().setPush223Flag(false);
		} else {
			final PushMessage2 tip = (PushMessage2) request.getBindObject();
			if (tip == null) return;
			RoutineDaemon2.getInstance().post(new Runnable() {
				@Override
				public void run() {
					AccountInfo2 item = resolveAccountItem(tip, rsp);
					savePushFeature(tip, rsp, item);
				}
			});
			showPushTips(rsp);
			if (tip.callback != null) {
				tip.callback.onTokenResult(rsp);
			}
			if (rsp.a == 1) {
				PushServiceClient.getInstance().clearAll();
			}
		}
	}

	/**
	 * Runs on the callback thread, not posted. Removing the bound id from the sync list marks that
	 * app's change as acknowledged.
	 */
	void handleAppPushCtlResponse(WUPRequestBase request, WUPResponseBase response) {
		if (response == null) return;
		AppPushCtlRsp rsp = (AppPushCtlRsp) response.get("rsp");
		if (rsp == null) return;
		if (rsp.a != null) {
			PushSettingStore.setDataVersion(rsp.a);
		}
		Integer app = (Integer) request.getBindObject();
		if (app != null) {
			PushSettingStore.removeSyncApp(app);
		}
	}

	/**
	 * Works in two passes. First it prunes server entries that have no enabled snapshot account
	 * and are not loaded light apps, skipping the same id exclusions as markPushHandled. Then it
	 * reconciles PushManager's items with the pruned list and stores them.
	 */
	public void handleAppPushResponse(WUPResponseBase response) {
		if (response == null) return;
		if (response.getReturnCode() == null) return;

		GetAllPushAppRsp rsp = (GetAllPushAppRsp) response.get("rsp");
		if (rsp == null) return;
		if (rsp.b != null) {
			PushSettingStore.setDataVersion(rsp.b);
		}
		ArrayList<AppPushOnOffInfo> vApp = rsp.a;
		if (vApp == null) return;

		ArrayList<AccountInfo2> accounts = BrowserEngine.getInstance().getSnapshotManager().getNonAppItems();

		// The check comes before it.next(), so with no accounts the loop stops at once and no
		// entry is pruned.
		for (Iterator<AppPushOnOffInfo> it = vApp.iterator(); it.hasNext();) {
			if (accounts == null || accounts.isEmpty()) {
				break;
			}
			AppPushOnOffInfo info = it.next();
			int id = info.a;
			if (id >= 100 && id <= 999) {
				continue;
			}
			if (id == 14054) {
				continue;
			}
			AccountInfo2 item = findAccountItem(accounts, id);
			if (item != null) {
				continue;
			}
			if (LightAppManager2.getInstance().isAppLoaded(id)) {
				continue;
			}
			// Dropping the entry means the second pass neither keeps a local item for it through
			// containsApp nor re-adds one.
			BrowserEngine.getInstance().getPushData().markPushHandled(id, false);
			it.remove();
		}
		
		ArrayList<PushItem> items = PushManager.getInstance().getItems();
		if (items != null) {
			// A local item survives only if PushManager reports it available or the server still
			// lists it.
			for (Iterator<PushItem> iterator = items.iterator(); iterator.hasNext();) {
				PushItem item = iterator.next();
				if (PushManager.isPushAvailable(item.id) || containsApp(item, vApp)) {
					continue;
				}
				iterator.remove();
			}
			ArrayList<Integer> vSync = PushSettingStore.getSyncApps();
			
			for (AppPushOnOffInfo info : vApp) {
				PushItem item = findPushItem(items, info.a);
				if (item != null) {
					// An id still on the sync list has a local change the server has not
					// acknowledged, so the server's values must not overwrite it.
					if (!vSync.contains(item.id)) {
						item.onOff = info.b;
						item.mask = info.c;
					}
				} else {
					// New items are named after their snapshot account, or get an empty name if
					// there is none.
					AccountInfo2 account = findAccountItem(accounts, info.a);
					String name = account == null ? "" : account.title;
					items.add(new PushItem(info.a, name, info.b, info.c));
				}
			}
			PushManager.getInstance().setItems(items);
		}
	}
	
	/**
	 * Stays true until a type-4 request succeeds.
	 */
	public boolean needReport() {
		return PushSettingStore.getBoolean("push_needSync");
	}
	
	public WUPRequest buildReportRequest() {
		WUPRequest request = new WUPRequest("appinfo", "getAllPushApp");
		request.put("req", buildGetAllPushAppReq());
		request.setType((byte) 4);
		request.setUrl(WifiLoginHelper.getPreferredServerUrl());
		request.setRequestCallBack(this);		
		return request;
	}

	/**
	 * Returns null, not an empty list, when there are no push items. Items without a snapshot
	 * entry are left out.
	 */
	public ArrayList<AccountInfo2> getAccountItemsWithPush() {
		ArrayList<AccountInfo2> items = new ArrayList<AccountInfo2>();
		SnapshotManager snapshots = BrowserEngine.getInstance().getSnapshotManager();
		ArrayList<PushItem> pushItems = PushManager.getInstance().getItems();
		if (pushItems == null || pushItems.size() == 0) return null;
		for (PushItem pushItem : pushItems) {
			AccountInfo2 item = snapshots.getItem(pushItem.id);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Types 1 and 4 are handled on the engine handler, and type 2 on the calling thread.
	 * push_needSync is cleared as soon as the type-4 work is posted, before it runs. The cost is
	 * recorded for every type, including unknown ones.
	 */
	@Override
	public void onWUPTaskSuccess(final WUPRequestBase request, final WUPResponseBase response) {
		switch (request.getType()) {
		case 1:
		{
			BrowserEngine.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					handleTokenFeatureResponse(request, response);
				}
			});
		} break;
		case 2: {
			handleAppPushCtlResponse(request, response);
			break;
		}
		case 4: {
			BrowserEngine.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					handleAppPushResponse(response);
				}
			});
			PushSettingStore.putBoolean("push_needSync", false);
			break;
		}
		}
		WupCostRecorder.getInstance().recordCost(request, response);
	}

	public void applyPushItem(PushItem item) {
		sendPushItemCtl(item, (byte) 0, false);		
	}

	/**
	 * Sends the item's state first, then tells listeners its settable switches.
	 */
	public void refreshPushItem(PushItem item) {
		applyPushItem(item);
		sendPushItemSwitches(item);
	}

	/**
	 * For an existing item, onOff can only lose bits. For example, onOff 3 with onoff 1 and mask 3
	 * gives 3 & 1 = 1, so the alert turns off. A new item starts at onoff & mask. The change is
	 * sent with type byte 1.
	 */
	public void updatePushFlags(int appId, String name, byte onoff, byte mask) {
		PushItem item = PushManager.getInstance().getItem(appId);
		if (item != null) {
			item.onOff &= (onoff & mask);
			item.mask = mask;
		} else {
			item = new PushItem(appId, name, onoff & mask, mask);
		}
		PushManager.getInstance().addItem(item);
		sendPushItemCtl(item, (byte) 1, false);
		StatManager3.getInstance().reportBehaviorOnce("N229_" + appId);
	}

	public void sendPushItemOnOff(PushItem item, boolean needStatFlow) {
		sendPushItemCtl(item, (byte) 0, needStatFlow);
	}

	/**
	 * Resends every pending id with the stat flow. Ids with no local item are dropped from the
	 * sync list, so they are not retried forever.
	 */
	public void syncPushState() {
		ArrayList<Integer> syncs = PushSettingStore.getSyncApps();
		if (syncs == null || syncs.isEmpty()) return;
		ArrayList<PushItem> all = PushManager.getInstance().getItems();
		for (int i : syncs) {
			PushItem item = PushManager.findItem(all, i);
			if (item != null) {
				sendPushItemOnOff(item, true);
			} else {
				PushSettingStore.removeSyncApp(Integer.valueOf(i));
			}
		}
	}

	/** The push the start asks for: the comm token request. */
	public void requestPush(boolean sendLog) {
		requestCommPush(sendLog);
	}

	/** Sends again the comm and 223 requests whose reply has not cleared their flag. */
	public void checkPendingPush() {
		if (BrowserEngine.getInstance().getSettings().isCommPushFlag()) {
			requestCommPush(false);
		}
		if (BrowserEngine.getInstance().getSettings().isPush223Flag()) {
			requestPushBy223();
		}
	}

	/** Turns the app's push on as a push message asks; pushParam holds the switch bits (3: push and alert). */
	public void openPush(int appId, String title, int pushParam, String pushExtra) {
		recordPushEnable(appId, title, (byte) pushParam, (byte) pushParam);
	}

	/**
	 * The text is parsed with 3 as the fallback value, which means both push and alert.
	 */
	public void openPush(int appId, String title, String pushParam, String pushExtra) {
		openPush(appId, title, StringUtils.parseInt(pushParam, 3), pushExtra);
	}

	public void openPushSilently(int appId, String title, int pushParam, String pushExtra) {
		openPush(appId, title, pushParam, pushExtra);
	}

	public void openPushSilently(int appId, String title, String pushParam, String pushExtra) {
		openPush(appId, title, pushParam, pushExtra);
	}

	public void requestToken(PushMessage2 tip) {
		onPushRequest(tip, false);
	}

	public void addMessage(PushMessage2 tip) {
		onPushRequest(tip, true);
	}
}
