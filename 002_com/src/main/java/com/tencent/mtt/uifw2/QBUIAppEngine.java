/*
 * Holds process-wide UI state: an eagerly created singleton that carries the application context
 * and an image processor, plus static skin, day-mode and resource settings. One of the
 * setApplicationContext overloads must run before getWidth, getHeight or isLandscape, because
 * those query the window manager through the stored context and fail while it is null.
 */
package com.tencent.mtt.uifw2;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.mtt.uifw2.base.res.ImageProcessor;
import com.tencent.mtt.uifw2.base.res.ProcessorProvider;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;

public class QBUIAppEngine {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	static QBUIAppEngine mInstance = new QBUIAppEngine();

	public static int SCROLL_MIN_STEP;

	public static ResourceFacade.ResourceDelegate sResources;

	public static boolean sIsDayMode = true;
	public static boolean sSupportSkin = true;
	public static String prefix = null;

	Context mApplicationContext;
	private ImageProcessor mLibWebPInterface;
	private ProcessorProvider mLibWrapper;

	public static QBUIAppEngine getInstance() {
		return mInstance;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public int getHeight() {
		WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = wm.getDefaultDisplay();
		// Reads the default display's current size, which changes as the device rotates.
		return defaultDisplay.getHeight();
	}

	public ImageProcessor getLibWebPInterface() {
		return mLibWebPInterface;
	}

	public ProcessorProvider getLibWrapper() {
		return mLibWrapper;
	}

	public int getWidth() {
		WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = wm.getDefaultDisplay();
		return defaultDisplay.getWidth();
	}

	public boolean isLandscape() {
		// For example, a display 1920 wide and 1080 high gives true, and a square display gives
		// false.
		return (getWidth() > getHeight());
	}

	public void onOutOfMemoryError(String e) {
	}

	/**
	 * Each overload replaces the context but sets only its own processor, leaving the other
	 * processor as it was.
	 */
	public void setApplicationContext(Context ctx, ImageProcessor pro) {
		mApplicationContext = ctx;
		mLibWebPInterface = pro;
	}

	public void setApplicationContext(Context ctx, ProcessorProvider pro) {
		mApplicationContext = ctx;
		mLibWrapper = pro;
	}

}
