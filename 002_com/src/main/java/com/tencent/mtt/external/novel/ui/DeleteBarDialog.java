/*
 * Shows a title-less dialog along the bottom of the screen: a full-width bar with one delete text
 * button aligned to the right. The constructor builds the views first and then attaches the
 * caller's click and dismiss listeners. The bar height depends on the current orientation and is
 * applied again in onStart and onRelease. onCreate pins the window to the bottom-left and lets
 * touches outside the bar pass through. setDeleteEnabled switches the button's clickability and
 * colors, and the menu key closes the dialog.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class DeleteBarDialog extends BaseDialog
{

	private ThemeTextView deleteButton;
	private QBFrameLayout bottomBar;

	public DeleteBarDialog(Context context, View.OnClickListener deleteClickListener, DialogInterface.OnDismissListener dismismace) {
		super(context, R.style.o);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTransparent(true);
		buildContent();
		setOnDismissListener(dismismace);
		deleteButton.setOnClickListener(deleteClickListener);
	}

    /**
     * A square screen (width equal to height) counts as portrait.
     */
    private boolean isLandscape()
    {
        BrowserEngine eng = BrowserEngine.getInstance();
        return ( eng.getScreenWidth() > eng.getScreenHeight() );
    }

	private void buildContent() {
		String deleteString = ResourceHelper.getStringById(R.string.aoz);
        deleteButton = new ThemeTextView(getContext());
        deleteButton.setText(deleteString);
        deleteButton.setTextColorNormalPressIds("novel_nav_bookshelf_bottom_button_delete_normal", "novel_nav_bookshelf_bottom_button_delete_click");
        deleteButton.setTextSize(ResourceHelper.getDimension(R.dimen.hl));
        deleteButton.setId(103);
        deleteButton.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = (int) ResourceHelper.getDimension(R.dimen.agd);
        deleteButton.setLayoutParams(params);

		bottomBar = new QBFrameLayout(getContext());
		// This height is fixed when the views are built; the window itself is sized separately in
		// onStart and onRelease.
		bottomBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBarHeight(), Gravity.CENTER));
		bottomBar.setBackgroundNormalIds("novel_nav_shelf_store_bottombar_bg_normal", ViewBackgroundHelper.NONE);

		bottomBar.addView(deleteButton);
		setContentView(bottomBar);
	}

	/**
	 * Reads one of two dimension resources on each call, so the result follows the orientation at
	 * the time of the call.
	 */
	private int getBarHeight() {
		return isLandscape() ? (int) ResourceHelper.getDimension(R.dimen.a9) : (int) ResourceHelper.getDimension(R.dimen.ez);
    }

	public void setDeleteEnabled(boolean enabled)
	{
		// The last argument below is 255 when enabled; when disabled it is 100 in night mode and
		// this value otherwise.
		int alpha = 255;
		if(deleteButton != null)
		{
			// A non-clickable button never delivers clicks to the listener passed in the
			// constructor.
			deleteButton.setClickable(enabled);
			if(enabled)
				deleteButton.setTextColorNormalPressDisableIds("novel_nav_bookshelf_bottom_button_delete_normal", "novel_nav_bookshelf_bottom_button_delete_click", "novel_nav_bookshelf_bottom_button_delete_normal", 255);
			else
				deleteButton.setTextColorNormalPressDisableIds("novel_nav_bookshelf_bottom_button_delete_cannotpress", "novel_nav_bookshelf_bottom_button_delete_click", "novel_nav_bookshelf_bottom_button_delete_cannotpress", (BrowserEngine.getInstance().getLoader().isNightMode() ? 100 : alpha));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		// Without this flag, touches outside the bar would be consumed by the dialog instead of
		// reaching the windows behind it.
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// A zero offset keeps the bar flush against the bottom edge.
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.am);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the dialog and is consumed; every other key goes to the default
		// handling.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The content view's layout params do not size the dialog window, so the window is set to
		// full width and the bar height here.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, getBarHeight());
	}


	@Override
	public void onRelease() {
		super.onRelease();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Recomputes the height in case the orientation changed while the dialog was released.
		lp.height = getBarHeight();
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void clearResumePending() {
		super.clearResumePending();
        // Reapplies the bar's theme resources after the base class handles the skin change.
        bottomBar.switchSkin();
	}
}
