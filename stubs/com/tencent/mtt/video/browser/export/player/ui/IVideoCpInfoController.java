// Stand-in for the outside video engine's export API: playing or caching a video in its partner app.
package com.tencent.mtt.video.browser.export.player.ui;

import android.os.Bundle;

public interface IVideoCpInfoController {
    boolean can(int action, Bundle params);

    int getClarity(Bundle params);

    void reqCpAction(Bundle params);
}
