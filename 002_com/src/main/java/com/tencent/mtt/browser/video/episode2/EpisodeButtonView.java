/*
 * Builds one fixed-size episode button for the grid, holding a hidden play icon on the left, a
 * centred bold title, and a hidden mark label to the right of the title. The constructor sizes the
 * button from dimension resources and leaves off the right margin on every third button, so three
 * buttons fill a row. Callers then drive the button through setTitle, setMarkVisible and
 * setPlaying. setPlaying also stores the state in the inherited playing field, which
 * EpisodeItemView.onClick reads to ignore taps on the episode already playing.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class EpisodeButtonView extends EpisodeBaseView {

    /**
     * Kept because createMarkView builds its view from this field rather than from a parameter.
     */
    private Context context = null;

    private int itemWidth = 0;
    private int itemHeight = 0;
    private int itemMargin = 0;
    private ThemeTextView markView = null;
    private ThemeTextView titleView;
    private QBImageTextView playIcon;

    public EpisodeButtonView(Context ctx, int index) {
        super(ctx);
        // Must be assigned before createMarkView runs at the end of the constructor, which reads
        // this field.
        this.context = ctx;

        // All three values are pixel sizes from dimension resources. Width and height fix the
        // button's size, and the margin spaces the buttons within a row.
        itemWidth = ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.video_episode_gridview_item_width);
        itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_item_height);
        itemMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_button_margin);

        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        // every third button ends a row and gets no right margin
        if (((index + 1) % 3) != 0) {
            // For example, indexes 0, 1, 3 and 4 get the margin, while 2 and 5 end their rows
            // without it.
            buttonLp.rightMargin = itemMargin;
        }
        setLayoutParams(buttonLp);

        // The pressed state is added first because StateListDrawable uses the first state set that
        // matches. The empty set matches every state, so if it were added first the pressed image
        // would never show.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed }, ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_episode_gridview_item_press));
        drawable.addState(new int[] {}, ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_episode_gridview_item_bg));
        setBackgroundDrawable(drawable);

        playIcon = new QBImageTextView(ctx);
        // Not clickable, so the child does not consume taps and they reach the button itself.
        playIcon.setClickable(false);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ctx.getResources().getDimensionPixelSize(R.dimen.a6k));
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin);
        playIcon.imageView.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_episode_gridview_button_play));
        // INVISIBLE rather than GONE, so the icon keeps its place in the layout while hidden.
        playIcon.setVisibility(View.INVISIBLE);
        addView(playIcon, iconLp);

        titleView = new ThemeTextView(ctx);
        // the mark view is laid out to the right of this id
        titleView.setId(100);
        titleView.setClickable(false);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColorId("white");
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.hl));
        addView(titleView, titleLp);

        addView(createMarkView());
    }

    /**
     * Assigns markView as well as returning it, so setMarkVisible has no effect until the
     * constructor has called this.
     */
    private ThemeTextView createMarkView() {
        markView = new ThemeTextView(context);
        markView.setText(ResourceHelper.getStringById(R.string.video_source_mark_local));
        markView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hg));
        markView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        markView.setTextColorId("video_episode_group_label");
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 100);
        markView.setLayoutParams(layoutParams);
        markView.setVisibility(View.INVISIBLE);
        markView.setClickable(false);
        return markView;
    }

    /**
     * titleView is always set by the constructor, so the null check only matters during
     * construction.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMarkVisible(boolean show) {
        if (markView != null) {
            markView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * When playing, the icon is shown and the title switches to a fixed colour value. When not
     * playing, the icon is hidden and the themed "white" colour id is restored.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;

        if (playing) {
            playIcon.setVisibility(View.VISIBLE);
            titleView.setTextColor(-14381322);
        } else {
            playIcon.setVisibility(View.INVISIBLE);
            titleView.setTextColorId("white");
        }
    }
}
