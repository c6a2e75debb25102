/*
 * Server side of the detector callback, where each incoming call is passed to the X5ProxyService
 * singleton.
 */
package com.tencent.mtt.base.network;

import android.os.RemoteException;

import com.tencent.mtt.browser.x5.X5ProxyService;

public class NetworkDetectorCallbackImpl extends NetworkDetectorCallback.Stub {

	@Override
	public void setWifiLoginDisabled(boolean disable) throws RemoteException {
		// Inverted because the service stores whether login is needed, not whether it is disabled.
		X5ProxyService.getInstance().setNeedWIFILogin(!disable);
	}

	@Override
	public boolean isWifiLoginRequired() throws RemoteException {
		return X5ProxyService.getInstance().isEnabled();
	}

	@Override
	public void setDetectorEnabled(boolean enable) throws RemoteException {
		X5ProxyService.getInstance().onProxyModeChanged(enable);

	}

}
