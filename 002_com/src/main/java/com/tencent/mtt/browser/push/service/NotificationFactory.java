/*
 * Static helpers that turn push and tips messages into Android notifications. buildNotification is
 * the common builder: it handles icon fallbacks, title and content, content and delete intents,
 * big picture or big text style, and an optional settings action. The intent factories point at
 * MainActivity, a light app, or the cancel broadcast. The tips path mirrors AppPushNotifier: it
 * may fetch a picture on Wi-Fi, builds through buildAppNotification, and posts under tag msg.tagId
 * with id 109993. It shares pinned-message bookkeeping with AppPushNotifier. Reflection is used to
 * raise notification priority and to collapse the status bar.
 */
package com.tencent.mtt.browser.push.service;

import MTT.TipsMsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.ReflectUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationBuilder.BigPictureStyle;
import com.tencent.mtt.browser.notification.NotificationBuilder.BigTextStyle;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.external.lightapp.LightAppIntents;
import com.tencent.mtt.external.lightapp.LightAppManager2.LaunchParams;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

import java.lang.reflect.Method;

public class NotificationFactory {

	/*
	 * send by broadcast qb://appid/msgid
	 */
	public static final String ACTION_NF_CANCELLED = "com.android.browserirob.ACTION_NF_CANCELLED";

	/**
	 * A non-null largeIcon wins. Without it or an avatar, API 21+ swaps the common ticker drawable
	 * for its large variant as the small icon, and any other case gets the default icon as avatar.
	 */
	public static Notification buildNotification(Bitmap largeIcon, int smallIcon,
			Bitmap avatar, CharSequence title, CharSequence content,
			Intent intent, boolean alertOnce, boolean isExpandable,
			Bitmap bmpNotification, PendingIntent deleteIntent,
			Intent settingIntent, RemoteViews contentView) {
		Context context = BrowserEngine.getInstance().getContext();
		NotificationBuilder builder = new NotificationBuilder(context);

		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		} else if (avatar == null) {
			if (DeviceInfo.getSdkInt() >= 21) {
				if (smallIcon == R.drawable.common_notification_ticker_icon) {
					smallIcon = R.drawable.notification_large_icon;
				} else {
					avatar = NotificationHelper.getDefaultIcon(context);
				}
			} else {
				avatar = NotificationHelper.getDefaultIcon(context);
			}
		}
		// With an empty title the content moves up: title "" and content "Hi" become title "Hi"
		// with no content.
		if (TextUtils.isEmpty(title)) {
			title = content;
			content = null;
		}

		// A distinct request code per post keeps an intent that filterEquals a live one (extras
		// not compared) from reusing that PendingIntent with its original extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(deleteIntent);
		if (avatar != null) {
			builder.setAvatar(avatar);
		}
		builder.setSmallIcon(smallIcon);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(content);
		if (contentView != null) {
			builder.setContent(contentView);
		}
		// Expandable messages use big-picture style when a bitmap was fetched and big-text style
		// otherwise; non-expandable ones stay plain.
		if (isExpandable && bmpNotification != null) {
			BigPictureStyle pictureStyle = new BigPictureStyle()
					.setBigPicture(bmpNotification)
					.setSummaryText(content);

			builder.setStyle(pictureStyle);
		} else if (isExpandable) {
			BigTextStyle textStyle = new BigTextStyle().setBigTitle(title)
					.setBigText(content);
			builder.setStyle(textStyle);
		}

		builder.setOnlyAlertOnce(alertOnce);

