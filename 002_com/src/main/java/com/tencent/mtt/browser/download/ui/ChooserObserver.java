package com.tencent.mtt.browser.download.ui;

/**
 * Watches a download chooser dialog; the dialog only holds and clears it.
 */
public interface ChooserObserver
{
}
