/*
 * Shows a URL's safety result as a row made of the base icon column plus a vertical column of
 * title, description and detail. setSafetyLevel() accepts levels 0 through 3. Level 0 binds the
 * unknown icon, label and color and blanks the detail, while levels 1, 2 and 3 bind the same
 * danger icon, label and color with the given texts. Unlike the other texts, the description
 * always gets its margin and falls back to a resource string when empty, so a bind never leaves
 * that line blank.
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

public class SafetyUrlInfoView extends BaseSafetyInfoView
{
    public static final String TAG4 = SafetyUrlInfoView.class.getSimpleName();
    
    /**
     * No initializers, for the same reason as in the base class: addContent() assigns these during the
     * base constructor.
     */
    ThemeTextView titleLabel;
    ThemeTextView descLabel;
    ThemeTextView detailLabel;
    
    /**
     * Builds the views only; nothing is bound until setSafetyLevel() runs.
     */
    public SafetyUrlInfoView(Context context)
    {
        super(context);
    }
    
    /**
     * Behaves like the one-argument constructor followed by setSafetyLevel() with these values.
     */
    public SafetyUrlInfoView(Context context, int level, String title, String desc, String detail)
    {
        this(context);        
        setSafetyLevel(level, title, desc, detail);
    }
    
    /**
     * Sets the icon and label first, then the texts. setTitle() and setDetail() skip blank values,
     * while setDesc() substitutes a default.
     */
    private void bindAll(String iconID, String label, String title, String desc, String detail, String textcolor)
    {
        setIconBackground(iconID);
        setLabel(label, textcolor);
        setTitle(title);
        setDesc(desc);
        setDetail(detail);
    }
    
    @Override
    protected void addContent()
    {       
        SkinLinearLayout detailInfoLayout = new SkinLinearLayout(getContext());
        LinearLayout.LayoutParams detailInfoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailInfoParam.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nb);
        // Uses the same margins as the level row, with the right margin matching the icon column's
        // left margin.
        detailInfoParam.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
        detailInfoLayout.setLayoutParams(detailInfoParam);        
        detailInfoLayout.setOrientation(LinearLayout.VERTICAL);
        
        titleLabel = new ThemeTextView(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLabel.setLayoutParams(layoutParam);
        titleLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        // Compared with the level row, the title uses a URL color and the description uses the
        // larger title size.
        titleLabel.setTextColorKey("theme_color_setting_safety_info_url_text");
        
        descLabel = new ThemeTextView(getContext());
        descLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        descLabel.setTextColorKey("theme_color_setting_safety_info_desc_text");
        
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
        // Returns silently unless every view exists.
        if (iconView == null || labelView == null || titleLabel == null || descLabel == null || detailLabel == null)
           return;
        
        // Levels outside 0 to 3 change nothing; for example, level 4 skips the whole switch.
        if (level == 0 || level == 3 ||
            level == 2 || level == 1)
        {
            String id = ViewBackgroundHelper.NONE;
            switch(level)
            {
                case 0:
                	// Level 0 passes a null detail, so setDetail returns early; any earlier
                	// detail text is cleared here.
                	bindAll("setting_safety_shield_unknown", ResourceHelper.getStringById(R.string.p), title, desc, null, "theme_color_setting_safety_info_level_text_unknown");
                	detailLabel.setText("");
                    break;
                    
                // Levels 1, 2 and 3 bind identically: the danger icon, the same label string and
                // the danger color.
                case 1:
                    bindAll("setting_safety_shield_danger", ResourceHelper.getStringById(R.string.a9k), title, desc, detail, "theme_color_setting_safety_info_level_text_danger");
                    break;
                    
                case 2:
                    bindAll("setting_safety_shield_danger", ResourceHelper.getStringById(R.string.a9k), title, desc, detail, "theme_color_setting_safety_info_level_text_danger");
                    break;
                    
                case 3:
                    bindAll("setting_safety_shield_danger", ResourceHelper.getStringById(R.string.a9k), title, desc, detail, "theme_color_setting_safety_info_level_text_danger");
                   
                    break;
            }
        }
    }
    
    public void setTitle(final String title)
    {
        // A null or empty title leaves the previous title in place.
        if (titleLabel == null || TextUtils.isEmpty(title))
            return;
        
        titleLabel.setText(title);
    }
    
    public void setDesc(final String desc)
    {
        // Only a missing label stops this method; blank text still updates both the margin and the
        // text.
        if (descLabel == null)
            return;
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ox);
        descLabel.setLayoutParams(layoutParam);         
                
        // An empty or null desc shows a resource string instead. For example, setDesc(null) shows
        // that string rather than keeping the old text.
        if (!TextUtils.isEmpty(desc))
            descLabel.setText(desc);
        else
            descLabel.setText(ResourceHelper.getStringById(R.string.a_l));
    }
    
    public void setDetail(final String detail)
    {
        // A null or empty detail returns before touching the margin or text; level 0 relies on the
        // blanking done after its bind.
        if (detailLabel == null || TextUtils.isEmpty(detail))
            return;
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.oy);
        detailLabel.setLayoutParams(layoutParam); 
        
        detailLabel.setText(detail);
    }
}
