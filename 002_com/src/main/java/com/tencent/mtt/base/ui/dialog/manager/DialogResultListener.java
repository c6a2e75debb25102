/*
 * Gets a dialog's id before it shows, then the id plus its result on stop.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.os.Bundle;

public interface DialogResultListener {

    public void onDialogResult(int dialogId);

    public void onDialogResult(int dialogId, Bundle result);
}
