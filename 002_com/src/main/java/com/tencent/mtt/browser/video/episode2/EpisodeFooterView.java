package com.tencent.mtt.browser.video.episode2;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

/**
 * Base for list footers. Every subclass must implement updateHeader().
 */
public abstract class EpisodeFooterView extends SkinLinearLayout {

    public EpisodeFooterView(Context context) {
        super(context);
    }

    public abstract void updateHeader();
}
