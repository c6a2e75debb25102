/*
 * Shows push messages for web apps and light apps as status-bar notifications and tracks which
 * apps currently have one on screen. The two lists live in the "push_settings" preferences as
 * "appId|msgId|priority" entries joined by ";". pushMessage drops a message that an already-shown,
 * higher-priority one outranks, then takes the web or light-app path. On Wi-Fi that path may first
 * download a picture. show* then replaces the app's previous notification, builds a new one
 * through buildNotification and NotificationFactory, posts it under tag appId and id 109991, and
 * saves the lists. Pinned ("top") messages are kept apart under "topapps" as "appId,msgId" pairs:
 * they are marked when posted and cleared when their notification goes away.
 */
package com.tencent.mtt.browser.push.service;

import MTT.AppMsg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.external.lightapp.LightAppManager2;

import java.util.ArrayList;
import java.util.Iterator;

public class AppPushNotifier {

	private static AppPushNotifier instance;

	private Context context;

	private NotificationManager notificationManager;

	/**
	 * Web-app notifications in posting order; index 0 is the oldest and is evicted first once four
	 * are shown.
	 */
	private ArrayList<NotifiedApp> webApps;

	/**
	 * Light-app notifications; unlike webApps, this list has no size cap.
	 */
	private ArrayList<NotifiedApp> lightApps;

