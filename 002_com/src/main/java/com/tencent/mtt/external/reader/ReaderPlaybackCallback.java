package com.tencent.mtt.external.reader;

/**
 * The reader window's calls into the media it plays: the content area's new size and the
 * toolbar's control actions.
 */
public interface ReaderPlaybackCallback {
    void onSizeChanged(int width, int height);

    void onControlAction(int type);
}
