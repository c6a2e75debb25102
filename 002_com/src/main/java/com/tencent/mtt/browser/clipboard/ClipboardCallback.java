package com.tencent.mtt.browser.clipboard;

import android.view.View;

import com.tencent.mtt.base.ui.dialog.LongTextDialog;

/**
 * Hears the input helper bar: its clipboard or long-text dialog dismissed, the clip chosen in the
 * clipboard dialog, and each button click before the bar handles it (true keeps the bar from
 * handling it). It is also the host of the long-text dialog the bar opens (the edited text is
 * handed back to it).
 */
public interface ClipboardCallback extends LongTextDialog.LongTextHost, ClipboardDialog.ClipChosenListener {
    default void onDismissed(ClipboardDialog dialog) {
    }

    default void onDismissed(LongTextDialog dialog) {
    }

    default boolean onInterceptClick(View v) {
        return false;
    }
}
