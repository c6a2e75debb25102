package com.tencent.mtt.browser.edit.clipboard;

/**
 * Hears the text chosen on the clipboard panel.
 */
public interface ClipboardListener {
    void onTextSelected(String text);
}
