package com.tencent.mtt.browser.clipboard;

import com.tencent.mtt.base.ui.dialog.LongTextDialog;

/**
 * A web page's text input while it is edited: the clipboard and the long-text editor read it
 * and put text into it.
 */
public interface InputMethodTarget {
    String getInputText();

    boolean isPasswordType();

    boolean isPhoneType();

    String getDraftTag();

    void replaceText(CharSequence text);

    void pasteText(String text);

    void onShowClipboardDialog(ClipboardDialog dialog);

    void onShowLongTextDialog(LongTextDialog dialog);
}
