/*
 * Declares one no-argument, no-result shutdown method for implementers to supply.
 */
package com.tencent.mtt.browser;

public interface ShutdownHandler {
	public void shutdown();
}
