/*
 * Callback that hands a single exception to whoever registered it.
 */
package com.tencent.mtt.base.network;

public interface ErrorCallback {
	public void onError(Exception e);
}
