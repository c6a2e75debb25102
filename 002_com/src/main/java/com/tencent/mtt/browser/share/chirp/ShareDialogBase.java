/*
 * Base for the chirp dialogs: a CommonDialog with a cancel-style right button, a width fitted to
 * the screen and a shared close path through onClosed. Subclasses read the protected size and
 * margin fields and may override onClosed.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ShareDialogBase extends CommonDialog {
	protected int dialogWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.r4);
	protected int dialogHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.r5);
	protected int verticalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ib);

	public ShareDialogBase(Context context, String title) {
		super(context, title, null, ResourceHelper.getStringById(R.string.be));

		setButtonTypes(ButtonType.GREEN, ButtonType.DEFAULT);

		applyDialogSize();
		setPaddedContent(false);
		// verticalMargin serves as the button bar height and as the margin unit that subclasses
		// use.
		setButtonBarHeight(verticalMargin);

		this.getRightButton().setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));

		// Routes the dialog's button clicks to onClick below.
		setClickListener(this);
	}

	protected void applyDialogSize() {
		// The width is reset from resources on every call, so calls from both the constructor and
		// onContentReady do not keep shrinking it.
		dialogWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.r4);
		dialogHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.r5);

		int screenHeight = BrowserEngine.getInstance().getScreenHeight();
		int dialogOffset = ResourceHelper.getDimensionPixelOffset(R.dimen.i2);
		int bottomElementHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ii);
		int statusBarHeight = BrowserEngine.getInstance().getStatusBarHeightInternal();

		// The width is the smallest of three values: the resource width, that width scaled by
		// screenHeight / 480, and the screen height minus the title offset, bottom element, status
		// bar and side padding. For example, 600 px on a 1280 px screen scales to 1600, so it
		// stays 600 unless the last bound is smaller.
		int dialogWidthByScreen = (screenHeight * dialogWidth / 480);
		int leftRightPadding = ResourceHelper.getDimensionPixelSize(R.dimen.ia) * 2;

		dialogWidth = Math.min(dialogWidth, dialogWidthByScreen);
		dialogWidth = Math.min(dialogWidth, screenHeight - dialogOffset - bottomElementHeight - statusBarHeight - leftRightPadding);

		this.setTitleHeight(dialogOffset);
		// -2 is WRAP_CONTENT for both dimensions.
		this.getWindow().setLayout(-2, -2);

		setMode(-2);
	}

    /**
     * Handles the back key press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // onClosed runs after the dialog has handled the back key.
        onClosed();
    }

    /**
     * Handler when dialog is closed
     * Can be used in subclass
     */
    protected void onClosed() {
        
    }
        
    @Override
    public void onClick(View v) {
        // A view with id 101 dismisses the dialog and then runs onClosed, the same close path as
        // the back key.
        if (v.getId() == 101) {
        	dismiss();
        	
        	onClosed();
        }
    }
    
    @Override
    protected void onContentReady() {
        super.onContentReady();
        
        // Recomputes the size once the content is ready.
        applyDialogSize();
    }
}
