package com.tencent.mtt.external.collect.inhost;

import com.tencent.mtt.browser.x5.x5webview.SelectionView;

/**
 * The favourites page that the collect plug-in shows in a window (ICollectEntry
 * .strCollectContainer); it keeps its own text selection, which the window uses in place of the
 * web page's.
 */
public interface ICollectView {
    SelectionView getSelection();
}
