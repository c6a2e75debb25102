/*
 * Builds a fixed-height list row with an icon, a title with an optional explanation line, and a
 * trailing arrow that can show either an image or a short text. initViews creates the three
 * children once, with zero padding, and keeps their layout params so later setters can change them
 * and apply them again. Content arrives through setItem or setItemByIconName: each loads the icon,
 * then passes the texts to bindTexts, which decides whether the explanation shows and which mode
 * the arrow uses. Theme resources are passed to the widgets as string ids, and switchSkin
 * refreshes the line paint's color after a theme change.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SettingItemView;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AccountItemView extends QBListItemContent {
    /**
     * Default height in pixels; the layout height actually set in initViews() uses R.dimen.abv.
     */
    private int defaultHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ac4);
    private WebImageView icon;
    private QBImageTextView arrowView;
    private SettingItemView textContainer;

    /**
     * Kept as fields because bindTexts widens arrowParams and setIconSize resizes iconParams, and
     * both then apply the same objects again.
     */
    private LinearLayout.LayoutParams arrowParams;
    private LinearLayout.LayoutParams iconParams;

    private boolean showLine;
    /**
     * Created on demand by setShowLine and recolored by switchSkin; it stays null until
     * setShowLine(true) is called.
     */
    private Paint linePaint;
    private boolean highlighted;

    public AccountItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * A null or empty explain keeps the explanation line hidden, and the null arrow leaves the
     * arrow as an image.
     */
    public AccountItemView(Context context, Bitmap bitmap, String title, String explain) {
        super(context);
        initViews();
        setIconAndTexts(bitmap, title, explain);
    }

    /**
     * The icon is loaded from iconName through setImageUrl instead of from a bitmap.
     */
    public AccountItemView(Context context, String iconName, String title, String explain) {
        super(context);
        initViews();
        setItemByIconName(iconName, title, explain, null);
    }

    private void initViews() {
        // Zero padding means the children's margins alone set their positions within the row.
        this.setHorizontalPadding(0);
        this.setVerticalPadding(0);

        int iconLeftMargin = DensityUtils.DimenConstants.Dp20;
        int rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ac3);

        int iconWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.abx);
        int arrowWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.aby);
        int height = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);

        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(lp);

        setUseMaskForNightMode(true);

        icon = new WebImageView(getContext());
        icon.refreshDefaultDrawable();
        iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        iconParams.leftMargin = iconLeftMargin;
        iconParams.rightMargin = DensityUtils.DimenConstants.Dp9C;
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconParams);
        icon.setClickable(false);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Alpha is chosen once, at construction, from the day-mode flag; this class's switchSkin
        // does not apply it again.
        if (QBUIAppEngine.sIsDayMode) {
            ViewAlphaHelper.setAlpha(icon, 1.0F);
        } else {
            ViewAlphaHelper.setAlpha(icon, 0.5F);
        }
        addChild(icon, 1);

		Context context = getContext();
        textContainer = new SettingItemView(context);
        textContainer.titleView.setTextSize(DensityUtils.DimenConstants.Dp18);
        textContainer.titleView.setTextColorNormalPressIds("theme_color_setting_item_text", "theme_color_setting_item_text");
        textContainer.explainView.setTextColorNormalPressIds("theme_color_setting_item_explain_text", "theme_color_setting_item_text");
        // Hidden until bindTexts receives a non-empty explain.
        textContainer.explainView.setVisibility(View.GONE);
        addChild(textContainer, 2);

        arrowView = new QBImageTextView(getContext());
        arrowView.setImageId("theme_item_arrow_normal");
        int arrowHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The arrow starts at the fixed image width aby; bindTexts changes it to WRAP_CONTENT only
        // when it switches the arrow to text.
        arrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowParams.rightMargin = rightMargin;
        arrowView.setLayoutParams(arrowParams);
        arrowView.setClickable(false);
        addChild(arrowView, 4);
    }

    /**
     * The title is always set. A null or empty arrow leaves arrowView as it was, including any
     * text mode set by an earlier call.
     */
    private void bindTexts(String title, String explain, String arrow) {
        textContainer.titleView.setText(title);
        if (!StringUtils.isEmpty(explain)) {
            textContainer.explainView.setVisibility(View.VISIBLE);
            textContainer.explainView.setText(explain);
        } else {
            textContainer.explainView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(arrow)) {
            int size = ResourceHelper.getDimensionPixelOffset(R.dimen.hk);

            arrowView.setTextId("theme_common_color_b1");
            arrowView.setTextSize(size);
            arrowView.setText(arrow);
            arrowView.imageView.setVisibility(View.GONE);
            arrowView.textView.setVisibility(View.VISIBLE);
            // Text needs its own width, so the fixed image width is dropped.
            arrowParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            // ViewGroup.updateViewLayout throws for a view that is not a direct child, so it is
            // called only when this row is arrowView's parent.
            if (arrowView.getParent() == this) {
                updateViewLayout(arrowView, arrowParams);
            }
        }
    }

    /**
     * Changes the shared iconParams in place and applies them again, so the new size replaces the
     * square iconWidth size set in initViews.
     */
    public void setIconSize(int width, int height) {
        iconParams.width = width;
        iconParams.height = height;
        updateViewLayout(icon, iconParams);
    }

    public void setIconAndTexts(Bitmap bitmap, String title, String explain) {
       setItem(bitmap, title, explain, null);
    }

    public void setItem(Bitmap bitmap, String title, String explain, String arrow) {
        icon.setBitmap(bitmap);
        bindTexts(title, explain, arrow);
    }

    /**
     * arrowView starts non-clickable, but setting a listener makes it clickable; the id lets a
     * listener shared by several rows tell this arrow apart.
     */
    public void setArrowClickListener(View.OnClickListener arrowClickListener, int arrowId) {
        arrowView.setOnClickListener(arrowClickListener);
        arrowView.setId(arrowId);
    }

    /**
     * bindTexts sets the text id to theme_common_color_b1 whenever the arrow is non-empty, so call
     * this after setItem or setItemByIconName, or it is overwritten.
     */
    public void setArrowSkin(String skinName) {
        arrowView.setTextId(skinName);
    }

    /**
     * This acts on arrowView's image, not on icon. imageId1 and imageId2 fill the first and fourth
     * id positions, and a non-null imageId1 switches the arrow back from text to image.
     */
    public void setIconImageIds(String imageId1, String imageId2) {
        arrowView.imageView.setImageNormalPressIds(imageId1, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, imageId2);

        if (imageId1 != null) {
            arrowView.imageView.setVisibility(View.VISIBLE);
            arrowView.textView.setVisibility(View.GONE);
        }
        if (QBUIAppEngine.sIsDayMode) {
            ViewAlphaHelper.setAlpha(arrowView, 1.0F);
        } else {
            ViewAlphaHelper.setAlpha(arrowView, 0.5F);
        }
    }

    /**
     * Passing false only clears the flag; the paint stays. Each true call reuses the paint and
     * reloads its color from the theme.
     */
    public void setShowLine(boolean isShow) {
        showLine = isShow;

        if (isShow) {
            if (linePaint == null) {
                linePaint = new Paint();
            }
            linePaint.setStrokeWidth(1);
            linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
        }
    }

    public void setItemByIconName(String iconName, String title, String explain, String arrow) {
        icon.setImageUrl(iconName);
        bindTexts(title, explain, arrow);
    }

    /**
     * The same id is given for both the normal and the pressed state, so after this call the texts
     * no longer change color when pressed.
     */
    public void setTextThemes(String normal, String second) {
        textContainer.titleView.setTextColorNormalPressIds(normal, normal);
        textContainer.explainView.setTextColorNormalPressIds(second, second);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // highlight and separator line are not drawn here
        if (this.highlighted) {
        }

        if (showLine) {
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // A background drawable can carry its own padding. Resetting to zero keeps the
        // edge-to-edge layout set in initViews().
        setPadding(0, 0, 0, 0);
    }

    /**
     * The paint is recolored only if setShowLine(true) has created it.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        if (linePaint != null) {
            linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
        }
    }
}
