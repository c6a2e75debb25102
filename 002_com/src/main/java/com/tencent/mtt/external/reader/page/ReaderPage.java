package com.tencent.mtt.external.reader.page;

import com.tencent.mtt.browser.x5.x5webview.SelectionView;

/**
 * A native page that reads an article and keeps its own text selection; X5PageContainer asks it
 * for that selection instead of using its own overlay.
 */
public interface ReaderPage {
    SelectionView getSelectionView();
}
