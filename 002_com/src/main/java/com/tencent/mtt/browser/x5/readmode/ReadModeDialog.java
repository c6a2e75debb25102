/*
 * Shows read mode as a single, lazily created dialog that hosts a ReadModeView. getInstance builds
 * the dialog on the current activity. Dismissal goes through onDismiss to dismissInstance, which
 * shows the saved-bytes toast, destroys the view and clears the static reference, so the next
 * getInstance makes a fresh dialog. While the dialog is shown it pauses any existing video player,
 * and it resumes that player on dismiss. The back key marks the view as closing, then dismisses
 * the dialog through DialogRouter 200 ms later.
 */
package com.tencent.mtt.browser.x5.readmode;

import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;

public class ReadModeDialog extends BrowserDialog {
	private static ReadModeDialog instance = null;
	private ReadModeView readModeView = null;

	public static ReadModeDialog getInstance() {
		// Returns null when there is no instance and no current activity, so callers must handle
		// null.
		if (instance == null) {
			Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity != null) {
				instance = new ReadModeDialog(activity);
			}
		}

		return instance;
	}

	public static void dismissInstance() {
		if (instance != null) {
			instance.releaseContent();
		}
		// Cleared even when there was no instance, so the next getInstance always builds a new
		// dialog.
		instance = null;
	}

	private ReadModeDialog(Context context) {
		super(context);
		applyTransitionStyle();

		dialogId = 151;
		readModeView = new ReadModeView(getContext());
		setContentView(readModeView);
	}

	/**
	 * The saved-bytes toast is shown before destroy; afterwards readModeView is null.
	 */
	private void releaseContent() {
		readModeView.showSavedBytesToast();
		readModeView.destroy();
		readModeView = null;
	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);

		if (readModeView != null) {
			readModeView.onShown();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (VideoPlayerManager.hasInstance()) {
			VideoPlayerManager.getInstance().onActivityResume(
					FunctionWindowManager.getInstance().getCurrentActivity());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {

				// Only the down event acts. Up events and repeats are still reported as handled,
				// so the base dialog never receives the back key.
				if (action == KeyEvent.ACTION_DOWN) {
					if (readModeView != null) {
						readModeView.destroyed = true;
						readModeView.closeRequested = true;
						readModeView.notifyPreDestroy();
					}

					final Handler handler = BrowserEngine.getInstance().getHandler();
					// Dismissal is deferred 200 ms, after the view has been flagged and notified
					// that it is closing.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DialogRouter.getInstance().dismissDialog(getDialogId());
						}
					}, 200);
				}
				break;
			}

			default: {
				handled = super.dispatchKeyEvent(event);
				break;
			}
		}

		return handled;
	}

	@Override
	public void showWithCallback() {
		super.showWithCallback();

		if (VideoPlayerManager.hasInstance()) {
			VideoPlayerManager.getInstance().onActivityPause(
					FunctionWindowManager.getInstance().getCurrentActivity());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Releases the view and clears the singleton before the base class handles the dismissal.
		dismissInstance();
		super.onDismiss(dialog);

	}

	/** The skin refresh hook (TabManager.refreshDialogs): redraws the read-mode content too. */
	@Override
	public void clearResumePending() {
		super.clearResumePending();
		readModeView.applyDayNightSkin(0);
		readModeView.invalidate();
	}
}
