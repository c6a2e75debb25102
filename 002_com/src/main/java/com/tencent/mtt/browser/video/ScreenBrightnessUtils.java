/*
 * Sets a window's brightness override. Values above 1 are clamped to 1 and 0 is ignored, while
 * resetBrightness passes -1, which Android treats as following the system setting.
 */
package com.tencent.mtt.browser.video;

import android.view.Window;
import android.view.WindowManager;

public abstract class ScreenBrightnessUtils {

	public static int originalBrightness = -1;
	public static int lastBrightness = -1;

	public static void resetBrightness(Window window) {
		setBrightness(window, -1);
	}

	public static void setBrightness(Window window, float brightness) {
		if (brightness != 0) {
			float b = brightness > 1 ? 1 : brightness;			
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = b;
			window.setAttributes(lp);
		}
	}
}
