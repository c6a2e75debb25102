/*
 * Registered with the browser loader by X5WebCoreEngine.load(); on a connectivity change broadcast
 * it passes the current APN type to WifiLoginHelper, ignoring null intents and all other actions.
 */
package com.tencent.mtt.browser.x5.extension.network;

import android.content.Intent;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.browser.engine.ConnectivityListener;

public class ConnectivityReceiver2 implements ConnectivityListener {

    @Override
    public void onBroadcast(Intent intent) {
    	if (intent == null) {
            return;
        }
    	
    	String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
       	 WifiLoginHelper.handleNetworkChange(Apn.getApnTypeS());
        } else {
            return;
        }
    }
}