	private AppPushNotifier(Context ctx) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// Activity.
		this.context = ctx.getApplicationContext();
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences pref = this.getPushSettings();
		// Empty or malformed saved entries are dropped by parseApps, so a fresh install starts
		// with empty lists.
		this.webApps = this.parseApps(pref.getString("webapps", ""));
		this.lightApps = this.parseApps(pref.getString("lightapps", ""));
	}

	private final SharedPreferences getPushSettings() {
		return this.context.getSharedPreferences("push_settings", 0);
	}

	/**
	 * Only the first caller's context is used; the ctx of later calls is ignored once the instance
	 * exists.
	 */
	public static AppPushNotifier getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppPushNotifier(ctx);
		}

		return instance;
	}

	private String serializeTopApps(ArrayList<TopApp> apps) {
		int size = apps.size();
		String[] s = new String[size];

		for (int i = 0; i < size; ++i) {
			TopApp app = apps.get(i);
			s[i] = app.toString();
		}

		// For example, pairs (2001,5) and (2002,7) become "2001,5;2002,7".
		return TextUtils.join(";", s);
	}

	private ArrayList<TopApp> parseTopApps(String value) {
		// An empty stored value splits into no elements, giving an empty list; malformed elements
		// are not filtered and come back as TopApp(0,0) or partly zeroed.
		String[] arr = TextUtils.split(value, ";");

		ArrayList<TopApp> apps = new ArrayList<TopApp>();
		for (String topAppStr : arr) {
			apps.add(TopApp.fromString(topAppStr));
		}

		return apps;
	}

	private ArrayList<NotifiedApp> parseApps(String value) {
		ArrayList<NotifiedApp> apps = new ArrayList<NotifiedApp>();

		String[] r = TextUtils.split(value, ";");
		for (String str : r) {
			NotifiedApp app = NotifiedApp.fromString(str);
			if (app != null) {
				apps.add(app);
			}
		}

		return apps;
	}

	private final void saveApps() {
		String joinedWebApps = this.webApps == null ? "" : TextUtils.join(";",
				this.webApps);
		String joinedLightApps = this.lightApps == null ? "" : TextUtils.join(";",
				this.lightApps);

		this.getPushSettings().edit().putString("webapps", joinedWebApps)
				.putString("lightapps", joinedLightApps).commit();
	}

	/**
	 * An appId of -1 cancels every tracked notification, empties both lists and drops the whole
	 * "topapps" entry; any other appId removes just that app without a report.
	 */
	public void cancelNotification(int appId, int msgId) {
		if (appId == -1) {
			for (NotifiedApp app : this.webApps) {
				this.notificationManager.cancel(app.appId + "", 109991);
			}

			for (NotifiedApp app : this.lightApps) {
				this.notificationManager.cancel(app.appId + "", 109991);
			}

			this.webApps.clear();
			this.lightApps.clear();

			clearTopApps(appId, msgId);
		} else {
			this.removeApp(appId, msgId, false);
		}
		// Persisting here keeps the saved lists in step with the notifications that were actually
		// cancelled.
		this.saveApps();
	}

	public void pushMessage(int appId, int msgId, AppMsg msg,
			boolean alertOnce, int msgPriority) {
		if (isSuppressed(appId, msgPriority)) {
			return;
		}

		boolean isLightApp = isLightAppMsg(appId, msg);

		if (isLightApp) {
			this.showLightAppWithImage(appId, msgId, msg, alertOnce,
					msgPriority);
		} else {
			this.showWebAppWithImage(appId, msgId, msg, alertOnce, msgPriority);
		}
	}

	/**
	 * Checks webApps first, then lightApps, using the first entry with a matching appId. Only a
	 * strictly higher stored priority suppresses: with stored 5, an incoming 3 is dropped and an
	 * incoming 5 replaces it.
	 */
	private boolean isSuppressed(int appId, int priority) {
		for (NotifiedApp app : webApps) {
			if (app.appId == appId) {
				return app.priority > priority;
			}
		}

		for (NotifiedApp app : lightApps) {
			if (app.appId == appId) {
				return app.priority > priority;
			}
		}

		return false;
	}

	private void showWebAppWithImage(final int appId, final int msgId,
			final AppMsg msg, final boolean alertOnce, final int priority) {
		// The picture is fetched only when a URL is set and the device is on Wi-Fi; otherwise the
		// notification is shown at once without it.
		if (!TextUtils.isEmpty(msg.picUrl) && Apn.isWifiMode()) {
			TaskManager.getInstance().execute(
					new HttpFetchTask(msg.picUrl, new DefaultTaskListener() {
						@Override
						public void onTaskCompleted(NetTask task) {
							Bitmap bmp = null;
							try {
								byte[] data = ((HttpFetchTask) task).getResponseBytes();
								// Decode failures, including running out of memory, leave bmp null
								// so the message is still shown, just without the picture.
								bmp = BitmapDecoder.decodeBitmap(data);
							} catch (Exception | OutOfMemoryError e) {
							}
							showWebApp(appId, msgId, msg, alertOnce, priority, bmp);
						}

						@Override
						public void onTaskFailed(NetTask task) {
							showWebApp(appId, msgId, msg, alertOnce, priority, null);
						}
					}));
		} else {
			showWebApp(appId, msgId, msg, alertOnce, priority, null);
		}
	}

	private void showWebApp(int appId, int msgId, AppMsg msg,
			boolean alertOnce, int priority, Bitmap bmpNotification) {

		// True when this app already had a notification in either list; it is passed on as
		// hasAlerted so the message's replaceUrl is used.
		boolean override = this.removeApp(appId, msgId, true);
		// removeApp has already run, so replacing an app's own notification never evicts another.
		// With four web apps shown, a fifth app evicts index 0, cancels it and reports it with
		// type 6.
		if (this.webApps.size() >= 4) {
			NotifiedApp old = this.webApps.remove(0);
			this.notificationManager.cancel(old.appId + "", 109991);
			PushNotifyManager.getInstance().report(old.appId, old.msgId, 6, (byte) 6);
		}

		Notification notification = buildNotification(appId, msgId, msg,
				alertOnce, override, bmpNotification);
		// A null result means no intent could be built; saveApps still runs because removeApp may
		// already have changed the lists.
		if (notification != null) {
			String tag = appId + "";
			boolean isTopApp=false;
			if (msg.topType != 0) {
				isTopApp=markTopApp(appId, msgId, 109991, tag, notification,
						msg.topType);
			}
			// The tag is the app id and the id is fixed, so each app has at most one notification
			// and a new post replaces it.
			this.notificationManager.notify(tag, 109991, notification);

			NotifiedApp app = new NotifiedApp();
			app.appId = appId;
			app.msgId = msgId;
			app.priority = priority;
			this.webApps.add(app);
			SummaryDialog.getInstance(this.context).record(appId, msgId, isTopApp?1:0);
		}

		this.saveApps();
	}

	private void showLightAppWithImage(final int appId, final int msgId,
			final AppMsg msg, final boolean alertOnce, final int priority) {
		if (!TextUtils.isEmpty(msg.picUrl) && Apn.isWifiMode()) {
			TaskManager.getInstance().execute(
					new HttpFetchTask(msg.picUrl, new DefaultTaskListener() {
						@Override
						public void onTaskCompleted(NetTask task) {
							Bitmap bmp = null;
							try {
								byte[] data = ((HttpFetchTask) task).getResponseBytes();
								bmp = BitmapDecoder.decodeBitmap(data);
							} catch (Exception | OutOfMemoryError e) {
							}
							showLightApp(appId, msgId, msg, alertOnce, priority, bmp);
						}

						@Override
						public void onTaskFailed(NetTask task) {
							showLightApp(appId, msgId, msg, alertOnce, priority, null);
						}
					}));
		} else {
			showLightApp(appId, msgId, msg, alertOnce, priority, null);
		}
	}

	private void showLightApp(int appId, int msgId, AppMsg msg,
			boolean alertOnce, int priority, Bitmap bmpNotification) {

		// Light apps always pass hasAlerted false below, so their notification opens msg.url even
		// when it replaces an earlier one.
		removeApp(appId, msgId, true);

		Notification notification = buildNotification(appId, msgId, msg,
				alertOnce, false, bmpNotification);
		if (notification != null) {
			String tag = appId + "";
			boolean isTopApp=false;
			if (msg.topType != 0) {
				isTopApp=markTopApp(appId, msgId, 109991, tag, notification,
						msg.topType);
			}
			this.notificationManager.notify(tag, 109991, notification);

			NotifiedApp app = new NotifiedApp();
			app.appId = appId;
			app.msgId = msgId;
			app.priority = priority;
			this.lightApps.add(app);
			SummaryDialog.getInstance(this.context).record(appId,msgId, isTopApp?1:0);
		}

		this.saveApps();
	}

	/**
	 * First clears the top entry for this msgId. It then removes the app from webApps or, only if
	 * it is not there, from lightApps, because || stops at the first match. Returns whether an
	 * entry was found.
	 */
	private boolean removeApp(int appId, int msgId, boolean report) {
		clearTopApps(appId, msgId);
		return removeFromList(webApps, appId, report)
				|| removeFromList(lightApps, appId, report);
	}

	private boolean removeFromList(ArrayList<NotifiedApp> list, int appId,
			boolean report) {
		Iterator<NotifiedApp> it = list.iterator();
		while (it.hasNext()) {
			NotifiedApp app = it.next();
			if (app.appId == appId) {
				this.notificationManager.cancel(appId + "", 109991);
				it.remove();
				// Clears the pin of the previously shown message too, since its msgId can differ
				// from the incoming one.
				clearTopApps(appId, app.msgId);
				if (report) {
					PushNotifyManager.getInstance().report(appId, app.msgId, 7, (byte) 6);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Icons, intent, optional settings button and title are assembled here and handed to
	 * NotificationFactory. A null result means the target intent could not be created. Each built
	 * notification is reported, with type 12 when it carries a settings button and 10 otherwise.
	 */
	private Notification buildNotification(int appId, int msgId, AppMsg msg,
			boolean alertOnce, boolean hasAlerted, Bitmap bmpNotification) {
		Bitmap notificationIcon = null;
		boolean launchLightApp=isLightAppMsg(appId, msg);

		Bitmap avatar = null;
		Intent settingIntent = null;
		int smallIcon = 0;

		// A decoded icon becomes avatar when there is no content text and notificationIcon
		// otherwise.
		if (msg.iconType == 0 && msg.iconData != null) {
			Bitmap bitmap = BitmapDecoder.decodeBitmap(msg.iconData);
			if (TextUtils.isEmpty(msg.content)) {
				avatar = bitmap;
			} else {
				notificationIcon = bitmap;
			}
		}
		// For appIds of 2000 and up with no icon yet, the account icon is used. It is copied first
		// because scaleIcon recycles its source. If copy throws, the uncopied cached icon stays
		// assigned.
		if (notificationIcon == null && appId >= 2000) {
			try {
				AccountInfo2 info = BrowserEngine.getInstance().videoProxy().getAccountInfo(appId);
				notificationIcon = AccountIconCache.getInstance().getIcon(info);
				notificationIcon = NotificationFactory.scaleIcon(notificationIcon.copy(notificationIcon.getConfig(), false));
			} catch (Exception e) {

			}
		}

		Intent intent;
		if (launchLightApp) {
			intent = NotificationFactory.createLightAppIntent(appId, msg.url);
			if (intent == null) {
				return null;
			}
			intent.putExtra("appid", appId);
			intent.putExtra("msgid", msgId);
			smallIcon = R.drawable.light_app_ticker_icon;
		} else {
			String url = hasAlerted ? msg.replaceUrl : msg.url;
			if (StringUtils.isEmpty(url)) {
				url = "qb://app/id/" + appId;
			}
			intent = NotificationFactory.createAppMsgIntent(appId, msgId, url);
			if (intent == null) {
				return null;
			}
			smallIcon = R.drawable.common_notification_ticker_icon;
		}

		// Flag bit 1 requests a settings button, for web apps only. It is granted only while the
		// user setting is on and "settingWebApp" is unset or already this app. So if 2001 gets the
		// button first, 2002 never does.
		if ((msg.flags & 1) > 0 && !launchLightApp) {
			if (PushSettingStore.getBoolean("push_webAppBtn", true)) {
				SharedPreferences pref = this.getPushSettings();
				int lastId = pref.getInt("settingWebApp", 0);
				if (lastId == 0 || lastId == appId) {
					settingIntent = NotificationFactory
							.createSettingsIntent(appId);
					this.getPushSettings().edit()
							.putInt("settingWebApp", appId).commit();
				}
			}
		}

		// Without a title, the app name plus a localized suffix is used; if there is no name
		// either, the factory promotes content to the title.
		String title = msg.title;
		if (TextUtils.isEmpty(title)) {
			PushManager pm = PushManager.getInstance();
			String appName = pm.getAppName(appId);
			if (!TextUtils.isEmpty(appName)) {
				title = appName
						+ this.context.getString(com.android.browserirob.R.string.sc_webContentPush);
			}
		}

		int type = settingIntent != null ? 12 : 10;
		byte src = (byte) (launchLightApp ? 1 : 0);

		PushNotifyManager.getInstance().report(appId, msgId, type, src);

		if (settingIntent != null) {
			if (launchLightApp) {
				intent.putExtra("dis_push_setting", true);
			} else {
				intent.putExtra("dis_webapp_ps", true);
			}
		}

		PendingIntent deleteIntent = NotificationFactory.createCancelIntent(
				appId, msgId, launchLightApp, settingIntent != null);

		// The argument order crosses names: avatar fills the factory's largeIcon slot and
		// notificationIcon fills its avatar slot.
		return NotificationFactory.buildNotification(avatar, smallIcon,
				notificationIcon, title, msg.content, intent, alertOnce, msg.bigStyle != 0,
				bmpNotification, deleteIntent, settingIntent, null);
	}

	// 微应用单独开页或正常跳转时，不显示通知栏消息的设置按钮
	private boolean isLightAppMsg(int appId, AppMsg msg){
		// openType 2 always launches a light app, openType 0 does so only if that app is loaded,
		// and any other value takes the web path.
		boolean launchLightApp= false;
		if (msg.openType == 2) {
			launchLightApp = true;
		} else if (msg.openType == 0) {
			LightAppManager2.getInstance();
			launchLightApp = LightAppManager2.isAppLoaded(appId);
		}
		return launchLightApp;
	}

	/**
	 * Returns true only when topType is positive and the priority could be raised, which needs API
	 * 16 or later. A negative topType still raises the priority but is not recorded.
	 */
	public boolean markTopApp(int appId, int msgId, int notifyId, String tag,
			Notification notification,int topType) {
		if(topType==0){
			return false;
		}
		
		if (!NotificationFactory.setHighPriority(notification, true)) {
			return false;
		}
		
		if(topType>0){
			SharedPreferences pref = this.getPushSettings();
			ArrayList<TopApp> list = parseTopApps(pref.getString("topapps", ""));
			list.add(new TopApp(appId,msgId));
			pref.edit().putString("topapps", serializeTopApps(list)).commit();
			return true;
		}
		
		return false;
	}

	/**
	 * appId -1 drops every pin, msgId -1 removes each pin of that app, and otherwise only the
	 * exact pair is removed. Returns early when nothing is pinned.
	 */
	public void clearTopApps(int appId, int msgId) {
		SharedPreferences pref = this.getPushSettings();

		ArrayList<TopApp> list = parseTopApps(pref.getString("topapps", ""));
		if (list.isEmpty()) {
			return;
		}
		AlarmManager amManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (appId == -1) {
			pref.edit().remove("topapps").commit();
			return;
		}
		if (msgId == -1) {
			// Each removeTopApp call re-reads and rewrites the preference, while this loop walks
			// its own parsed copy, so removal does not disturb the iteration.
			for(TopApp app : list){
				if(app.appId==appId){
					removeTopApp(app.appId,app.msgId);
				}
			}
			return;
		}
		
		if(!list.contains(new TopApp(appId,msgId))){
			return;
		}
		removeTopApp(appId, msgId);
	}

	public boolean isTopApp(int appId,int msgId){
		SharedPreferences pref = this.getPushSettings();
		ArrayList<TopApp> list = parseTopApps(pref.getString("topapps", ""));
		// contains relies on TopApp.equals, which compares both ids.
		return list.contains(new TopApp(appId,msgId));
	}
	
	public void removeTopApp(int appId,int msgId){
		SharedPreferences pref = this.getPushSettings();
		ArrayList<TopApp> list = parseTopApps(pref.getString("topapps", ""));
		// remove(Object) drops only the first equal pair and writes back only when something was
		// removed.
		if(list.remove(new TopApp(appId,msgId))){
			pref.edit().putString("topapps", serializeTopApps(list)).commit();
		}
	}

	/**
	 * A single shown notification, serialized as "appId|msgId|priority" by toString and read back
	 * by fromString.
	 */
	private static class NotifiedApp {
		public int appId;
		public int msgId;
		public int priority;

		public static NotifiedApp fromString(String str) {
			NotifiedApp app = null;
			if (!TextUtils.isEmpty(str)) {
				// TextUtils.split treats the separator as a regex, so the pipe must be escaped; an
				// unescaped "|" would split between every character.
				String[] arr = TextUtils.split(str, "\\|");
				// Anything other than exactly three numeric fields yields null, which parseApps
				// skips.
				if (arr.length == 3) {
					try {
						app = new NotifiedApp();
						app.appId = Integer.parseInt(arr[0]);
						app.msgId = Integer.parseInt(arr[1]);
						app.priority = Integer.parseInt(arr[2]);
					} catch (NumberFormatException e) {
						app = null;
					}
				}
			}
			return app;
		}

		@Override
		public String toString() {
			return TextUtils.join("|",
					new Object[] { this.appId, this.msgId, this.priority });
		}
	}
	
	private static class TopApp {

		public int appId;
		public int msgId;

		public TopApp(int appId_, int msgId_) {
				this.appId = appId_;
				this.msgId = msgId_;
		}

			/**
			 * Missing or non-numeric parts become 0: "2001" has no second element, the index error
			 * is caught, and the result is (2001,0).
			 */
			public static TopApp fromString(String str) {
				String[] arr = TextUtils.split(str, ",");
				int appId = 0;
				int msgId = 0;
				try {
					appId = Integer.parseInt(arr[0]);
					msgId = Integer.parseInt(arr[1]);
				} catch (NumberFormatException e) {
				} catch (Exception e) {
				}
				return new TopApp(appId, msgId);
			}

			@Override
			public String toString() {
				return TextUtils.join(",", new Object[] { this.appId,this.msgId });
			}

			@Override
			public boolean equals(Object obj) {
				if (obj != null) {
					if (obj instanceof TopApp) {
						TopApp other = (TopApp) obj;
						return appId == other.appId && msgId == other.msgId;
					}
				}
				return false;
			}
		 
	}

}
