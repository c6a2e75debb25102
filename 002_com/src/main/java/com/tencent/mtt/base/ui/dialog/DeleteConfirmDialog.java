/*
 * Shows a two-button confirmation on the current activity and does nothing if there is none. The
 * first button dismisses the dialog, finishes function window 106 and starts it again, either
 * inside the current activity or as a new function window. The second button only dismisses.
 */
package com.tencent.mtt.base.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class DeleteConfirmDialog {
	public static void showDeleteConfirm() {
		Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
		if (context != null) {
			DialogBuilder builder = new DialogBuilder();
			builder.setTitle((String)null);
			builder.setMessage(R.string.s7);
			builder.setButton1(R.string.bd,
					CommonDialog.ButtonType.GREEN);
			builder.setButton2(R.string.be, CommonDialog.ButtonType.DEFAULT);
			CommonDialog dialog = builder.build(context);
			dialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100:
						dialog.dismiss();
						FunctionWindowManager.getInstance().finishById (106);

						// This compares activity references, so 106 is started in place only when
						// the current activity is the exact instance registered under 104.
						if (FunctionWindowManager.getInstance().getCurrentActivity() == FunctionWindowManager.getInstance().getActivityById(104))
						{
							FunctionWindowManager.getInstance().startFunctionInCurrent(106, null);
						}
						else
						{
							FunctionWindowManager.getInstance().startFunctionWindow(106);
						}
					
						break;
					case 101:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}
}
