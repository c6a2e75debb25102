package com.tencent.mtt.browser.setting;

import com.tencent.mtt.browser.ShutdownHandler;

/**
 * On shutdown, commits any batched search settings and resets the batch.
 */
public class SettingShutdownHook implements ShutdownHandler {

	BrowserSearchSettings settingManager = null;
	public SettingShutdownHook(BrowserSearchSettings manager){
		settingManager = manager;
		
	}
	
	@Override
	public void shutdown() {
		settingManager.commitAndResetBatch();
	}

}
