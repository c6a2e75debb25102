/*
 * Reacts to connectivity change broadcasts, but only on SDK versions below 20. When the last usage
 * update is more than two hours old, or lies in the future, it starts the market service with the
 * update-usage action.
 */
package com.tencent.mtt.browser.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.external.market.inhost.MarketSettings;
import com.tencent.mtt.external.market.inhost.QQMarketService;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (DeviceUtils2.getSdkVersion() < 20) {
				long lastUpdateUsageTime = MarketSettings.getLastUpdateUsageTime();

				// Example: a last update 3 hours ago gives dt = 10,800,000 ms. That is above the
				// 7,200,000 ms limit, so the service is started.
				long dt = System.currentTimeMillis() - lastUpdateUsageTime;
				// 距上次更新超过两小时，或系统时间被回调
				if (dt > 2 * 3600 * 1000 || dt < 0) {
					
					// The application context is used to name the service component.
					Intent i = new Intent(context.getApplicationContext(),
							QQMarketService.class);
					i.setAction("com.android.browserirob.qqmarket.updateusage");
					context.startService(i);
				}
			}
		}

	}

}
