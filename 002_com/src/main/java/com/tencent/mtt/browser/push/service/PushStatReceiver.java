/*
 * Handles two broadcasts. The first is a notification-cancel action whose data URI carries an app
 * id as its host and a message id as its last path segment. When both ids parse, it cancels the
 * notification and may switch off one of two push settings, based on boolean extras. The second is
 * system shutdown, which clears location and top-apps values from the push settings preferences.
 */
package com.tencent.mtt.browser.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.setting.PushSettingStore;

public class PushStatReceiver extends BroadcastReceiver {

	public static boolean registered = false;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if ("com.android.browserirob.ACTION_NF_CANCELLED".equals(intent.getAction())) {
			Uri data = intent.getData();
			if (data != null) {
				// Example: a URI with host 12 and last segment 34 gives appId 12 and msgId 34. A
				// missing or non-numeric part yields -1, and then nothing is done.
				int appId = StringUtils.parseInt(data.getHost(), -1);
				int msgId = StringUtils.parseInt(data.getLastPathSegment(),
						-1);
				if (appId != -1 && msgId != -1) {
					AppPushNotifier.getInstance(context).cancelNotification(
							appId, msgId);

					boolean dis_push_setting = intent.getBooleanExtra("dis_push_setting", false);
					// dis_push_setting takes precedence. dis_webapp_ps is read only when
					// dis_push_setting is false.
					if (dis_push_setting) {
						PushSettingStore.putBoolean("push_lightAppBtn", false);
					} else {
						boolean dis_webapp_ps = intent.getBooleanExtra("dis_webapp_ps", false);
						if (dis_webapp_ps) {
							PushSettingStore.putBoolean("push_webAppBtn", false);
						}
					}
					
					AppPushNotifier.getInstance(context).cancelNotification(appId, msgId);
				}
			}

		} else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(intent.getAction())) {
			// if the system shutdown, we need clear these settings
			try {
				// Any exception while clearing is swallowed, so shutdown handling never throws out
				// of onReceive.
				SharedPreferences spf = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
				// The location is overwritten with an empty string, while top apps is removed
				// entirely. Each change is committed separately.
				spf.edit().putString("pref_location", "").commit();
				spf.edit().remove("topapps").commit();
			} catch (Exception e) {
			}
		}

	}
}
