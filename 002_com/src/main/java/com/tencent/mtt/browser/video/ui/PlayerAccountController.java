/*
 * Connects the player to the browser's account manager: getUserIcon returns the user's head bitmap
 * at the requested size, and showAccountDlg shows a two-button dialog whose first button opens
 * function window 106.
 */
package com.tencent.mtt.browser.video.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;

public class PlayerAccountController implements IPlayerAccountController {

	@Override
	public Bitmap getUserIcon(int width, int height) {
		// Returns null when no user is logged in, without asking for a bitmap.
		return BrowserEngine.getInstance().getAccountManager()
				.isUserLoggedIn() ? BrowserEngine.getInstance().getAccountManager()
				.getUserHeadBitmap(false, width, height) : null;
	}

	@Override
	public void showAccountDlg() {
		DialogBuilder builder = new DialogBuilder();
		builder.setButton1(ResourceHelper.getStringById(R.string.video_danmu_login), CommonDialog.ButtonType.GREEN);
		builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
		final CommonDialog dialog = builder.build();
		dialog.addCenteredText(ResourceHelper.getStringById(R.string.video_danmu_login_content), true);
		dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case 100:
                	// The bundle carries one int, keyed by the string resource ao1 and valued by
                	// the integer resource c, to window 106; the dialog is dismissed after the
                	// window opens.
                	Bundle bundle = new Bundle();
                	bundle.putInt(ResourceHelper.getStringById(R.string.ao1), ResourceHelper.getInteger(R.integer.c));
                    FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
                    dialog.dismiss();
                    break;
                // 101 only dismisses; other ids are ignored.
                case 101:
                	dialog.dismiss();
                    break;
                }
            }
        });
		dialog.show();
	}
}
