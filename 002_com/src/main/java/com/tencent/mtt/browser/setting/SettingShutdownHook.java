/*
 * A ShutdownHandler that, on shutdown, calls commitAndResetBatch on the PublicSettings object
 * passed to its constructor.
 */
package com.tencent.mtt.browser.setting;

import com.tencent.mtt.browser.ShutdownHandler;

public class SettingShutdownHook implements ShutdownHandler {

	PublicSettings settingManager = null;
	public SettingShutdownHook(PublicSettings manager){
		settingManager = manager;
		
	}
	
	@Override
	public void shutdown() {
		settingManager.commitAndResetBatch();
	}

}
