/*
 * Decides whether and when an incoming tips push is shown as an in-app popup. handleRawPush
 * decodes the raw data, optionally fetches an icon first, then calls handlePush. handlePush
 * filters by url, click action and display type, and either records the type as pending or posts
 * the tip to TipsHandler on the main looper. The handler drops expired messages and retries every
 * five seconds until canProceedType and canShowPopup agree. showTips then checks the domain and
 * hands a PushConfig or PushMessage to the TabManager. Separately, push apps are requested again
 * after the first successful sync that follows a user switch.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.InstallWebAppEvent;
import MTT.LightAppActionInfo;
import MTT.MultiClickEvent;
import MTT.OpenAndInstallCardEvent;
import MTT.OpenPushEvent;
import MTT.OpenUrlEvent;
import MTT.TipsMsg;
import MTT.UnstallWebAppEvent;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.SyncCallback;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.external.lightapp.LightAppManager2;

public class PushHandler implements SyncCallback, AccountObserver, Loadable {

	/**
	 * Set when a delayed tip could not proceed; nothing in this class sets it back to false.
	 */
	private boolean tipsPending = false;

	/**
	 * Display type of the latest delayed tip that was held back; -1 until one is.
	 */
	private int lastType = -1;

	private TipsHandler handler = null;

	public PushHandler() {
		handler = new TipsHandler();
	}

	/**
	 * Type 1 returns whether the event url passes isAllowedUrl, or false if it does not decode.
	 * Types 2 and 9 return whether the app id or url is already in the snapshot manager. Type 13
	 * returns whether the first id is absent, 15 and 16 whether the card exists, and 7 and 8
	 * whether the app is subscribed. Type 14 recurses over its inner events and returns true if
	 * any one does. Other undecodable payloads and empty lists return true; null and unknown types
	 * return false.
	 */
	public static boolean canHandleClick(ClickEvent c) {

		if (c == null)
			return false;

		switch (c.type) {
		case 1:
			OpenUrlEvent d1 = PushJceCodec.decodeStruct(OpenUrlEvent.class, c.data);
			return d1 == null ? false : isAllowedUrl(d1.url);

		case 2:
		case 9: {
			InstallWebAppEvent d2 = PushJceCodec.decodeStruct(InstallWebAppEvent.class, c.data);
			if (d2 == null)
				return true;

			SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
			if (d2.appId > 0) {
				return sm.hasApp(d2.appId) ? true : false;
			} else {
				return sm.hasUrl(d2.url) ? true : false;
			}
		}

		case 13: {
			UnstallWebAppEvent d = PushJceCodec.decodeStruct(UnstallWebAppEvent.class, c.data);
			if (d != null && d.appIds != null && !d.appIds.isEmpty()) {
				int id = d.appIds.get(0);
				SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
				return !sm.hasApp(id);
			} else {
				return true;
			}
		}

		case 14:
			MultiClickEvent d4 = PushJceCodec.decodeStruct(MultiClickEvent.class, c.data);
			if (d4 != null && d4.events != null && d4.events.size() != 0) {
				for (ClickEvent item : d4.events) {
					if (canHandleClick(item)) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}

		case 15:
		case 16: {
			OpenAndInstallCardEvent d6 = PushJceCodec.decodeStruct(OpenAndInstallCardEvent.class, c.data);
			if (d6 == null)
				return true;

			return BrowserEngine.getInstance().getCardManager().hasCard(d6.cardId);
		}
		case 7:
		case 8:
			OpenPushEvent e = PushJceCodec.decodeStruct(OpenPushEvent.class, c.data);
			if (e == null)
				return true;
			return PushManager.getInstance().isSubscribed(e.appId);
		case 12: {
			LightAppActionInfo info = PushJceCodec.decodeStruct(LightAppActionInfo.class, c.data);
			if (info == null) {
				return true;
			}

			// Action 3 counts as handled when the app is loaded, action 1 when it is not, and
			// every other action is false.
			if (info.action == 3) {
				if (LightAppManager2.isAppLoaded(info.appId)) {
					return true;
				}
			} else if (info.action == 1) {
				if (!LightAppManager2.isAppLoaded(info.appId)) {
					return true;
				}
			}
			return false;
		}
		default:
			return false;
		}
	}

	private static boolean isMultiClick(TipsMsg m) {
		return (m.clickEvent != null && m.clickEvent.type == 14);
	}

	/**
	 * Returning true means the push is consumed, including when it is filtered out. False is
	 * returned only for a delayed type that cannot proceed now, after marking it pending. Type 7
	 * passes canShowType but is then dropped.
	 */
	private boolean handlePush(RawPushData d, TipsMsg m) {
		boolean hasBlockedUrl = hasBlockedUrl(m);
		if (hasBlockedUrl)
			return true;

		int displayType = m.displayType;

		if (!canShowType(displayType)) {
			return true;
		}

		boolean isDelayedType = isDelayedType(displayType);

		if (isDelayedType) {
			if (shouldDefer(displayType)) {
				// handle below
			} else {
				setLastType(displayType);
				setPending(true);
				return false;
			}
		} else {
			if (displayType == 7) {
				return true;
			} else {
				// handle below
			}
		}

		// With receiveTime 1000 ms and expireSeconds 60, exp is 61000. A non-positive
		// expireSeconds gives 0, which sendTips treats as no expiry.
		long exp = m.expireSeconds > 0 ? d.receiveTime + m.expireSeconds * 1000L : 0;

		sendTips(d.msgId, d.channel, exp, m);

		return true;
	}

	public static boolean isAllowedUrl(String url) {
		if (!UrlUtils2.isValidUrl(url)) {
			return false;
		}

		if ("qb://ext/db".equals(url)) {
			if (PackageUtils.isDefaultBrowser()) {
				return true;
			} else {
				return false;
			}
		}

		if (url.equals("qb://account")) {
			if (BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
				return true;
			} else {
				return false;
			}
		} else if (url.equals("qb://plugin/night")) {
			return !BrowserEngine.getInstance().getSettingManager().isNightMode();
		}

		return false;
	}

	/**
	 * Type 1 needs the app in the foreground, types 4 to 8 are always accepted, and any other type
	 * is rejected.
	 */
	private static boolean canShowType(int displayType) {
		switch (displayType) {
		case 1:
			return PushActions.isAppForeground();
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True when the tip's url passes isAllowedUrl or its click event passes canHandleClick; either
	 * result makes handlePush and showTips drop the tip.
	 */
	private boolean hasBlockedUrl(TipsMsg m) {
		if (isAllowedUrl(m.url)) // blocked url
		{
			return true;
		}

		return canHandleClick(m.clickEvent);
	}

	private void setLastType(int type) {
		this.lastType = type;
	}

	/**
	 * Checks run in order and the first failing one returns false. They cover a splash being
	 * present, an unfinished launch, a launch mode other than 0, 9 or 4, and a missing or busy tab
	 * manager. They also cover a visible dialog, window 255 being shown and the home page in edit
	 * mode. The last checks are the app not in the foreground, an active non-home web page,
	 * fullscreen not idle, and a notify toast showing.
	 */
	static boolean canShowPopup() {
		LaunchController launchController = BrowserEngine.getInstance().getLaunchController();
		if (launchController.getStartupInfo() != null && launchController.getStartupInfo().splash != null) {
			return false;
		}
		if (!BrowserEngine.getInstance().getLaunchController().isLaunchFinished()) {
			// launch not completed, try later
			return false;
		}

		int mode = BrowserEngine.getInstance().getLaunchController().getMode();
		if (!(mode == 0 || mode == 9 || mode == 4)) {
			return false;
		}

		TabManager tabManager = BrowserEngine.getInstance().getTabManager();
		if (tabManager == null) {
			return false;
		}

		if(tabManager.isBusy()) {
			return false;
		}

		if (DialogRouter.getInstance().hasVisibleDialog(true))
			return false;

		if (tabManager.isWindowShown(255))
			return false;

		final HomePageBase wb = tabManager.getCurrentTab().getHomePage();
		if (wb != null) {
			// Only page type 0 is cast to HomePageView and checked for editing.
			if (wb.getPageType() == 0) {
				HomePageView hv = (HomePageView) wb;
				if (hv.isEditing()) {
					return false;
				}
			}
		}

		if (!PushActions.isAppForeground()) {
			return false;
		}

		// Tips wait while a web page (not the home page) is shown.
		X5PageContainer webPage = BrowserEngine.getInstance().getWebViewPage();
		if (webPage != null && webPage.isActive() && !webPage.isHomePage()) {
			return false;
		}

		if (FullscreenManager.getInstance().isIdle() == false) {
			return false;
		}

		if (NotifyToast.isShowing())
			return false;

		return true;
	}

	private static boolean isDelayedType(int type) {
		return type == 5 || type == 4
				|| type == 8;
	}

	/**
	 * True lets a delayed tip go ahead. It requires the current home page to be of type 0, not at
	 * index 0 and not editing. Types 5 and 8 also need at least one fast link, so type 5 with 0
	 * fast links gives false.
	 */
	private static boolean shouldDefer(int type) {
		HomePageBase wb = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
		if (wb == null)
			return false;

		if (wb.getPageType() == 0) {
			HomePageView hv = (HomePageView) wb;
			if (hv.getCurrentIndex() == 0 || hv.isEditing()) {
				return false;
			}

			if (type == 5 && BrowserEngine.getInstance().getSnapshotManager().getFastLinkCount() < 1) {
				return false;
			}

			if ((type == 8) && (BrowserEngine.getInstance().getSnapshotManager().getFastLinkCount() <= 0)) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Bound to the main looper, so showTips and the popup checks run on the UI thread whatever
	 * thread called sendTips.
	 */
	@SuppressLint("HandlerLeak")
	private class TipsHandler extends Handler {
		public TipsHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg == null) {
				return;
			}

			switch (msg.what) {
			case 1: {
				int id = msg.arg1;
				int st = msg.arg2;
				TipsMsg tips = (TipsMsg) msg.obj;

				Bundle b = msg.peekData();
				if (b != null) {
					long exp = b.getLong("exp");
					// A message without a bundle has no expiry; otherwise it is dropped once the
					// wall clock reaches exp.
					if (System.currentTimeMillis() >= exp) {
						return;
					}
				}

				if (canProceedType(tips.displayType) && canShowPopup()) {
					showTips(id, st, tips);
				} else {
					// retry later
					Message nm = Message.obtain(msg);
					sendMessageDelayed(nm, 5 * 1000);
				}
			}
				break;

			default:
				break;

			}
		}
	}

	/**
	 * post message to pop tips
	 */
	public void sendTips(int packetId, int st, long exp, TipsMsg m) {
		// Tips with empty content are never posted. arg1 carries the packet id and arg2 the
		// subtype, and the expiry goes into a bundle only when it is positive.
		if (TextUtils.isEmpty(m.content))
			return;

		Message msg = handler.obtainMessage(1, packetId, st, m);
		if (exp > 0) {
			Bundle b = new Bundle();
			b.putLong("exp", exp);
			msg.setData(b);
		}
		msg.sendToTarget();
	}

	/**
	 * Fullscreen and the url and click filter are checked again at display time, since the message
	 * may have waited through retries. When domain is set, the current page host must end with
	 * that string; otherwise event 13 is reported and nothing is shown. Multi-click tips (type 14)
	 * go to handlePushConfig, and all others go to showPushMessage with packet id and subtype
	 * attached.
	 */
	void showTips(int packetId, int st, TipsMsg m) {
		if (BrowserEngine.getInstance().isFullscreenMode()) {
			return;
		}

		boolean hasBlockedUrl = hasBlockedUrl(m);
		if (hasBlockedUrl)
			return;

		final TabManager tab = BrowserEngine.getInstance().getTabManager();

		if (!TextUtils.isEmpty(m.domain)) {
			BrowserPage w = tab.getCurrentWindow();
			boolean marry = false;
			if (w != null) {
				String host = UrlUtils.getHost(w.getUrl());
				if (host != null) {
					if (host.endsWith(m.domain)) {
						marry = true;
					}
				}
			}

			if (!marry) {
				PushServiceClient.getInstance().reportEvent(packetId, st, 13);
				return;
			}
		}

		if (isMultiClick(m)) {
			PushConfig c = PushConfig.create(packetId, st, m);
			tab.handlePushConfig(c);
		} else {
			PushMessage push = PushMessage.from(m);
			push.packetId = packetId;
			push.subType = st;
			tab.showPushMessage(push);
		}
	}

	public void setPending(boolean pending) {
		this.tipsPending = pending;
	}

	public boolean isPending() {
		return tipsPending;
	}

	/**
	 * Repeats the delayed-type check of handlePush: types 4, 5 and 8 that shouldDefer rejects are
	 * marked pending with their type recorded, and stop here. Types 4, 5, 6 and 8 then also need
	 * the main activity on top, while other types proceed.
	 */
	boolean canProceedType(int type) {
		if ((type == 5 || type == 4)
				|| type == 8) {
			if (shouldDefer(type)) {
				// handle below
			} else {
				setLastType(type);
				setPending(true);
				return false;
			}
		}
		if (type == 6 || type == 5
				|| type == 4 || type == 8) {
			if (FunctionWindowManager.getInstance().isMainActivityOnTop()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Returns true when the push is consumed, including undecodable data. For iconType 1 the icon
	 * is fetched first and handlePush runs from the task callback, so this method returns true
	 * before any filtering. A failed fetch still handles the tip without icon data. An exception
	 * or out-of-memory error while decoding skips handlePush for that push.
	 */
	public boolean handleRawPush(final RawPushData data) {

		final TipsMsg msg = PushJceCodec.decodeTipsMsg(data);
		if (msg == null) {
			// ignore this push
			return true;
		}

		if (msg.iconType == 1) {
			HttpFetchTask task = new HttpFetchTask(msg.iconUrl, new DefaultTaskListener() {
				@Override
				public void onTaskFailed(NetTask task) {
					handlePush(data, msg);
				}

				@Override
				public void onTaskCompleted(NetTask ta) {
					try {
						HttpFetchTask task = (HttpFetchTask) ta;
						Bitmap bitmap = BitmapDecoder.decode(task.getResponseData());
						msg.iconData = BitmapUtils.Bitmap2Bytes(bitmap);
						handlePush(data, msg);
					} catch (Exception e) {
					} catch (OutOfMemoryError e) {
					}
				}
			});

			TaskManager.getInstance().execute((NetTask) task);
			return true;
		} else {
			return handlePush(data, msg);
		}

	}

	public int getLastType() {
		return lastType;
	}

	/**
	 * Set by onUserSwitch and cleared after the next successful sync, so one full push-app request
	 * follows each switch.
	 */
	private boolean userSwitched = false;

	@Override
	public void load() {
		BrowserEngine.getInstance().getAccountManager().addUserSwitchListener(this);
		BrowserEngine.getInstance().getAccountManager().addSyncCallback(this);
	}

	@Override
	public void onSyncStarted() {

	}

	@Override
	public void onSyncSuccess(int amount) {
		if (userSwitched) {
			BrowserEngine.getInstance().getAppPushManager().requestAllPushApps();
			userSwitched = false;
		}
	}

	@Override
	public void onSyncFailed(int errorCode) {
	}

	@Override
	public void onUserSwitch(String old, String newusr) {
		userSwitched = true;
	}

}
