/*
 * Shows the two update prompts: an update dialog with a title, and a patch dialog whose message
 * includes a formatted package size. Each one builds a two-button CommonDialog through
 * DialogBuilder and passes every button click to the caller's listener. Neither is shown while
 * BrowserEngine reports dialogs as suppressed.
 */
package com.tencent.mtt.browser.update.dialog;

import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class UpdateDialogHelper {
	CommonDialog patchDialog = null;


	public UpdateDialogHelper() {

	}

	public void release() {

	}

	CommonDialog updateDialog = null;
	public void dismissPatchDialog() {
		if (patchDialog != null) {
			patchDialog.dismiss();
		}
	}
	public void showUpdateDialog(View.OnClickListener listener) {
		if (!BrowserEngine.getInstance().isDialogSuppressed()) {
			DialogBuilder b = new DialogBuilder();
			b.setMessage(ResourceHelper.getStringById(R.string.a8y));
			b.setTitle(ResourceHelper.getStringById(R.string.a7w));
			b.setButton1(R.string.bd);
			b.setButton2(R.string.be);
			b.setOnClickListener(listener);

			updateDialog = b.build();
			// Not cancelable, so the back key and outside touches do not close it, and the
			// listener has to dismiss it.
			updateDialog.setCancelable(false);
			updateDialog.show();
		}
	}

	public void showPatchDialog(View.OnClickListener listener, String fullSize) {
		if (!BrowserEngine.getInstance().isDialogSuppressed()) {
			DialogBuilder b = new DialogBuilder();
			// The size goes through UpdateTextParser.formatSize first, so "12.5MB" is inserted as
			// the size string for 12.5 × 1024 × 1024 bytes.
			b.setMessage(String.format(ResourceHelper.getStringById(R.string.a8t),
					UpdateTextParser.formatSize(fullSize)));
			b.setButton1(R.string.bd);
			b.setButton2(R.string.be);
			b.setOnClickListener(listener);

			// Kept in patchDialog so that dismissPatchDialog can close it later.
			patchDialog = b.build();
			patchDialog.setCancelable(false);
			patchDialog.show();
		}
	}
}
