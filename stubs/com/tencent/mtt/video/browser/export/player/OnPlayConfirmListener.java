// Stand-in for the outside video engine's export API: told the user's answer to a play confirmation.
package com.tencent.mtt.video.browser.export.player;

public interface OnPlayConfirmListener {
    void onContinuePlay(int index);

    void onContinuePlayCanceled();

    void onDownloadSoConfirmed();

    void onDownloadSoCanceled();

    void onPlayConfirmed(int index);

    void onPlayCanceled();

    void onPrepareConfirmed(int index);

    void onPrepareCanceled();
}
