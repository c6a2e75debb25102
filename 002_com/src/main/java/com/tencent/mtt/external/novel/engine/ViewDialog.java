/*
 * Shows an arbitrary view full-screen in a dialog over the current activity and forwards a cancel
 * to the CustomDialog's own cancel listener.
 */
package com.tencent.mtt.external.novel.engine;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.external.novel.ui.CustomDialog;

class ViewDialog extends BaseDialog {

    /**
     * NovelPayHandler.dismissView compares this field to decide whether to dismiss.
     */
    View contentView;

    /**
     * Passes the CustomDialog itself to its listener, so the listener can detach that view. Views
     * that are not CustomDialog ignore the cancel.
     */
    static class CancelForwarder implements DialogInterface.OnCancelListener {
        View view;

        public CancelForwarder(View view) {
            this.view = null;
            this.view = view;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (this.view instanceof CustomDialog) {
                DialogInterface.OnCancelListener listener = ((CustomDialog) this.view).cancelListener;
                if (listener != null) {
                    listener.onCancel((CustomDialog) this.view);
                }
            }
        }
    }

    public ViewDialog(View view, boolean cancelable) {
        super(FunctionWindowManager.getInstance().getCurrentActivity(), R.style.o);
        this.contentView = null;
        // FEATURE_NO_TITLE has to be requested before setContentView.
        this.requestWindowFeature(1);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);
        this.setOnCancelListener(new CancelForwarder(view));
        this.contentView = view;
        // -1 is MATCH_PARENT, and the window is also set to fill the screen below.
        this.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        Window window = this.getWindow();
        window.setLayout(-1, -1);
    }
}
