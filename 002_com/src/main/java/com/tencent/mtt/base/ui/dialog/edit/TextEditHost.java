package com.tencent.mtt.base.ui.dialog.edit;

/**
 * The field a text-edit dialog edits on someone's behalf: where its text comes from and goes back
 * to, and how it may be typed.
 */
public interface TextEditHost {
    String getText();

    void setText(CharSequence text);

    boolean isMultiLine();

    boolean isPassword();

    /** Whether the soft keyboard comes up with the dialog. */
    boolean showKeyboard();

    /** Names the owner of the text, for the clipboard history. */
    String getOwnerKey();

    /** -1 for no limit. */
    int getMaxLength();

    /** An InputType value, or -1 for the default. */
    int getInputType();
}
