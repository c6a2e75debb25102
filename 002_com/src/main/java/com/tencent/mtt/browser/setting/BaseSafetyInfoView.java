/*
 * Builds a full-width, wrap-height row with equal top and bottom padding, whose first child is a
 * vertical column holding an icon above a centered label, followed by whatever a subclass adds in
 * addContent(). The constructor drives the whole build through buildViews(), so iconView and
 * labelView are set before any subclass constructor body runs. Subclasses fill the column later
 * through setIconBackground() and setLabel(), and both do nothing while their view is missing.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Base for horizontal safety info rows. It adds the icon and label column first, then calls
 * addContent() so a subclass adds its own content after it.
 */
public abstract class BaseSafetyInfoView extends SkinLinearLayout
{
    public static final String TAG = BaseSafetyInfoView.class.getSimpleName();
    
    /**
     * Set in addIconColumn() during construction. Subclasses read both fields directly, and the
     * setters below check them for null.
     */
    QBImageView2 iconView;
    ThemeTextView labelView;
    
    /**
     * Runs inside the base constructor, before the subclass constructor body and its field
     * initializers, so an override may only use state it creates itself.
     */
    protected abstract void addContent();

    
    /**
     * Applies the theme color key and then the text to the column's label; a missing label makes
     * this a no-op.
     */
    protected void setLabel(String label, String colorKey)
    {
        if (this.labelView == null)
            return;
        
        labelView.setTextColorKey(colorKey);
        labelView.setText(label);
    }
    
    public BaseSafetyInfoView(Context context)
    {
        super(context);        
        
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(viewParam);
        
        // The same dimension is used above and below, with no horizontal padding.
        setPadding(0, ResourceHelper.getDimensionPixelOffset(R.dimen.ou), 0, ResourceHelper.getDimensionPixelOffset(R.dimen.ou));
        
        buildViews();
    }
    
    protected void buildViews()
    {
        // The icon column is added first so that it sits before the subclass content in the row.
        addIconColumn();
        addContent();
    }
    
    protected void addIconColumn()
    {
        SkinLinearLayout iconLabelLayout = new SkinLinearLayout(getContext());
        // The column wraps its width to the icon or label and stretches to the row's height.
        LinearLayout.LayoutParams iconLabelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconLabelParam.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
        iconLabelLayout.setLayoutParams(iconLabelParam);        
        iconLabelLayout.setOrientation(LinearLayout.VERTICAL);
        
        iconView = new QBImageView2(getContext());
        int iconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.of);
        int iconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.og);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(iconWidth, iconHeight); 
        iconView.setLayoutParams(iconParam);
        iconView.setUseMaskForNightMode(true);
        
        labelView = new ThemeTextView(getContext());
        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ov);
        // Layout gravity centers the label under the icon within the column, and text gravity
        // centers the text inside the label.
        labelParam.gravity = Gravity.CENTER_HORIZONTAL;
        labelView.setLayoutParams(labelParam); 
        labelView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ow));
        labelView.setGravity(Gravity.CENTER);
        
        iconLabelLayout.addView(iconView);
        iconLabelLayout.addView(labelView);
        
        addView(iconLabelLayout);
    }
    
    protected void setIconBackground(String iconID)
    {
        if (iconView == null)
            return;
        
        iconView.setBackgroundNormalIds(iconID, ViewBackgroundHelper.NONE);
    }
}
