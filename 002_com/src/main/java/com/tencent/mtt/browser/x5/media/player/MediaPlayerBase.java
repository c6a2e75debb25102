package com.tencent.mtt.browser.x5.media.player;

/** The page an image viewer was opened from, as the viewer sees it: the title of an image's page, and read mode. */
public interface MediaPlayerBase {
    String getPageTitle(String url);

    boolean isInReadMode();

    void exitReadMode();
}
