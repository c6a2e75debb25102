/*
 * Callback that receives a changed address string.
 */
package com.tencent.mtt.external.read;

public interface ReadUrlListener {
	
public void onUrlChanged(String url);
	
}
