/*
 * Turns player errors into browser actions: a video URL that cannot be found is opened as a page,
 * and the storage state picks one of two function windows. The constructor ignores its argument
 * and the class keeps no state.
 */
package com.tencent.mtt.browser.video.controller;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

public class VideoErrorController implements
		IH5VideoQbAbilityControllerHolder.IH5VideoErrorController {

	public VideoErrorController(IH5VideoMediaController mediaController) {

	}

	@Override
	public void onNotFoundVideoUrl(String url) {
		BrowserEngine
				.getInstance()
				.openUrl(
						url,
						((byte) 31),
						2);
	}

	@Override
	public void onSdcardNoSpace(boolean noSpace) {
		// True opens function window 104 and false opens 105.
		if (noSpace) {
			FunctionWindowManager.getInstance().startFunctionWindow(
					104);
		} else {
			FunctionWindowManager.getInstance().startFunctionWindow(
					105);
		}
	}

}
