// Stand-in for the outside video engine's export API: the browser's play-confirmation dialogs.
package com.tencent.mtt.video.browser.export.player;

public interface IPlayConfirmController {
    void dismiss();

    boolean isAlertDialogShowing();

    boolean isShowing(int type);

    void showConfirmDlg(int type, String version);
}
