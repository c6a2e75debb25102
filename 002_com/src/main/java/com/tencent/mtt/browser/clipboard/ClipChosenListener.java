package com.tencent.mtt.browser.clipboard;

/**
 * A host that hands its edit field's clip listener to the long-text editor.
 */
public interface ClipChosenListener {
    ClipboardDialog.ClipChosenListener getClipListener();
}
