/*
 * Carries out the action attached to a clicked push message. handleClick first checks two fixed
 * url strings, one that resumes all downloads and one that starts the next upload. Otherwise it
 * decodes the ClickEvent payload with PushJceCodec by its numeric type and hands it to a private
 * handler. Those handlers add or change web-app entries, create shortcuts, open app pushes, add
 * cards or dispatch light-app urls. Several paths end in openUrl, which lets UrlDispatcher try the
 * url first and otherwise loads it through BrowserEngine. dispatchPushClick, isAppForeground and
 * the two push-state helpers are separate entry points that reach the same engine singletons.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.InstallAppAndOpenPush;
import MTT.InstallWebAppEvent;
import MTT.LightAppActionInfo;
import MTT.OpenAndInstallCardEvent;
import MTT.OpenPushEvent;
import MTT.OpenUrlEvent;
import MTT.UnstallWebAppEvent;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.AccountKeys;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.intent.ShortcutUpdater;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.mtt.external.lightapp.LightAppIntents;
import com.tencent.mtt.external.lightapp.LightAppManager2;

import java.util.List;

public class PushActions {

	/**
	 * The two special url strings are checked before c, so they act even when c is null. A null c
	 * simply opens url. Otherwise c.type picks the action: for example type 9 installs the web app
	 * and then opens a page, while type 2 only installs. Unknown types do nothing.
	 */
	public static void handleClick(ClickEvent c, String url) {
		if ("downoad_resume_push_msg".equals(url)) {
			BrowserEngine.getInstance().getDownloadManager().resumeAll();
			BrowserEngine.getInstance().onDownloadsResumed();
			return;
		} else if ("qb://filesystem/collectfile?continueinterrupted".equals(url)) {
			WeiyunManager.getInstance().startNextUpload();
			return;
		}

		if (c == null) {
			openUrl(url);
			return;
		}

		switch (c.type) {
		case 1: {
			// If the payload does not decode, the caller's url is opened instead of the event's
			// own url.
			OpenUrlEvent d1 = PushJceCodec.decodeStruct(OpenUrlEvent.class, c.data);
			if (d1 != null) {
				openUrl(d1.url);
			} else {
				openUrl(url);
			}
		}
			break;

		case 2:
		case 9:
			handleInstallWebApp(c, url, true);
			break;

		case 13:
			handleUnstallWebApp(c);
			break;

		case 5:
		case 10:
			handleWebAppOpen(c, url);
			break;

		case 7:
		case 8:
			handleOpenPush(c, url);
			break;

		case 11:
			handleInstallAndOpen(c, url);
			break;
		case 15: {
			OpenAndInstallCardEvent d6 = PushJceCodec.decodeStruct(OpenAndInstallCardEvent.class, c.data);
			// Unlike type 1, an undecodable payload or an empty event url opens nothing here.
			if (d6 != null && !TextUtils.isEmpty(d6.url))
				openUrl(d6.url);
		}
			break;
		case 16: {
			OpenAndInstallCardEvent d6 = PushJceCodec.decodeStruct(OpenAndInstallCardEvent.class, c.data);
			if (d6 != null) {
				CardManager cardMgr = BrowserEngine.getInstance().getCardManager();
				if (cardMgr.hasCard(d6.cardId) == false)// 如果该卡片以订阅或已添加，则不处理
				{
					cardMgr.addCard(d6.cardId, d6.cardName, 4);
				}
			}

			// Returning here has the same effect as break, since nothing follows the switch.
			return;
		}

		case 12: {
			handleLightAppAction(c);
			break;
		}
		default:
			return;
		}
	}

	/**
	 * Opens the app push silently for types 7, 8 and 11, without the install, toast or page
	 * opening that handleClick does for the same types. c must not be null because c.type is read
	 * at once. Types 7 and 8 pass an empty title, while 11 passes the decoded title.
	 */
	public static void dispatchPushClick(ClickEvent c) {
		switch (c.type) {
		case 7:
		case 8: {
			OpenPushEvent d = PushJceCodec.decodeStruct(OpenPushEvent.class, c.data);
			if (d != null)
				BrowserEngine.getInstance().getAppPushManager().openPushSilently(d.appId, "", d.pushParam, d.pushExtra);
		}
			break;
		case 11: {
			InstallAppAndOpenPush d = PushJceCodec.decodeStruct(InstallAppAndOpenPush.class, c.data);
			if (d != null)
				BrowserEngine.getInstance().getAppPushManager().openPushSilently(d.appId, d.title, d.pushParam, d.pushExtra);
		}
			break;
		default:
			break;
		}
	}

	public static void openUrl(String url) {
		if (TextUtils.isEmpty(url))
			return;
		boolean dispatched = UrlDispatcher.dispatchUrl(url, false);

		if (!dispatched) {
			int sceneId = 0;
			if (url.startsWith("qb://")) {
				sceneId = 33;
			} else {
				sceneId = 2;
			}

			BrowserEngine.getInstance().loadUrl(url, (byte) 36, sceneId);
		}
	}

	/**
	 * Compares the package of the top activity in the first running task with this app's package
	 * name. A missing context, service or task list, or any exception on the way, yields false.
	 */
	public static boolean isAppForeground() {
		try {
			Context context = BrowserEngine.getInstance().getContext();
			if (context == null) {
				return false;
			}
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (mActivityManager == null) {
				return false;
			}
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
			if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
				String currentActivityPH = DeviceUtils2.getPackageName();
				if (currentActivityPH.equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns whether the install or add succeeded; the open step for type 9 runs whatever that
	 * result is. The notify flag passed on to installOrAddApp is the constant true.
	 */
	public static boolean handleInstallWebApp(ClickEvent c, String url, boolean bIntentNotify) {

		if (c.data == null) {
			return false;
		}

		InstallWebAppEvent d = PushJceCodec.decodeStruct(InstallWebAppEvent.class, c.data);
		if (d == null) {
			return false;
		}

		int appid = d.appId;
		boolean succ;
		{
			String title = d.title;
			String targetUrl = d.url;
			String iconUrl = d.iconUrl;

			// An appId of 0 marks a plain link, so the caller's url replaces the event url as the
			// target.
			boolean intent = (appid == 0);

			if (intent) {
				targetUrl = url;
			} else {
				targetUrl = d.url;
			}

			succ = installOrAddApp(title, targetUrl, iconUrl, appid, true);
		}

		// handle open
		if (c.type == 9) {

			// Prefers the event's own openUrl; an empty one falls back to the click url.
			String openUrl = null;
			String appName = d.openUrl;
			if (!TextUtils.isEmpty(appName)) {
				openUrl = appName;
			} else {
				openUrl = url;
			}

			openUrl(openUrl);
		}

		return succ;
	}

	/**
	 * A positive appid adds an app entry. Zero or a negative id adds a link, and addLink returning
	 * 0 counts as success. Both calls use the fixed source tag "38".
	 */
	private static boolean installOrAddApp(String title, String targetUrl, String iconUrl, int appid,
			boolean bIntentNotify) {
		SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
		boolean succ = false;
		if (appid > 0) {
			succ = sm.addApp(title, targetUrl, null, iconUrl, appid, "38", null, null, bIntentNotify);
		} else {
			succ = (sm.addLink(title, targetUrl, "38", null, false, bIntentNotify) == 0);
		}

		return succ;
	}

	/**
	 * Creates a home-screen shortcut rather than a snapshot entry. For a positive appId the icon
	 * is loaded through AccountIconCache, and the shortcut is installed from the listener
	 * callback, so it may happen after this method returns. A failed icon load installs nothing.
	 * Without an appId, the default shortcut uses the click url, not the event url. Type 10 also
	 * opens a page, with the same openUrl fallback as type 9.
	 */
	private static void handleWebAppOpen(ClickEvent c, String url) {
		if (c.data == null) {
			return;
		}

		final InstallWebAppEvent d = PushJceCodec.decodeStruct(InstallWebAppEvent.class, c.data);
		if (d == null) {
			return;
		}

		String title = d.title;
		final String targetUrl = d.url;
		String iconUrl = d.iconUrl;
		final int appid = d.appId;

		if (appid > 0) {
			final String _title = title;
			AccountInfo2 a = new AccountInfo2();
			a.setAppId(appid);
			a.iconUrl = iconUrl;
			AccountIconListener l = new AccountIconListener() {

				@Override
				public void onIconCached(AccountInfo2 a) {
					if (a != null) {
						// onIconCached uses the icon and id held by the cached entry, while
						// onIconLoaded uses the bitmap passed in and the captured appid.
						ShortcutInstaller.installShortcut(targetUrl, _title, a.icon, a.getAppId(), false);
					}
				}

				@Override
				public void onIconFailed(AccountInfo2 a) {
				}

				@Override
				public void onIconLoaded(AccountInfo2 a, Bitmap b, int idx) {
					ShortcutInstaller.installShortcut(targetUrl, _title, b, appid, false);
				}
			};

			AccountIconCache iconCache = AccountIconCache.getInstance();
			iconCache.loadIcon(a, l);
		} else {
			ShortcutInstaller.installShortcutDefault(url, title, null);
		}

		if (c.type == 10) {
			String openUrl = null;
			String appName = d.openUrl;
			if (!TextUtils.isEmpty(appName)) {
				openUrl = appName;
			} else {
				openUrl = url;
			}

			openUrl(openUrl);
		}
	}

	/**
	 * Only the first id in appIds is handled, and the rest are ignored. A decoding exception is
	 * swallowed and treated like an empty payload. The entry is not removed here: its flags are
	 * replaced with AccountKeys.makeKey(17) and saved through updateApp.
	 */
	private static void handleUnstallWebApp(ClickEvent c) {
		if (c.data == null) {
			return;
		}
		UnstallWebAppEvent d = null;

		try {
			d = PushJceCodec.decodeStruct(UnstallWebAppEvent.class, c.data);
		} catch (Exception e) {
		}

		if (d == null || d.appIds == null || d.appIds.size() <= 0) {
			return;
		}

		int id = d.appIds.get(0);

		final SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();

		final AccountInfo2 info = sm.getApp(id);

		if (info != null) {
			info.flags = AccountKeys.makeKey(17);
			sm.updateApp(info, true, true);
		}
	}

	/**
	 * The app's stored title, or an empty string when the app is unknown, is passed as the second
	 * argument of openPush. A bottom toast follows every open. Type 8 then opens the event's
	 * openUrl, or the click url if that is empty.
	 */
	private static void handleOpenPush(ClickEvent c, String url) {
		if (c.data == null) {
			return;
		}
		OpenPushEvent d = PushJceCodec.decodeStruct(OpenPushEvent.class, c.data);
		if (d == null) {
			return;
		}

		final int id = d.appId;
		final SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
		AccountInfo2 info = sm.getApp(id);
		String suburl = "";
		if (info != null) {
			suburl = info.title;
		}

		BrowserEngine.getInstance().getAppPushManager().openPush(id, suburl, d.pushParam, d.pushExtra);

		ToastHelper.showBottomToast(R.string.agx, 0);
		if (c.type == 8) {
			String openurl = d.openUrl;
			openUrl(TextUtils.isEmpty(openurl) ? url : openurl);
		}

	}

	private static void handleInstallAndOpen(ClickEvent c, String url) {
		if (c.data == null) {
			return;
		}
		InstallAppAndOpenPush d = PushJceCodec.decodeStruct(InstallAppAndOpenPush.class, c.data);
		if (d == null) {
			return;
		}

		int appid = d.appId;
		String targetUrl = d.url;
		boolean intent = (appid == 0);
		if (intent) {
			targetUrl = url;
		} else {
			targetUrl = d.url;
		}
		// The push is opened only when installOrAddApp reports success, and this path passes false
		// for intent notification. As in handleInstallWebApp, an appId of 0 makes the click url
		// the target.
		if (installOrAddApp(d.title, targetUrl, d.iconUrl, d.appId, false))
			BrowserEngine.getInstance().getAppPushManager().openPush(d.appId, d.title, d.pushParam, d.pushExtra);
	}

	/**
	 * Negative app ids are dropped. Actions 1, 2 and 4 build a launch url with source 32 and
	 * dispatch it, while action 3 launches directly through the manager. Action 1 runs only if the
	 * app is already loaded. Action 4 asks for add_to_desktop only when the app is not loaded, and
	 * otherwise sends an empty action. Other actions do nothing.
	 */
	private static void handleLightAppAction(ClickEvent c) {
		if (c.data == null) {
			return;
		}
		LightAppActionInfo info = PushJceCodec.decodeStruct(LightAppActionInfo.class, c.data);
		if (info == null || info.appId < 0) {
			return;
		}

		LightAppManager2 lam = LightAppManager2.getInstance();

		switch (info.action) {
		case 1: {
			if (LightAppManager2.isAppLoaded(info.appId)) {
				LightAppManager2.LaunchParams param = new LightAppManager2.LaunchParams();
				param.appId = info.appId;
				param.source = 32;
				param.origin = "32";
				UrlDispatcher.dispatchUrl(LightAppIntents.buildUrl(param, false), false);
			}
		}
			break;
		case 2: {
			LightAppManager2.LaunchParams param = new LightAppManager2.LaunchParams();
			param.appId = info.appId;
			param.source = 32;
			param.origin = "32";
			UrlDispatcher.dispatchUrl(LightAppIntents.buildUrl(param, false), false);
		}
			break;
		case 4: {
			String p = "add_to_desktop";
			if (LightAppManager2.isAppLoaded(info.appId))
				p = "";
			LightAppManager2.LaunchParams param = new LightAppManager2.LaunchParams();
			param.appId = info.appId;
			param.action = p;
			param.source = 32;
			param.origin = "32";
			UrlDispatcher.dispatchUrl(LightAppIntents.buildUrl(param, false), false);
		}
			break;
		case 3: {
			LightAppManager2.LaunchParams param = new LightAppManager2.LaunchParams();
			param.appId = info.appId;
			param.source = 32;
			param.origin = "32";
			lam.launch(param, null);
		}
		default:
			break;
		}
	}

	/**
	 * Clears one push in three places, all keyed by the same pushId: the system notification, the
	 * snapshot manager's push state and the shortcut.
	 */
	public static void clearPushState(int pushId) {
		com.tencent.mtt.browser.notification.NotificationHelper.cancelNotification(BrowserEngine.getInstance().getContext(), pushId);
		BrowserEngine.getInstance().getSnapshotManager().resetPush(pushId, (String) null);
		ShortcutUpdater.updateShortcut(pushId, null);
	}

	public static void cancelPush(int pushId) {
		PushServiceClient.getInstance().cancelPush(pushId);
	}
}
