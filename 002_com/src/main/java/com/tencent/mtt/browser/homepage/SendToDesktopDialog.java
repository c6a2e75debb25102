/*
 * Shows a full-width, title-less, transparent dialog pinned to the bottom-left of the screen,
 * whose whole content is one themed text button. Its height comes from one dimension in landscape
 * and another in portrait, and it is applied both in onStart and again in onRelease. Tapping the
 * button records a statistic and dismisses, and the menu key also dismisses. On dismissal,
 * clearAll is called on the current home page, but only when that page reports a preferred height
 * of zero and is in edit mode.
 */
package com.tencent.mtt.browser.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class SendToDesktopDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	public SendToDesktopDialog(Context context) {
		super(context, R.style.o);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTransparent(true);
	}

	/**
	 * 是否为横屏
	 */
	private boolean isLandscape() {
		final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		// A square display counts as portrait, since the width must be strictly greater than the
		// height.
		if (dm.widthPixels > dm.heightPixels) {
			return true;
		}

		return false;
	}

	private void setupContentView() {

		// The button's layout height matches the window height set in onStart, so the text centres
		// within the visible strip.
		int contentHeight = getContentHeight();

		ThemeTextView button = new ThemeTextView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, contentHeight);
		button.setLayoutParams(params);
		button.setText(ResourceHelper.getStringById(R.string.zz));
		button.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		button.setGravity(Gravity.CENTER);

		button.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_fastlink_edit_mode_control_text_normal));
		button.setBackgroundRes(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal, 0, "theme_home_fastlink_edit_mode_control_text_pressed");

		button.setOnClickListener(this);

		setContentView(button);
	}

	private int getContentHeight() {
		int height;
		if (isLandscape()) {
			height = DimenRemapper.getRemappedDimen(R.dimen.a9);
		} else {
			height = ResourceHelper.getDimensionPixelSize(R.dimen.ez);
		}
		return height;
	}

	@Override
	public void onClick(View v) {
		StatCollector.getInstance().recordAction(167);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// Because the window is not touch modal, touches outside this strip go to the windows
		// behind it instead of being consumed by the dialog.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		// Anchored to the bottom with a zero y offset, so the strip sits flush on the lower edge.
		windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		windowLayoutParams.y = 0;
		window.setAttributes(windowLayoutParams);
		window.setWindowAnimations(R.style.am);
		// The dialog listens to its own dismissal, so the button, the menu key and any other
		// dismiss path all reach the same home page check.
		setOnDismissListener(this);

		setupContentView();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The tab container is fetched at dismissal time, so the check applies to whichever home
		// page is current then.
		HomeContentView homeView =  BrowserEngine.getInstance().getTabManager().getTabContainer();
		if (homeView.hasHomePage()) {
			final HomePageBase homePage = homeView.getHomePage();
			// Only a home page that reports zero preferred height and is in edit mode is cleared;
			// in every other case dismissing leaves it untouched.
			if (homePage.getPreferredHeight() == 0) {
				if(((HomePageView) homePage).isInEditMode()){
					((HomePageView) homePage).clearAll();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// Menu is consumed here, so it closes the dialog instead of reaching the default key
		// handling.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			dismiss();
			return true;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Window window = getWindow();
        // Width fills the screen and height is recomputed on each start, so an orientation change
        // between showings picks up the right strip height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getContentHeight());
	}

	@Override
	public void onRelease() {
		super.onRelease();

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Reapplies the orientation-dependent height to the window attributes after the base
		// release handling.
		params.height = getContentHeight();
		window.setAttributes(params);
	}
}
