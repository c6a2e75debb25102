/*
 * Callbacks a BaseDialog sends its manager after showing and on dismissal.
 */
package com.tencent.mtt.base.ui.dialog.manager;

public interface DialogListener {

    public void onDialogClosed(BaseDialog dialog);

    public void onDialogShow(BaseDialog dialog);
}
