package com.tencent.mtt.browser.video.radar;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;

/**
 * The bar styles the video home pages share: b is the menu bar of a list page, c the bar shown
 * while rows are chosen for deletion. Each page fills them before it is shown.
 */
class WindowStyles {
    static WindowStyle b;
    static WindowStyle c;
}
