/*
 * Shows a safety level as a row made of the base icon column plus a vertical column of title,
 * description and detail text. The five-argument constructor builds the views through the base
 * constructor and then calls setSafetyLevel(). That method accepts levels 0, 2 and 3 and routes
 * them through bindAll() to set the icon, label, label color and the three texts. Each text setter
 * ignores null or empty strings, so a later call with blank text keeps what an earlier call set.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SafetyLevelInfoView extends BaseSafetyInfoView
{
    public static final String TAG3 = SafetyLevelInfoView.class.getSimpleName();
    
    /**
     * These fields have no initializers on purpose. addContent() assigns them during the base
     * constructor, and an explicit "= null" would run afterwards and wipe them.
     */
    ThemeTextView titleLabel;
    ThemeTextView descLabel;
    ThemeTextView detailLabel;
    
    /**
     * Builds the views only. The icon has no background and the texts stay blank until
     * setSafetyLevel() is called.
     */
    public SafetyLevelInfoView(Context context)
    {
        super(context);
    }
    
    /**
     * The labels already exist here because the base constructor has built them through addContent().
     */
    public SafetyLevelInfoView(Context context, int level, String title, String desc, String detail)
    {
        this(context);        
        setSafetyLevel(level, title, desc, detail);
    }
    
    /**
     * Sets the icon and label first, then the three texts; each text setter may skip its own
     * argument independently of the others.
     */
    private void bindAll(String iconID, String label, String title, String desc, String detail, String color)
    {
        setIconBackground(iconID);
        setLabel(label, color);
        setTitle(title);
        setDesc(desc);
        setDetail(detail);
    }
    
    @Override
    protected void addContent()
    {       
        SkinLinearLayout detailInfoLayout = new SkinLinearLayout(getContext());
        // After the wrap-width icon column, MATCH_PARENT lets this column take the remaining row
        // width. Its right margin reuses the dimension the icon column uses on its left.
        LinearLayout.LayoutParams detailInfoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailInfoParam.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nb);
        detailInfoParam.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
        detailInfoLayout.setLayoutParams(detailInfoParam);  
        detailInfoLayout.setOrientation(LinearLayout.VERTICAL);
        
        titleLabel = new ThemeTextView(getContext());
        // Only the title gets layout params here. The description and detail get theirs, with a
        // top margin, the first time setDesc() or setDetail() receives non-empty text.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLabel.setLayoutParams(layoutParam);
        titleLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        titleLabel.setTextColorKey("theme_color_setting_safety_info_desc_text");
        
        descLabel = new ThemeTextView(getContext());
        descLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        descLabel.setTextColorKey("theme_color_setting_safety_info_detail_title_text");
        
        detailLabel = new ThemeTextView(getContext());
        detailLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ady));
        detailLabel.setTextColorKey("theme_color_setting_push_text_normal");
        
        detailInfoLayout.addView(titleLabel);
        detailInfoLayout.addView(descLabel);
        detailInfoLayout.addView(detailLabel);        
        
        addView(detailInfoLayout);
    }
    
    public void setSafetyLevel(int level, String title, String desc, String detail)
    {
        // Returns silently unless every view of the row exists.
        if (iconView == null || labelView == null || titleLabel == null || descLabel == null || detailLabel == null)
            return;
        
        // Any other level leaves the row unchanged; for example, level 1 returns here.
        if (level != 0 && level != 2 &&
            level != 3)
            return;
        
        String id = ViewBackgroundHelper.NONE;
        switch(level)
        {
            case 0:
                bindAll("setting_safety_shield_unknown", ResourceHelper.getStringById(R.string.p), title, desc, detail, "theme_color_setting_safety_info_level_text_unknown");                
                break;
                
            // Levels 2 and 3 bind the same danger icon, the same label string and the same danger
            // color.
            case 2:
                bindAll("setting_safety_shield_danger", ResourceHelper.getStringById(R.string.a9j), title, desc, detail, "theme_color_setting_safety_info_level_text_danger");
                break;
                
            case 3:
                bindAll("setting_safety_shield_danger", ResourceHelper.getStringById(R.string.a9j), title, desc, detail, "theme_color_setting_safety_info_level_text_danger");
                break;
        }
    }
    
    /**
     * A null or empty title is ignored rather than clearing the label.
     */
    public void setTitle(final String title)
    {
        if (titleLabel == null || TextUtils.isEmpty(title))
            return;
        
        titleLabel.setText(title);
    }
    
    /**
     * For empty text neither the margin nor the text is touched, so the top gap appears only once
     * a description is shown.
     */
    public void setDesc(final String desc)
    {
        if (descLabel == null || TextUtils.isEmpty(desc))
            return;
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.p1);
        descLabel.setLayoutParams(layoutParam); 
        
        descLabel.setText(desc);
    }
    
    /**
     * Follows the same pattern as setDesc() with its own top margin dimension; a null or empty
     * detail keeps the previous text.
     */
    public void setDetail(final String detail)
    {
        if (detailLabel == null || TextUtils.isEmpty(detail))
            return;
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.p2);
        detailLabel.setLayoutParams(layoutParam); 
        
        detailLabel.setText(detail);
    }
}
