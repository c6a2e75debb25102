/*
 * Wraps one confirmation dialog with a title, a message and two buttons, where the caller's
 * listener handles the clicks. show builds a new dialog only when there is a current activity and
 * no earlier dialog from this wrapper is still showing. dismiss closes the last one built.
 */
package com.tencent.mtt.browser.update.dialog;

import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class UpgradeDialog {

    CommonDialog dialog = null;

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 显示自动安装或取消的提示
     */
    public void show(View.OnClickListener listener, String title, String content) {
        if (FunctionWindowManager.getInstance().getCurrentActivity() != null && (dialog == null || dialog.isShowing() == false)) {
            DialogBuilder builder = new DialogBuilder();
            builder.setMessage(content);
            builder.setTitle(title);
            builder.setButton1(R.string.bd);
            builder.setButton2(R.string.be);
            builder.setOnClickListener(listener);

            dialog = builder.build();
            // Cannot be cancelled, so only the listener or dismiss closes it.
            dialog.setCancelable(false);
            BrowserEngine.getInstance().getPageController().showDialog(dialog);
        }
    }
}
