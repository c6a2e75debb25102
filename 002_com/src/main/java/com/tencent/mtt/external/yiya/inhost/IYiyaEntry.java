package com.tencent.mtt.external.yiya.inhost;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;

/**
 * What the host calls on the voice plug-in: initRes hands it the host's resource ids in the order
 * of the plug-in's keys, show opens a voice dialog (style 0 or 1 to search by voice, 2 to type
 * by voice into target) and getVoiceDialog returns the dialog of a style that is open, or null.
 */
public interface IYiyaEntry {
    /** The plug-in class that the host creates by name as its entry. */
    String ENTRY_CLASS = "com.tencent.mtt.external.yiya.view.VoiceDialogManager";

    void initRes(int[] resId);

    Dialog show(Context context, int style, InputMethodTarget target);

    BaseDialog getVoiceDialog(int style);
}
