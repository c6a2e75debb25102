/*
 * Builds a fixed three-by-three episode grid once in initViews, then bindEpisodes fills it with up
 * to nine episodes, marks the playing one, hides the unused rows and buttons, and sizes the
 * container with the static calcGridHeight. Each button carries its episode as its tag, and every
 * button reports clicks to this view. The dimension constants are read once, when the class loads,
 * and are shared by the layout, the binding and the height calculation.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import java.util.ArrayList;

/**
 * Shows up to nine episode buttons in three rows of three, under a label that reads "first-last"
 * sub ids. Row and button layout here must stay in step with the height computed by calcGridHeight.
 */
public class EpisodeGridView
        extends EpisodeItemView {
    /**
     * Vertical gap below each row; the last row in use gets only half of it.
     */
    public static final int groupGap = ResourceHelper.getDimensionPixelSize(R.dimen.a6t);
    public static final int buttonMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_button_margin);
    public static final int groupLabelHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_group_label_height);
    public static final int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_item_height);
    public static final int labelBottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6i);
    /**
     * The label's top margin is half its bottom margin, and both come from the same dimension.
     */
    public static final int labelTopMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.a6i) / 2);
    private Context context;
    private SkinLinearLayout groupContainer = null;
    private ThemeTextView groupLabel = null;
    /**
     * Buttons are kept in index order 0 to 8, and bindEpisodes pairs episode i with button i.
     */
    private ArrayList<EpisodeButtonView> episodeButtons = new ArrayList();
    /**
     * The three row layouts, from top to bottom.
     */
    private ArrayList<SkinLinearLayout> rowContainers = new ArrayList();

    /**
     * position decides how bindEpisodes finds the playing episode: a positive value is matched
     * against mSubId, and zero uses mIsCurrentEpisode.
     */
    public EpisodeGridView(Context context, int position) {
        super(position, context);
        this.context = context;
        this.groupContainer = new SkinLinearLayout(context);
        this.groupLabel = new ThemeTextView(context);
        initViews();
        // Fills the parent in both directions; the grid container's own height is set later by
        // bindEpisodes.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    }

    private void initViews() {
        // Orientation 1 stacks the label and the rows vertically.
        this.groupContainer.setOrientation(1);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, groupLabelHeight, 1.0F);
        labelParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin), labelTopMargin, 0, labelBottomMargin);
        this.groupLabel.setTextColorKey("video_episode_group_label");
        this.groupLabel.setTextSize(this.context.getResources().getDimensionPixelSize(R.dimen.hg));
        this.groupContainer.addView(this.groupLabel, labelParams);
        // three rows of three episode buttons each
        for (int i = 0; i < 3; i++) {
            SkinLinearLayout row = new SkinLinearLayout(this.context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, itemHeight, 1.0F);
            row.setOrientation(0);
            // The first two rows get a full groupGap below and the last row half of it. calcGridHeight
            // adds the same gaps, so change both together.
            if (i == 0) {
                rowParams.bottomMargin = groupGap;
            } else if (i == 1) {
                rowParams.bottomMargin = groupGap;
            } else {
                rowParams.bottomMargin = (groupGap / 2);
            }
            this.rowContainers.add(row);
            this.groupContainer.addView(row, rowParams);
        }
        // Button i goes to row i / 3 and column i % 3. The outer columns get a full category
        // margin on their outer side and the middle column gets half on each side, so button 4,
        // for example, sits in the middle of row 1.
        for (int i = 0; i < 9; i++) {
            EpisodeButtonView button = new EpisodeButtonView(this.context, i);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2, 1.0F);
            if (i % 3 == 0) {
                buttonParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin);
            } else if (i % 3 == 1) {
                buttonParams.leftMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin) / 2);
                buttonParams.rightMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin) / 2);
            } else if (i % 3 == 2) {
                buttonParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin);
            }
            this.rowContainers.get(i / 3).addView(button, buttonParams);
            this.episodeButtons.add(button);
            // All nine buttons share this view as their listener; the episode is read back from
            // the tag that bindEpisodes sets.
            button.setOnClickListener(this);
        }
        addView(this.groupContainer, new RelativeLayout.LayoutParams(-1, -1));
    }

    // height of the grid needed to show the given number of episodes
    public static int calcGridHeight(int count) {
        int i = 0;
        if (count <= 0) {
            return i;
        }
        // Rows needed: one for up to 3 episodes, two for up to 6, otherwise three, so a count
        // above 9 still gives three rows.
        if (count <= 6) {
            i = 2;
        } else {
            i = 3;
        }
        if (count <= 3) {
            i = 1;
        }
        // For count 5 there are two rows: 2 * itemHeight, plus the label height and both label
        // margins, plus one full groupGap between the rows and half a groupGap under the last row.
        return i * itemHeight + groupLabelHeight + labelTopMargin + labelBottomMargin + groupGap * (i - 1) + groupGap / 2;
    }

    /**
     * The list must not be empty, because the label reads its first element. Episodes 10 to 15,
     * for example, give the label "10-15".
     */
    public void bindEpisodes(ArrayList<H5VideoEpisodeInfo> episodes) {
        for (int i = 0; i < episodes.size() && i < 9; i++) {
            H5VideoEpisodeInfo episode = episodes.get(i);
            EpisodeButtonView button = this.episodeButtons.get(i);
            button.setTag(episode);
            if (this.position > 0) {
                if (this.position == episode.mSubId) {
                    button.setPlaying(true);
                } else {
                    button.setPlaying(false);
                }
            } else if (this.position == 0) {
                if (episode.mIsCurrentEpisode) {
                    button.setPlaying(true);
                } else {
                    button.setPlaying(false);
                }
            }
            button.setTitle("" + episode.mSubId);
            // The completion mark is shown only when isTaskCompleted holds for this episode.
            button.setMarkVisible(isTaskCompleted(episode));
        }
        this.groupLabel.setText(episodes.get(0).mSubId + "-" + episodes.get(episodes.size() - 1).mSubId);
        // The number of rows in use rounds up: 7 episodes give 3 rows and 6 give 2.
        int i = episodes.size() / 3;
        if (episodes.size() % 3 > 0) {
            i += 1;
        }
        for (int j = 0; j < this.rowContainers.size(); j++) {
            // Every row is made visible again first, so a grid reused for a shorter list is reset
            // before its unused parts are hidden.
            this.rowContainers.get(j).setVisibility(View.VISIBLE);
            // The last row in use gets half a groupGap below, the others a full one, as calcGridHeight counts.
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) this.rowContainers.get(j).getLayoutParams();
            rowParams.bottomMargin = (j == Math.min(i, 3) - 1) ? (groupGap / 2) : groupGap;
            this.rowContainers.get(j).setLayoutParams(rowParams);
        }
        for (int j = 0; j < this.episodeButtons.size(); j++) {
            this.episodeButtons.get(j).setVisibility(View.VISIBLE);
        }
        // Unused rows are GONE, so they take no height.
        for (int j = i; j < 3; j++) {
            this.rowContainers.get(j).setVisibility(View.GONE);
        }
        // Unused buttons are INVISIBLE and keep their space, so the buttons shown stay in their
        // columns. With 5 episodes, button 5 leaves row 1's third column empty, and row 2 is
        // already gone.
        for (i = episodes.size(); i < 9; i++) {
            this.episodeButtons.get(i).setVisibility(View.INVISIBLE);
        }
        // The cast holds because groupContainer was added with RelativeLayout params in initViews.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.groupContainer.getLayoutParams();
        // The height matches the visible rows, because calcGridHeight counts the same rows and
        // gaps.
        layoutParams.height = calcGridHeight(episodes.size());
        this.groupContainer.setLayoutParams(layoutParams);
    }

    public boolean isTaskCompleted(H5VideoEpisodeInfo episode) {
        // True only when the episode has a nonzero task id and its task status equals 3.
        return episode.mTaskId != 0 && episode.mTaskStatus == 3;
    }
}
