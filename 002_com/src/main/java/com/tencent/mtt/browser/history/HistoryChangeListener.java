/*
 * Callback with no arguments for history changes.
 */
package com.tencent.mtt.browser.history;

public interface HistoryChangeListener {
    void onHistoryChanged();
}
