package com.tencent.mtt.browser.video;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.QbActivityBase;

/**
 * The activity that holds the video player when it runs in feature-limited mode (started for
 * another app): the host brings it to the front, and the player attaches its view to it.
 */
public class VideoActivity extends QbActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
    }
}
