package com.tencent.mtt.external.reader;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The content area of a reader (the music player's panel, a document's pages) inside the reader
 * window.
 */
public class ReaderView extends FrameLayout {
    public ReaderView(Context context) {
        super(context);
    }
}
