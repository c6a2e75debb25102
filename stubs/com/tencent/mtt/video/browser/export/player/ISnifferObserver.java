// Stand-in for the outside video engine's export API: told the video URLs found in a page.
package com.tencent.mtt.video.browser.export.player;

import java.util.List;

public interface ISnifferObserver {
    void onSniffCompleted(List<String> urls, int streamType, int httpCode, String webUrl, String userAgent);
}
