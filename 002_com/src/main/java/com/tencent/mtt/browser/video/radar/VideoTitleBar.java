/*
 * The title bar over the radar's group list: one centred ThemeTextView filling the bar. Skin
 * changes are passed on to that text so its colour key is re-applied.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/** The bar over the radar's group list: it names the place the videos are found around. */
public class VideoTitleBar extends QBFrameLayout {
    final ThemeTextView placeView;

    public VideoTitleBar(Context context, String placeText) {
        super(context);
        placeView = new ThemeTextView(context);
        placeView.setGravity(Gravity.CENTER);
        // Colour comes from this skin key, so it follows skin switches.
        placeView.setTextColorId("theme_history_title_text_normal");
        placeView.setText(placeText);
        // -1 by -1 fills the whole bar.
        addView(placeView, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // The child text view is refreshed here too, so it re-reads its colour for the new skin.
        placeView.switchSkin();
    }
}
