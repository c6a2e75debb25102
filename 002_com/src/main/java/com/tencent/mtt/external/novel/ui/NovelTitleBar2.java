/*
 * Builds a title bar for novel pages on NovelTopBar: a back button on the left, a source button in
 * the centre, and a right area whose contents follow layoutMode. layoutMode comes from the
 * browser's orientation setting or from the isFull flag, and onConfigurationChanged updates it and
 * rebuilds the right area. In landscape that area holds a label and a multi-window button showing
 * the tab count; in portrait it holds only a label. updateSourceTitle fills the centre button from
 * the reader's chapter data, and switchSkin re-themes the views this class adds itself. All clicks
 * go to one listener and are told apart by view id.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelTitleBar2 extends NovelTopBar {

    /**
     * Label in the right area; it is recreated on each rebuild, and switchSkin refreshes it.
     */
    private ThemeTextView personTitle;

    /**
     * Only the landscape layout assigns this.
     */
    private MultiWindowButton multiWindowButton;

    private View.OnClickListener clickListener;
    private Context context;
    /**
     * A Configuration orientation value that decides what the right area holds.
     */
    private int layoutMode;

    public NovelTitleBar2(Context context, View.OnClickListener listener) {
        super(context, 3);
        clickListener = listener;
        this.context = context;
        // Starts from the saved orientation setting rather than from the current configuration.
        layoutMode = BrowserEngine.getInstance().getSettings().getScreenOrientation();
        initButtons();
    }

    /**
     * isFull true gives the portrait layout (label only) and false the landscape one;
     * clickListener stays null on this path.
     */
    public NovelTitleBar2(Context context, boolean isFull) {
        super(context, 3);
        this.context = context;
        layoutMode = isFull ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        initButtons();
    }

    /**
     * Creates the left and centre buttons with ids 100 and 117, then builds the right area; it
     * must run after layoutMode is set.
     */
    private void initButtons() {
        leftButton = this.addLeftButton(ResourceHelper.getStringById(R.string.aoj),
                "novel_nav_titlebar_back_fg_normal",
                clickListener, 100);
        String title = ResourceHelper.getStringById(R.string.ap3);
        centerButton = this.addCenterButton(title, "novel_nav_content_title_bar_source",
                2, clickListener, 117);
        centerButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        centerButton.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.ags));
        // Caps the centre text at nine times the text-size dimension, e.g. 16 px gives 144 px, and
        // ends longer text with an ellipsis.
        centerButton.textView.setMaxWidth(ResourceHelper.getDimensionPixelSize(R.dimen.hj) * 9);
        centerButton.textView.setEllipsize(TextUtils.TruncateAt.END);
        layoutRightButtons();
    }

    /**
     * Rebuilds the right area for the current layoutMode, reusing rightButton but creating fresh
     * child views on each call.
     */
    private void layoutRightButtons() {
        String title = ResourceHelper.getStringById(R.string.ap3);
        if (layoutMode == Configuration.ORIENTATION_LANDSCAPE) {
            if (rightButton == null) {
                rightButton = this.addRightButton(title, null, clickListener, 101);
            }
            rightButton.removeAllViews();
            rightButton.setOrientation(LinearLayout.HORIZONTAL);
            // The container drops its own listener so that clicks come from its child views
            // instead.
            rightButton.setOnClickListener(null);
            personTitle = new ThemeTextView(context);
            personTitle.setText(title);
            personTitle.setGravity(Gravity.CENTER);
            personTitle.setOnClickListener(clickListener);
            // Same id 101 that was passed to addRightButton, so the listener treats the label like
            // the right button.
            personTitle.setId(101);
            personTitle.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
            personTitle.setTextColorNormalPressIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.agt);
            rightButton.addView(personTitle, params);
            multiWindowButton = new MultiWindowButton(context);
            multiWindowButton.setImageNormalPressDisableIds("novel_nav_content_bottom_bar_multi_window", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_item_image_pressed", ViewBackgroundHelper.NONE, 76);
            multiWindowButton.setId(115);
            multiWindowButton.setOnClickListener(clickListener);
            // Shows the current tab count from the tab manager.
            multiWindowButton.applyCount(BrowserEngine.getInstance().getTabManager().getTabCount(), false);
            multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_multi_item_text));
            multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed));
            // The tag is the creation time in milliseconds as text.
            multiWindowButton.setTag("" + System.currentTimeMillis());
            int width = ResourceHelper.getDimensionPixelOffset(R.dimen.agr);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            rightButton.addView(multiWindowButton, param);
        } else {

            // A freshly created right button keeps its default content; only an existing one is
            // cleared and given a single-line label that fills it.
            if (rightButton == null) {
                rightButton = this.addRightButton(title, null, clickListener, 101);
            } else {
                rightButton.removeAllViews();
                personTitle = new ThemeTextView(context);
                personTitle.setText(title);
                personTitle.setSingleLine();
                personTitle.setGravity(Gravity.CENTER);
                personTitle.setOnClickListener(clickListener);
                personTitle.setId(101);
                personTitle.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
                personTitle.setTextColorNormalPressIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rightButton.addView(personTitle, params);
            }
        }
    }

    /**
     * State 0 shows and enables the centre button, and any other value disables it and hides it
     * while keeping its space. The source text is set first and stays as it is when no chapter is
     * found for chapterId.
     */
    public void updateSourceTitle(int state, String chapterId, String source) {
        if (centerButton == null) {
            return;
        }
        centerButton.setText(source);
        if (state == 0) {
            centerButton.setEnabled(true);
            centerButton.setVisibility(VISIBLE);
            ChapterContent chapter = NovelReaderManager.getInstance().getChapter(chapterId);
            if (chapter != null) {
                String title = chapter.sourceTitle;
                // Falls back to sourceName when sourceTitle is empty; e.g. an empty title with
                // name X gives the prefix string followed by X.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(chapter.sourceName) && TextUtils.isEmpty(title)) {
                    title = chapter.sourceName;
                }
                if (!TextUtils.isEmpty(title)) {
                    centerButton.setText(ResourceHelper.getStringById(R.string.ap4) + title);
                } else {
                    // When neither a title nor a name is set, a fixed string replaces the source
                    // text.
                    centerButton.setText(ResourceHelper.getStringById(R.string.ap5));
                }
            }
        } else {
            centerButton.setEnabled(false);
            centerButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * The title is shown as the back button's label.
     */
    public void setTitle(String title) {
        if (leftButton != null) {
            leftButton.setText(title);
        }
    }

    /**
     * An orientation change rebuilds the right area, switching its contents between the two
     * layouts.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutMode = newConfig.orientation;
        layoutRightButtons();
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        if (personTitle != null) {
            personTitle.switchSkin();
        }
        // These colours were set as resolved values, not resource ids, so they are read again for
        // the new skin.
        if (multiWindowButton != null) {
            multiWindowButton.switchSkin();
            multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_multi_item_text));
            multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed));
        }
    }
}
