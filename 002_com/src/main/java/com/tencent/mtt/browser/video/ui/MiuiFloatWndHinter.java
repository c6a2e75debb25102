/*
 * Shows a modal two-button dialog and reports the choice to the IMiUISettingListener given at
 * construction.
 */
package com.tencent.mtt.browser.video.ui;

import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IMiUISettingListener;

public class MiuiFloatWndHinter implements IMiUIFloatWndHinter {

	/**
	 * May be null; clicks then only dismiss the dialog.
	 */
	IMiUISettingListener settingListener;
	
	public MiuiFloatWndHinter(IMiUISettingListener listener) {
		settingListener = listener;
	}

	@Override
	public void show() {
		DialogBuilder builder = new DialogBuilder();
		builder.setButton1(ResourceHelper.getStringById(R.string.video_miui_lite_setting), CommonDialog.ButtonType.GREEN);
		builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
		final CommonDialog dialog = builder.build();
		// Not cancelable and, below, not dismissed by back; the click handler dismisses it after
		// either button.
		dialog.setCancelable(false);
		dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Id 100 calls onPositive and 101 onNegative, each only when a listener was given,
                // and both dismiss; other ids are ignored.
                switch (view.getId()) {
                case 100:
                	if (settingListener != null) {
                		settingListener.onPositive();
                	}
                    dialog.dismiss();
                    break;
                case 101:
                	if (settingListener != null) {
                		settingListener.onNegative();
                	}
                	dialog.dismiss();
                    break;
                }
            }
        });
		dialog.addCenteredText(ResourceHelper.getStringById(R.string.video_miui_lite_setting_content), true);
		dialog.setDismissOnBack(false);
		dialog.show();
	}

}
