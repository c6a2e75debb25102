package com.tencent.mtt.base.ui.base;

/**
 * Hears the text of a {@link SearchInputView} change, with its new text.
 */
public interface InputTextListener {
    void onTextChanged(SearchInputView view, String text);
}
