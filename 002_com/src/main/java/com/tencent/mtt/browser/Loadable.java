/*
 * Declares the one step StartupLoader runs for each loader at startup.
 */
package com.tencent.mtt.browser;

public interface Loadable {

	public void load();

}
