package com.tencent.mtt.browser.video.episode2;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * An episode's button in the player's episode lists. playing marks the episode now playing, whose
 * clicks EpisodeItemView ignores.
 */
public class EpisodeBaseView extends QBRelativeLayout {
    public boolean playing = false;

    public EpisodeBaseView(Context context) {
        super(context);
    }

    /** Normal and pressed backgrounds, each a skin key and a colour key (NONE for unused). */
    public void setBackgroundIds(String normalKey, String normalColor, String pressedKey, String pressedColor) {
        resourceManager2.setBackgroundKeys(normalKey, normalColor, pressedKey, pressedColor,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
    }
}