		// The settings action uses request code 0 without flags, so an existing PendingIntent for
		// an equal intent is reused; the appId in its data URI keeps apps apart.
		if(settingIntent!=null){
			builder.addAction(
					0,
					ResourceHelper.getStringById(com.android.browserirob.R.string.notification_push_setting),
					PendingIntent.getActivity(context, 0, settingIntent, 0));
		}
		return builder.build();
	}

	/**
	 * The bitmap named smallIcon goes into the factory's avatar slot, and the drawable is always
	 * the common ticker icon. Returns null when the URL cannot be resolved.
	 */
	public static Notification buildAppNotification(Bitmap smallIcon,
			Bitmap largeIcon, int appId, int msgId, CharSequence title,
			CharSequence content, String url, boolean canAlert,
			boolean isExpandable, Bitmap thumb,RemoteViews contentView) {
		Intent intent = NotificationFactory
				.createAppIntent(appId, msgId, url);
		if (intent == null) {
			return null;
		}

		PendingIntent cancelIntent = NotificationFactory.createCancelIntent(
				appId, msgId, false, false);
		
		return NotificationFactory.buildNotification(largeIcon,
				R.drawable.common_notification_ticker_icon, smallIcon, title,
				content, intent, canAlert, isExpandable, thumb, cancelIntent,
				null,contentView);
	}

	public static PendingIntent createCancelIntent(int appId, int msgId,
			boolean isLightApp, boolean hasSettingButton) {
		Intent intent = new Intent(ACTION_NF_CANCELLED);
		intent.setData(Uri.parse("qb://" + appId + "/" + msgId));
		if (hasSettingButton) {
			if (isLightApp) {
				intent.putExtra("dis_push_setting", true);
			} else {
				intent.putExtra("dis_webapp_ps", true);
			}
		}

		Context context = BrowserEngine.getInstance().getContext();

		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/*
	 * qb://setting/push/appid
	 */
	public static Intent createSettingsIntent(int appId) {
		Context context = BrowserEngine.getInstance().getContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("qb://setting/push/" + appId));
		intent.putExtra("appid", appId);
		intent.putExtra("self_request", true);
		intent.putExtra("fromWhere", (byte) 32);
		intent.putExtra("dis_webapp_ps", true);
		return intent;
	}

	/**
	 * A URL that resolveUrl rejects yields null, and callers then skip posting the notification.
	 */
	public static Intent createAppIntent(int appId, int msgId, String url) {
		url = UrlUtils2.resolveUrl(url);
		if (url == null) {
			return null;
		}

		Context context = BrowserEngine.getInstance().getContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.putExtra("self_request", true);
		intent.putExtra("fromWhere", (byte) 32);
		intent.putExtra("appid", appId);
		intent.putExtra("msgid", msgId);
		return intent;
	}

	public static Intent createLightAppIntent(int appId, String url) {
		LaunchParams params = new LaunchParams();
		params.appId = appId;
		params.url = url;
		params.source = 17;
		params.origin = "17";
		return LightAppIntents.buildIntent(params);
	}

	/**
	 * Scales to a square of the notification large-icon size and takes ownership of icon. The
	 * source is recycled whenever a different bitmap results or scaling throws, so callers must
	 * pass a bitmap they will not reuse.
	 */
	public static Bitmap scaleIcon(Bitmap icon) {
		Context context = BrowserEngine.getInstance().getContext();
		int iconSize = context.getResources().getDimensionPixelSize(
				com.android.browserirob.R.dimen.notification_large_icon_size);
		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
			return scaled;
		} catch (Throwable t) {
			return null;
		} finally {
			// the source may be returned as is when it already has the target size
			if (scaled != icon) {
				icon.recycle();
			}
		}
	}

	/**
	 * Replaces "${nick}" with the account nickname, using a fixed fallback word when it is empty.
	 * Names over six characters go through StringUtils.trunc(…, 12), and an ellipsis is appended
	 * only if that shortened them.
	 */
	public static String replaceNickName(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		if (str.contains("${nick}")) {
			String nickName = AccountManager.loadAccountFromTickets().nickName;
			if (TextUtils.isEmpty(nickName)) {
				nickName = "用户";
			} else if (nickName.length() > 6) {
				String trunc = StringUtils.trunc(nickName, 12);
				if (trunc.length() < nickName.length()) {
					nickName = trunc + "\u2026";
				}
			}

			str = str.replace("${nick}", nickName);
		}

		return str;
	}

	/**
	 * Calls the status-bar service's collapse() by reflection; any failure, such as a missing
	 * method, is silently ignored.
	 */
	public static void collapseStatusBar() {
		try {
			Context context = BrowserEngine.getInstance().getContext();
			Object service = context.getSystemService("statusbar");
			Class<?> cls = service.getClass();
			Method m = cls.getMethod("collapse");
			m.invoke(service);
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Follows the same pattern as AppPushNotifier: fetch the picture only on Wi-Fi with a URL set,
	 * and fall back to posting without it on failure.
	 */
	public static void showTipsNotification(final int appId, final int msgId, final TipsMsg msg,final boolean canAlert) {
		if (!TextUtils.isEmpty(msg.picUrl) && Apn.isWifiMode()) {
			TaskManager.getInstance().execute(
					new HttpFetchTask(msg.picUrl, new DefaultTaskListener() {
						@Override
						public void onTaskCompleted(NetTask task) {
							Bitmap bmp=null;
							try {
								byte[] data = ((HttpFetchTask) task).getResponseBytes();
								bmp = BitmapDecoder.decodeBitmap(data);
							} catch (Exception | OutOfMemoryError e) {
							}
							postTipsNotification(appId,msgId,msg,canAlert,bmp);
						}

						@Override
						public void onTaskFailed(NetTask task) {
							postTipsNotification(appId,msgId,msg,canAlert,null);
						}
					}));
		} else {
			postTipsNotification(appId,msgId,msg,canAlert,null);
		}
	}
	
	private static void postTipsNotification(int appId, int msgId, TipsMsg msg,boolean canAlert,Bitmap thumb) {
		String title = replaceNickName(msg.title);
		String content = replaceNickName(msg.content);
		Bitmap smallBmp = null;
		Bitmap largeBmp = null;
		// Icon data becomes the large bitmap when there is no content and a scaled small icon
		// otherwise; decode errors leave both null.
		if (msg.iconData != null) {
			try {
				if (TextUtils.isEmpty(content)) {
					largeBmp = BitmapFactory.decodeByteArray(msg.iconData, 0,
							msg.iconData.length);
				} else {
					Bitmap icon = BitmapFactory.decodeByteArray(msg.iconData, 0,
							msg.iconData.length);
					smallBmp = NotificationFactory.scaleIcon(icon);
				}
			} catch (Exception | Error e) {
			}
		}

		// With neither content nor icon there is nothing to show, so the message is only reported
		// with type 17.
		if (TextUtils.isEmpty(content) && (msg.iconData == null || msg.iconData.length == 0)) {
			PushNotifyManager.getInstance().report(appId, msgId, 17);
			return;
		}

		if ((msg.iconData == null || msg.iconData.length == 0) && appId >= 2000) {
			try {
				AccountInfo2 info = BrowserEngine.getInstance().videoProxy().getAccountInfo(appId);
				Bitmap cached = AccountIconCache.getInstance().getIcon(info);
				smallBmp = NotificationFactory.scaleIcon(cached.copy(cached.getConfig(), false));
			} catch (Exception e) {

			}
		}

		Notification notification = NotificationFactory
				.buildAppNotification(smallBmp, largeBmp, appId, msgId, title,
						content, msg.url, canAlert, msg.bigStyle != 0,thumb, null);
		if (notification == null) {
			return;
		}
		// Reported as type 16 when showType is 1 and no icon data came with the message, otherwise
		// as 10.
		int type = msg.showType == 1 && (msg.iconData == null || msg.iconData.length == 0) ? 16: 10;
		PushNotifyManager.getInstance().report(appId, msgId, type);

		Context context = BrowserEngine.getInstance().getContext();
		// Any earlier pin for this pair is cleared before it may be marked again, so re-posting
		// does not pile up entries.
		AppPushNotifier.getInstance(context).clearTopApps(appId, msgId);
		
		boolean isTopApp=false;
		if (msg.topType != 0) {
			isTopApp=AppPushNotifier.getInstance(context).markTopApp(appId,
					msgId, 109993, null,
					notification, msg.topType);
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String tag = String.valueOf(msg.tagId);
		// Cancelling first makes a tip with the same tag be removed and posted anew rather than
		// updated in place.
		nm.cancel(tag, 109993);
		SummaryDialog.getInstance(context).record(appId, msgId);
		nm.notify(tag, 109993, notification);
		SummaryDialog.getInstance(context).record(appId, msgId, isTopApp?1:0);
	}

	/**
	 * Only tips types 1 and 2 are shown as notifications.
	 */
	public static boolean isDisplayableTips(TipsMsg msg) {
		byte type = msg.tipsType;
		return type == 1 || type == 2;
	}

	/**
	 * Below API 16 nothing is set and false is returned; otherwise the result of writing the
	 * priority field by reflection is returned. AppPushNotifier records a pin only when this
	 * returns true.
	 */
	public static boolean setHighPriority(Notification notification,
			boolean isHigh) {
		if (DeviceUtils2.getSdkVersion() < 16) {
			return false;
		}
		return ReflectUtils
				.setField(notification, "priority", (isHigh ? Notification.PRIORITY_MAX : Notification.PRIORITY_DEFAULT));
	}

	/**
	 * Used for web-app pushes; the extra tells the receiving activity that the intent came from an
	 * app message notification.
	 */
	public static Intent createAppMsgIntent(int appId, int msgId, String url) {
		Intent intent = createAppIntent(appId, msgId, url);
		if (intent == null) {
			return null;
		}
		intent.putExtra("extra_is_app_msg", true);
		return intent;
	}

}
