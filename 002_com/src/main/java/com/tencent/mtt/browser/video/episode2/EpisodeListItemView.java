/*
 * One row of the episode list: a clickable inner button that holds the inherited play icon and a
 * single-line title. setEpisodeInfo fills the title, stores the episode as the button's tag and
 * decides whether the episode is playing. setPlayIconShown then syncs the icon, the button's
 * playing flag and the title colour.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeListItemView
        extends EpisodeItemView {
    public static final int listItemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_list_item_height);
    /**
     * Wraps playIcon and titleLabel and takes the clicks, with this view as listener; the label
     * and the icon are set non-clickable so they don't catch them.
     */
    private EpisodeBaseView playingButton = new EpisodeBaseView(getContext());
    private ThemeTextView titleLabel = new ThemeTextView(getContext());

    public EpisodeListItemView(int position, Context context) {
        super(position, context);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -1);
        titleParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_list_item_margin_right);
        titleParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_list_item_margin_left);
        this.titleLabel.setSingleLine();
        // Gravity 16 centres the text vertically.
        this.titleLabel.setGravity(16);
        this.titleLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        this.titleLabel.setClickable(false);
        this.playIcon.setClickable(false);
        this.titleLabel.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
        this.playingButton.addView(this.playIcon, new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_list_item_playing_btn_width), -1));
        this.playingButton.addView(this.titleLabel, titleParams);
        // Transparent normally, with a pressed background while touched.
        this.playingButton.setBackgroundIds(ViewBackgroundHelper.NONE, "transparent", ViewBackgroundHelper.NONE, "video_local_item_pressed_bg");
        this.playingButton.setOnClickListener(this);
        this.playingButton.setClickable(true);
        addView(this.playingButton, new RelativeLayout.LayoutParams(-1, listItemHeight));
        setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
    }

    @Override
    public void setEpisodeInfo(H5VideoEpisodeInfo info) {
        super.setEpisodeInfo(info);
        if (this.episodeInfo != null) {
            String str = this.episodeInfo.mTitle;
            // An episode without a title shows its sub id instead, for example "12".
            if (TextUtils.isEmpty(str)) {
                str = "" + this.episodeInfo.mSubId;
            }
            this.titleLabel.setEllipsize(TextUtils.TruncateAt.END);
            this.titleLabel.setText(str);
        }
        // The tag holds the episode so the click handler can read it.
        this.playingButton.setTag(info);
        // Position 0 relies on the episode's own current flag; any other position is compared with
        // mSubId.
        if (this.position == 0) {
            setPlayIconShown(info.mIsCurrentEpisode);
        } else {
            setPlayIconShown(this.position == info.mSubId);
        }
        // Forces a relayout and redraw so a reused row shows its new text.
        forceLayout();
        invalidate();
    }

    @Override
    public void setPlayIconShown(boolean show) {
        super.setPlayIconShown(show);
        this.playingButton.playing = show;
        // -1 is opaque white, used for rows that are not playing.
        this.titleLabel.setTextColor(show
                ? ResourceHelper.getColor(com.tencent.mtt.R.color.video_episode_list_item_text_playing)
                : -1);
    }
}
