// Stand-in for the outside video engine's export API: told the user's answer to the MIUI hint.
package com.tencent.mtt.video.browser.export.player.ui;

public interface IMiUISettingListener {
    void onPositive();

    void onNegative();
}
