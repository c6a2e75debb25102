// Stand-in for the outside video engine's export API: its loader. The engine's dex is not in the
// tree, so there is nothing to load and QbVideoEngine offers no player.
package com.tencent.mtt.video.export;

import android.content.Context;

public class VideoEngine {
    public static void init(Context appContext, Context hostContext, String dexOutputDir, String libDir) {
    }
}
