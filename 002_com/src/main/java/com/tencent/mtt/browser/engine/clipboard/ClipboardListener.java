package com.tencent.mtt.browser.engine.clipboard;

/**
 * Hears clips removed from the clipboard history.
 */
public interface ClipboardListener {
    void onClipItemRemoved(ClipboardItem item);
}
