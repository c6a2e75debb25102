// Stand-in for the outside video engine's export API: the browser's sign-in prompt for the player.
package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

public interface IPlayerAccountController {
    Bitmap getUserIcon(int width, int height);

    void showAccountDlg();
}
