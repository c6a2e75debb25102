/*
 * Reports how a connection attempt ends: onConnected after the threads start, onError on failure.
 */
package com.tencent.mtt.base.network;

public abstract interface ConnectionListener
{
	public abstract void onError(Exception exception);

	public abstract void onConnected();
}
