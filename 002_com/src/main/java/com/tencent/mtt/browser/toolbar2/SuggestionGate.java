/*
 * Provides a lazily created singleton that allows suggestions only when they are not suppressed
 * here and the engine preferences enable them.
 */
package com.tencent.mtt.browser.toolbar2;

import com.tencent.mtt.browser.engine.BrowserEngine;

public class SuggestionGate {

	private static SuggestionGate instance;
	private boolean suppressed = false;
	
	private SuggestionGate() {
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized SuggestionGate getInstance() {
		if (instance == null) {
			instance = new SuggestionGate();
		}
		
		return instance;
	}
	
	public void setSuppressed(boolean param) {
		suppressed = param;
	}
	
	public boolean isAvailable() {
		return !suppressed && BrowserEngine.getInstance().getPreferences().isSuggestionEnabled() == true;
	}
}
