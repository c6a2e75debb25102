package com.tencent.mtt.browser.inputmethod;

/**
 * The field that takes the words of the voice input: its business id (2101 is the address bar),
 * the word on its confirm button, and where the recognised text goes.
 */
public interface InputMethodTarget {
    int getBid();

    String getConfirmWord();

    boolean onClickConfirm();

    void onGetClipText(String text);
}
