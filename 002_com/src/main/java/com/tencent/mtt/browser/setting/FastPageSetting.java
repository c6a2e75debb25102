/*
 * Builds a settings panel with a switch and a row of three buttons that pick a mode: volume (mode
 * 2), left (mode 0) and right (mode 1). The switch's handler stores the flag and animates the
 * panel between a collapsed height, which shows only the switch, and an expanded height, which
 * also reveals the button row. Each button click repaints all three buttons so that only the
 * chosen one is highlighted, then stores the mode in themeConfig and flushes the engine
 * preferences. The panelExpanded field coordinates expand and collapse animations that overlap.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;

public class FastPageSetting extends SettingsPanelBase implements View.OnClickListener {

    /**
     * Horizontal row holding the three mode buttons; isVertical creates it, and it is INVISIBLE
     * while the panel is collapsed.
     */
    SkinLinearLayout buttonRow;

    private QBImageTextView leftButton;
    private QBImageTextView rightButton;
    private QBImageTextView volumeButton;

    /**
     * Passed to each button as its text size; field initializers run before the constructor body,
     * so this is ready when the buttons are built.
     */
    private int buttonPadding = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hj);
    private int buttonMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.k_);
    /**
     * Switch row with id 4; onClick routes clicks on it to toggle().
     */
    SettingItemView toggleSwitch;

    /**
     * Theme color keys for the selected and the unselected button labels.
     */
    private String activeColorKey = "theme_common_color_b1";
    private String inactiveColorKey = "theme_bookmark_item_text_disable";

    /**
     * An expand sets it true and a collapse sets it false; a collapse's end callback checks it so
     * that a later expand is not undone.
     */
    private boolean panelExpanded;

    SkinLinearLayout expandPanel;
    /**
     * Field initializers run after the superclass constructor, so the inherited itemPadding is
     * already set; for example, itemPadding 16 and an nf size of 48 give 80 px.
     */
    private int collapsedHeight = 2 * itemPadding + ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf);
    /**
     * Adds the button row's height (the same nu dimension used in isVertical) plus 1 px; for
     * example, 80 + 56 + 1 = 137.
     */
    private int expandedHeight = collapsedHeight + ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nu) + 1;

    public FastPageSetting(Context context, Bundle bundle) {
        super(context);
        // Runs after all field initializers, so the heights and button sizes are ready for the
        // views it builds.
        endTouch();
    }

    private QBImageTextView createButton(String text, Bitmap image, int id) {
        // Every button starts with the inactive label color; isVertical then highlights the
        // current mode.
        QBImageTextView btn = new QBImageTextView(getContext(), 3);
        // onClick switches on this id (1, 2 or 3) to pick the mode.
        btn.setId(id);
        btn.setOnClickListener(this);
        btn.setText(text);
        btn.setTextId(inactiveColorKey);
        btn.setTextSize(buttonPadding);
        btn.setIconMargin(buttonMargin);
        btn.imageView.setImageBitmap(image);
        btn.imageView.setScaleType(ImageView.ScaleType.CENTER);
        // MATCH_PARENT with an equal weight of 1 splits the row evenly among the three buttons.
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(-1, -1);
        pm.weight = 1;
        btn.setLayoutParams(pm);
        return btn;
    }

    private void updateButton(QBImageTextView button, Bitmap image, String color) {
        // Only the icon and the label color change; the text, id and layout stay as built.
        button.imageView.setImageBitmap(image);
        button.setTextId(color);
    }

    public static boolean isFastPageEnabled() {
        // A stored value of -1 means off, and any other value counts as enabled.
        return BrowserEngine.getInstance().getPreferences().getFastPageValue() != -1;
    }

    private void endTouch() {
        // The panel stacks the switch row above the button row, and its height decides how much of
        // them is visible.
        expandPanel = createItemLayout(0);

        toggleSwitch = new SettingItemView(getContext(), 100);
        // Toggling does four things in order: it records the stat, stores the flag, animates the
        // panel open or closed, and commits the settings so the change is persisted at once.
        toggleSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean b) {
                if (b)
                    StatCollector.getInstance().recordAction(344);
                else
                    StatCollector.getInstance().recordAction(345);
                themeConfig.setFastPageEnabled(b);

                if (b)
                    onShelfRefreshed();
                else
                    onRefreshStopped();

                BrowserEngine.getInstance().getPreferences().flush();
            }
        });

        // The initial switch state comes from isFastPageEnabled.
        toggleSwitch.setLoading(isFastPageEnabled());
        toggleSwitch.setOnClickListener(this);
        toggleSwitch.setId(4);
        toggleSwitch.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.lk));
        expandPanel.addView(toggleSwitch);

        // Must run before the height step below, which hides buttonRow and would hit a null row if
        // the row did not exist yet.
        isVertical();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)expandPanel.getLayoutParams();
        // The starting height is set directly, with no animation: collapsed with the row INVISIBLE
        // when off, expanded when on.
        if (!isFastPageEnabled()) {
            layoutParams.height = collapsedHeight;
            buttonRow.setVisibility(4);
        }
        else {
            layoutParams.height = expandedHeight;
        }
        expandPanel.setLayoutParams(layoutParams);

        addView(expandPanel);
    }

    private void isVertical() {
        buttonRow = new SkinLinearLayout(getContext());
        // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL; the row is exactly the nu
        // dimension tall.
        buttonRow.setOrientation(0);
        buttonRow.setGravity(16);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nu));
        buttonRow.setLayoutParams(pm);
        expandPanel.addView(buttonRow);

        // Two icon styles: with the loader flag set, one normal bitmap per button is tinted with
        // the checked or unchecked color; otherwise separate normal and pressed drawables are
        // used.
        if (BrowserEngine.getInstance().getLoader().fastPageEnabled) {
            leftButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.ll), ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 1);
            rightButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.lm), ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 2);
            volumeButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.ln), ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 3);

            // Highlights the button for the stored mode (0 left, 1 right, 2 volume); any other
            // mode leaves all three unselected.
            if (this.themeConfig.getFastPageMode() == 0)
                updateButton(leftButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
            else if (this.themeConfig.getFastPageMode() == 1)
                updateButton(rightButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
            else if (this.themeConfig.getFastPageMode() == 2)
                updateButton(volumeButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
        }
        else {
            leftButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.ll), ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), 1);
            rightButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.lm), ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), 2);
            volumeButton = createButton(ResourceHelper.getStringById(com.android.browserirob.R.string.ln), ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), 3);

            if (this.themeConfig.getFastPageMode() == 0) {
                updateButton(leftButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_pressed), activeColorKey);
            } else if (this.themeConfig.getFastPageMode() == 1) {
                updateButton(rightButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_pressed), activeColorKey);
            } else if (this.themeConfig.getFastPageMode() == 2) {
                updateButton(volumeButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_pressed), activeColorKey);
            }
        }

        if (volumeButton != null) {
            volumeButton.setFocusable(true);
        }
        if (leftButton != null) {
            leftButton.setFocusable(true);
        }
        if (rightButton != null) {
            rightButton.setFocusable(true);
        }

        // Added in this order, so the volume button sits leftmost even though its id is 3.
        buttonRow.addView(volumeButton);
        buttonRow.addView(leftButton);
        buttonRow.addView(rightButton);
    }

    void onShelfRefreshed() {
        // Set before animating so that a collapse still running sees it when it ends and leaves
        // the row shown.
        panelExpanded = true;
        // Made visible first so the row is revealed as the panel grows.
        this.buttonRow.setVisibility(0);

        // Animates the height from collapsedHeight to expandedHeight over 300 ms.
        ValueAnimator ani = ValueAnimator.ofInt(new int[] {
                collapsedHeight, expandedHeight
        });
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = ((Integer)animation.getAnimatedValue()).intValue();

                // Each frame measures and lays out the panel directly with EXACTLY specs
                // (1073741824) at the animated height, rather than requesting a layout pass; the
                // layout params stay untouched until the end.
                expandPanel.measure(View.MeasureSpec.makeMeasureSpec(expandPanel.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(newHeight, 1073741824));
                expandPanel.layout(expandPanel.getLeft(), expandPanel.getTop(), expandPanel.getRight(), expandPanel.getTop() + newHeight);
                expandPanel.invalidate();
            }
        });

        ani.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationCancel(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationEnd(PropertyAnimator animation) {
                // Commits the final height to the layout params so later layout passes keep the
                // panel expanded.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)expandPanel.getLayoutParams();
                layoutParams.height = expandedHeight;
                expandPanel.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animation) {
            }
        });
        ani.setDuration(300L);
        ani.start();
    }

    /**
     * Collapses the panel. The button row stays visible while shrinking and is hidden only when
     * the animation ends, unless the panel was expanded again in the meantime.
     */
    void onRefreshStopped() {
        // Cleared first; an expand that starts before this animation ends sets it back to true.
        panelExpanded = false;
        ValueAnimator ani = ValueAnimator.ofInt(new int[] {
                expandedHeight, collapsedHeight
        });
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = ((Integer)animation.getAnimatedValue()).intValue();

                // Same per-frame resize as the expand, run from expanded down to collapsed.
                expandPanel.measure(View.MeasureSpec.makeMeasureSpec(expandPanel.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(newHeight, 1073741824));
                expandPanel.layout(expandPanel.getLeft(), expandPanel.getTop(), expandPanel.getRight(), expandPanel.getTop() + newHeight);
                expandPanel.invalidate();
            }
        });

        ani.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationCancel(PropertyAnimator animation) {

            }

            @Override
            public void onAnimationEnd(PropertyAnimator animation) {
                if (panelExpanded)
                    return;
                FastPageSetting.this.buttonRow.setVisibility(4);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)expandPanel.getLayoutParams();
                // Stores the collapsed height so later layout passes do not bring back the
                // expanded one.
                layoutParams.height = collapsedHeight;
                expandPanel.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animation) {
            }
        });
        ani.setDuration(300L);
        ani.start();
    }

    @Override
    public void onClick(View v) {
        // createButton assigns ids 1, 2 and 3, and the switch has id 4; any other id only repaints
        // and flushes.
        switch (v.getId()) {
            case 4:
                // Goes through the switch so that its change handler runs.
                this.toggleSwitch.toggle();
                break;
            case 1:
                // All three buttons are repainted, not just the clicked one, so only one shows as
                // active afterward.
                StatCollector.getInstance().recordAction(347);
                if (BrowserEngine.getInstance().getLoader().fastPageEnabled) {
                    updateButton(this.leftButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
                    updateButton(this.rightButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                    updateButton(this.volumeButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                }
                else {
                    updateButton(this.leftButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_pressed), activeColorKey);
                    updateButton(this.rightButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), inactiveColorKey);
                    updateButton(this.volumeButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), inactiveColorKey);
                }
                // Button id 1 stores mode 0, and ids 2 and 3 store modes 1 and 2, matching the
                // highlight rule in isVertical.
                this.themeConfig.setFastPageMode(0);
                break;
            case 2:
                StatCollector.getInstance().recordAction(348);
                if (BrowserEngine.getInstance().getLoader().fastPageEnabled) {
                    updateButton(this.leftButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                    updateButton(this.rightButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
                    updateButton(this.volumeButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                }
                else {
                    updateButton(this.leftButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), inactiveColorKey);
                    updateButton(this.rightButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_pressed), activeColorKey);
                    updateButton(this.volumeButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), inactiveColorKey);
                }
                this.themeConfig.setFastPageMode(1);
                break;
            case 3:
                StatCollector.getInstance().recordAction(346);
                if (BrowserEngine.getInstance().getLoader().fastPageEnabled) {
                    updateButton(this.leftButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                    updateButton(this.rightButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)), inactiveColorKey);
                    updateButton(this.volumeButton, ColorUtils.tint(ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_normal), ResourceHelper.getColor(R.color.theme_bookmark_item_checked_image_color)), activeColorKey);
                }
                else {
                    updateButton(this.leftButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_left_fast_page_normal), inactiveColorKey);
                    updateButton(this.rightButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_right_fast_page_normal), inactiveColorKey);
                    updateButton(this.volumeButton, ResourceHelper.getBitmapById(R.drawable.theme_setting_item_volume_fast_page_pressed), activeColorKey);
                }
                this.themeConfig.setFastPageMode(2);
                // Only the volume choice also sets the shown flag.
                this.themeConfig.setFastPageShown(true);
                break;
        }
        // Redraws the panel after the button images change.
        invalidate();

        // Runs for every click, so a chosen mode is persisted at once.
        BrowserEngine.getInstance().getPreferences().flush();
    }
}
