/*
 * Holds two public switches, but isFeatureActive returns false whatever they hold.
 */
package com.tencent.mtt.browser;

public class FeatureFlags {

	public static boolean featureEnabled = false;
	public static boolean featureDebug = false;
	
	public static boolean isFeatureActive() {
		return false;
	}
}
