/*
 * Computes status bar offsets for the novel UI and drives the window flags of the activity with id
 * 125. The static helpers combine the status bar height, the full-screen preference, tablet layout
 * (bar visibility mode 1) and whether the device is immersive. The singleton keeps two flags,
 * fullScreen and hideBars; updateWindow merges them with those settings into window flags and
 * system UI visibility. Delayed setters post messages to a main-looper handler (what 1 for full
 * screen, what 2 for bars), and the immediate setters and reset cancel pending ones, so the latest
 * request wins.
 */
package com.tencent.mtt.external.novel.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class NovelWindowManager {
	private static NovelWindowManager instance = null;
	
	/**
	 * Example: a status bar of 60 on a non-immersive phone with the full-screen preference off
	 * gives top 0 plus bottom 60, which is 60.
	 */
	public static int getWindowOffset() {
		return getTopOffset() + getBottomOffset();
	}
	
	/**
	 * Non-zero only when the full-screen preference is off, on a tablet layout or a non-immersive
	 * device.
	 */
	public static int getBottomOffset() {
		int offset = 0;
		int height = BrowserEngine.getInstance().getStatusBarHeightInternal();
		if(!BrowserEngine.getInstance().getSettings().isFullScreenPref()) {
			if(isTabletLayout()) {
				offset = height;
			}else if(!immersive) offset = height;
		}
		return offset;
	}
	
	/**
	 * Non-zero only on an immersive tablet layout with the full-screen preference on.
	 */
	public static int getTopOffset() {
		int offset = 0;
		int height = BrowserEngine.getInstance().getStatusBarHeightInternal();
		if(BrowserEngine.getInstance().getSettings().isFullScreenPref()) {
			if(immersive && isTabletLayout()) offset = height;
		}
		return offset;
	}
	
	public static int getNavBarHeight() {
		return immersive && isTabletLayout() ? BrowserEngine.getInstance().getBottomBarHeight(): 0;
	}
	
	
	public static NovelWindowManager getInstance() {
		if(instance == null) {
			instance = new NovelWindowManager();
		}
		return instance;
	}
	
	private static boolean isTabletLayout() {
		return BrowserEngine.getInstance().getSettings().getBarVisibilityMode() == 1;
	}
	
	/**
	 * Read once when the class initialises, so it stays fixed for the life of the process.
	 */
	private static final boolean immersive = BrowserEngine.getInstance().isImmersiveDevice();
	
	UiHandler handler = new UiHandler();
	
	/**
	 * Clears state and pending delayed requests but does not call updateWindow, so the window
	 * keeps its flags until the next update.
	 */
	public void reset() {
		fullScreen = false;
		hideBars = false;
		handler.removeMessages(2);
		handler.removeMessages(1);
	}
	
	private boolean fullScreen = false;
	private boolean hideBars = false;
	
	/**
	 * Applies window parameters to current activity
	 * @param w
	 */
	public void applyWindowFlags(Window w) {
		if(immersive) {
			// OR-ed into the existing visibility, so bits already set are kept.
			int add = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

			int v = w.getDecorView().getSystemUiVisibility();
			v = v | add;
			w.getDecorView().setSystemUiVisibility(v);
		}
	
		updateWindow();
	}
	
	/**
	 * Sets the full-screen flag
	 * @param fullscreen
	 */
	public void setFullScreen(boolean fullscreen) {
		handler.removeMessages(1);
		fullScreen = fullscreen;
		updateWindow();
	}
	
	/**
	 * Delayed version of setFullScreen method
	 * @param fullscreen
	 * @param delay
	 */
	public void setFullScreenDelayed(boolean fullscreen, long delay) {
		handler.removeMessages(1);
		// arg1 carries the boolean as 1 or 0; UiHandler converts it back and calls setFullScreen.
		handler.sendMessageDelayed(handler.obtainMessage(1, fullscreen ? 1 : 0, 0), delay);
	}
	
	/**
	 * Applies current window parameters to active Activity
	 */
	public void updateWindow() {
		// Does nothing unless activity 125 exists and has a window.
		Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
		if(activity != null) {
			Window w = activity.getWindow();
			if(w != null) {
				
				int uiFlag = 0;
				// On non-immersive devices the ui flags start at 0 and are never applied; only the
				// window attributes change.
				if(immersive) {
					uiFlag = w.getDecorView().getSystemUiVisibility();
				}
				
				
				WindowManager.LayoutParams params = w.getAttributes();
				if(params != null) {
					boolean tabletLayout = isTabletLayout();
					boolean settingsFullScreen = BrowserEngine.getInstance().getSettings().isFullScreenPref();
					
					// Immersive phone layouts, or bars hidden on request, keep navigation visible.
					// FLAG_FULLSCREEN is cleared when either full-screen source is on and set
					// otherwise. For example, preference off and fullScreen false sets
					// FLAG_FULLSCREEN.
					if((!tabletLayout && immersive) || hideBars) {
						uiFlag = uiFlag & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
						params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
						
						if(settingsFullScreen || fullScreen) {
							params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						}else {
							params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						}
						
					}else {
						// Here, with the preference off and fullScreen true, both FLAG_FULLSCREEN
						// and FLAG_FORCE_NOT_FULLSCREEN end up set.
						uiFlag = uiFlag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
						if(settingsFullScreen) {
							params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
						}else {
							params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							if(fullScreen) {
								params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
							}else {
								params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
							}
						}
					}
					
					// Content is laid out behind the navigation bar only on tablet layouts.
					if(tabletLayout) {
						uiFlag = uiFlag | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
					}else {
						uiFlag = uiFlag &~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
					}
					
					
					if(immersive) {
						w.getDecorView().setSystemUiVisibility(uiFlag);
					}
					
					w.setAttributes(params);
				}
			}
		}
	}
	
	/**
	 * A no-op on non-immersive devices, so hideBars stays false there.
	 */
	public void setHideBars(boolean hide) {
		if(immersive) {
			handler.removeMessages(2);
			hideBars = hide;
			updateWindow();
		}
	}
	
	public void setHideBarsDelayed(boolean hide, long delay) {
		if(immersive) {
			handler.removeMessages(2);
			handler.sendMessageDelayed(handler.obtainMessage(2, hide ? 1 : 0, 0), delay);
		}
	}
	
	
	class UiHandler extends Handler {
		public UiHandler() {
			// Bound to the main looper, so delayed requests apply the window changes on the UI
			// thread whatever thread posted them.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				int fullscreen = msg.arg1;
				NovelWindowManager.this.setFullScreen(fullscreen != 0);
				break;
			}
				
			case 2: {
				int hide = msg.arg1;
				NovelWindowManager.this.setHideBars(hide != 0);
				break;
			}
				
			}
		}
	}
	
}
