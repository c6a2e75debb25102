/*
 * Caches a bitmask from engine settings, loading it on first use. addFlag ORs bits in and writes
 * back at once unless saving is suspended. saveFlags lifts the suspension and writes the cache.
 */
package com.tencent.mtt.browser;

import com.tencent.mtt.browser.engine.BrowserEngine;

public class FlagSettings {

	/**
	 * -1 marks the mask as not yet read.
	 */
	private static int cachedFlags = -1;
	private static boolean suspendSave = false;
	
	public static void saveFlags() {
		setSuspendSave(false);
		BrowserEngine.getInstance().getSettings().setFlags(cachedFlags);
	}
	
	public static void setSuspendSave(boolean suspend) {
		suspendSave = suspend;
	}
	
	// true while none of the given bits is set yet
	public static boolean hasFlag(int flag) {
		if (cachedFlags < 0) {
			cachedFlags = BrowserEngine.getInstance().getSettings().getFlags();
		}
		return (cachedFlags & flag) == 0; 
	}
	
	public static void addFlag(int flag) {
		if (cachedFlags < 0) {
			cachedFlags = BrowserEngine.getInstance().getSettings().getFlags();
		}
		cachedFlags |= flag;
		
		if (! suspendSave) {
			BrowserEngine.getInstance().getSettings().setFlags(cachedFlags);
		}
	}
}
