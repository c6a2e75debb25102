/*
 * Shows a scan result by handing the work to an INormalResultActivityImpl loaded from the same dex
 * plugin as the capture screen. The host only sets the window flags and then passes the activity
 * and the saved state to the plugin. The plugin also receives key presses, while destroy stays
 * with the base class.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.extension.INormalResultActivityImpl;

public class NormalResultActivity extends QbActivityBase {
	final static String TAG = "NormalResultActivity";

	static final String ONECODE_URL = "http://barcode.example/good?barcode=";

	boolean isNightMode = false;
	RelativeLayout rootLayout;
	TextView title;
	RelativeLayout titleLayout;
	TextView contentText;
	ImageView backButton;
	LinearLayout lyWifi;
	CharSequence displayContents;
	StatManager3 statManager;
	INormalResultActivityImpl mNormalResultActivityImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		DeviceUtils2.init(this);

		// Loaded synchronously inside onCreate, unlike the capture screen. If loading fails the
		// field stays null, and this class sets no content view of its own.
		Object result = DexPluginLoader.newInstance("com.tencent.mtt.qrcode.jar",
				"com.tencent.mtt.external.qrcode.NormalResultActivityImpl", 5006);
		if (result != null && result instanceof INormalResultActivityImpl) {
			mNormalResultActivityImpl = (INormalResultActivityImpl) result;
		}
		if (mNormalResultActivityImpl != null) {
			// setActivity comes first, so the plugin already holds the activity when IOnCreate
			// runs.
			mNormalResultActivityImpl.setActivity(this);
			mNormalResultActivityImpl.IOnCreate(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the base teardown runs here; the plugin gets no destroy call.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mNormalResultActivityImpl != null) {
			// The plugin's return value is final and super is not consulted.
			return mNormalResultActivityImpl.IOnKeyDown(keyCode, event);
		}
		// With no plugin, keys take the default handling, so Back closes the screen.
		return super.onKeyDown(keyCode, event);
	}
}
