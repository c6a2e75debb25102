/*
 * Builds a settings row that shows an avatar on the left, a column of up to three text lines in
 * the middle and an arrow on the right. The constructor builds the whole view tree once and keeps
 * references to the parts that change later. The text column is placed by RelativeLayout rules
 * that point at the avatar container's and arrow's ids, so those ids must stay set and distinct.
 * The public setters change only content, colours and visibility: the avatar bitmap is rounded
 * before display, and the extra line stays hidden until text is given to it. A skin switch puts
 * the row's padding back to zero.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceAdapters;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AvatarItemView extends QBRelativeLayout {
    /**
     * ID_ICON and ID_ARROW anchor the text column through RIGHT_OF and LEFT_OF rules, so they must
     * stay unique among this layout's children.
     */
    private final static int ID_ICON = 101;
    private final static int ID_TITLE = 102;
    private final static int ID_SUBTITLE = 103;
    private final static int ID_ARROW = 104;
    private ThemeTextView titleView;
    private ThemeTextView subtitleView;
    private ThemeTextView extraTextView;
    private QBImageView2 avatarView;
    private QBImageView2 arrowView;

    public AvatarItemView(Context context) {
        super(context);
        buildLayout(context);
        // The whole row takes focus as one unit rather than its child views.
        setFocusable(true);
    }

    private void buildLayout(Context context) {
        // Only the pressed state gets a background drawable; the normal and other states draw
        // none.
        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                "uifw_theme_styledbtn_bg_pressed",
                ViewBackgroundHelper.NONE);
        setGravity(Gravity.CENTER_VERTICAL);

        QBFrameLayout iconContainer = new QBFrameLayout(getContext());
        iconContainer.setId(ID_ICON);
        // Width and height come from the same dimension, so the avatar container is square.
        LayoutParams iconParams = new LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.abu),
                ResourceHelper.getDimensionPixelSize(R.dimen.abu));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.leftMargin = DensityUtils.DimenConstants.Dp20;
        iconContainer.setLayoutParams(iconParams);
        addView(iconContainer);

        avatarView = new QBImageView2(context);
        // FIT_XY stretches the bitmap to fill the square container, so a round-cornered bitmap
        // with a radius of half its width fills it as a circle.
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        avatarView.setLayoutParams(avatarParams);
        avatarView.setUseMaskForNightMode(true);
        iconContainer.addView(avatarView);

        SkinLinearLayout layoutTexts = new SkinLinearLayout(getContext());
        layoutTexts.setOrientation(LinearLayout.VERTICAL);
        layoutTexts.setGravity(Gravity.CENTER_VERTICAL);

        // MATCH_PARENT is narrowed by the RIGHT_OF and LEFT_OF rules to the space between the
        // avatar and the arrow; RelativeLayout resolves these by id, so the arrow may be added
        // after this rule is set.
        LayoutParams layoutTextsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutTextsParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        layoutTextsParams.addRule(RelativeLayout.LEFT_OF, ID_ARROW);
        layoutTextsParams.rightMargin = DensityUtils.DimenConstants.Dp20;

        layoutTexts.setLayoutParams(layoutTextsParams);

        addView(layoutTexts);

        titleView = new ThemeTextView(context);
        titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
        titleView.setTextColorNormalIds("theme_color_setting_item_text");
        titleView.setId(ID_TITLE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ac1);
        titleView.setLayoutParams(titleParams);
        layoutTexts.addView(titleView);

        subtitleView = new ThemeTextView(context);
        subtitleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        subtitleView.setTextColorNormalIds("theme_color_setting_account_explain_text");
        subtitleView.setId(ID_SUBTITLE);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ac1);
        subtitleParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ac2);
        subtitleView.setLayoutParams(subtitleParams);
        layoutTexts.addView(subtitleView);

        extraTextView = new ThemeTextView(context);
        extraTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        extraTextView.setTextColorNormalIds("theme_color_setting_account_explain_text");
        extraTextView.setId(ID_SUBTITLE);
        // extraTextView shares subtitleView's LayoutParams instance, so any change to these
        // margins moves both lines.
        subtitleParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ac1);
        subtitleParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ac2);
        extraTextView.setLayoutParams(subtitleParams);
        // The extra line starts hidden and takes no space until setExtraText makes it visible.
        extraTextView.setVisibility(GONE);
        layoutTexts.addView(extraTextView);

        arrowView = new QBImageView2(getContext());
        arrowView.setId(ID_ARROW);
        arrowView.setImageNormalIds("theme_item_arrow_normal");
        LayoutParams arrowParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        arrowParams.rightMargin = ResourceAdapters.DefaultResourceAdapter.ITEM_MARGIN;
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowView.setLayoutParams(arrowParams);
        addView(arrowView);

        // Clears any padding the base layout or background may have set, so the margins above
        // fully define the row's spacing.
        setPadding(0, 0, 0, 0);
    }

    public void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            // A radius of half the width turns a square bitmap into a circle: a 120×120 bitmap
            // gets radius 60. A null bitmap skips rounding and is passed on as null.
            bitmap = BitmapUtils.bitmapToRoundCorner(bitmap, bitmap.getWidth() / 2);
        }

        avatarView.setImageBitmap(bitmap);

    }

    public void setAvatarAndTexts(Bitmap bitmap, String title, String subtitle) {
        setAvatar(bitmap);
        // Sets the night-mode mask again every time new content is applied.
        avatarView.setUseMaskForNightMode(true);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Any call shows the extra line, whatever the text, and nothing here hides it again.
     */
    public void setExtraText(String text) {
        if (extraTextView != null) {
            extraTextView.setVisibility(VISIBLE);
            extraTextView.setText(text);
        }
    }

    public void setTextColorTheme(String themeTitle, String themeSubtitle) {
        if (titleView != null) {
            titleView.setTextColorNormalIds(themeTitle);
        }
        if (subtitleView != null) {
            subtitleView.setTextColorNormalIds(themeSubtitle);
        }
        if (extraTextView != null) {
            // The extra line always follows the subtitle's colour.
            extraTextView.setTextColorNormalIds(themeSubtitle);
        }
    }

    public void setArrowVisible(boolean visible) {
        if (arrowView != null) {
            if (visible) {
                arrowView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's width, so the text column's LEFT_OF
                // edge does not shift when the arrow is hidden.
                arrowView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Runs after the base skin switch so the row ends the switch with zero padding.
        setPadding(0, 0, 0, 0);
    }
}
