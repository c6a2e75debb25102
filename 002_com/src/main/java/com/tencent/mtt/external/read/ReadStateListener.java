/*
 * Callback told of a state change, flagged by whether it is in the background.
 */
package com.tencent.mtt.external.read;

public interface ReadStateListener {

	public void onStateChanged(boolean background);
	
}
