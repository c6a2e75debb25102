// Stand-in for the outside video engine's export API: the hint to allow floating windows on MIUI.
package com.tencent.mtt.video.browser.export.player.ui;

public interface IMiUIFloatWndHinter {
    void show();
}
