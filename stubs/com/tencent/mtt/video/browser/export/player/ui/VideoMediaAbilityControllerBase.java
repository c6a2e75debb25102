// Stand-in for the outside video engine's export API: the base of a player ability (follow, share,
// download, episodes, live channels) that the browser provides to the engine's player.
package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

public class VideoMediaAbilityControllerBase {
    /** The ability keeps its own reference to the player's controls. */
    public VideoMediaAbilityControllerBase(Context context, IH5VideoMediaController mediaController) {
    }

    /** Starts the ability with the player's argument. */
    public void request(Object arg) {
    }

    public void cancel() {
    }

    public void destory() {
    }

    /** The player's video has started to show. */
    public void onVideoStartShowing() {
    }
}
