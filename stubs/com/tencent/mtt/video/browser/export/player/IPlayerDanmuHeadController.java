// Stand-in for the outside video engine's export API: user head icons for barrage lines.
package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface IPlayerDanmuHeadController {
    void destroy();

    Bitmap getHeadIcon(String head);

    void requestHeadIcon(ArrayList<String> userHeads);
}
