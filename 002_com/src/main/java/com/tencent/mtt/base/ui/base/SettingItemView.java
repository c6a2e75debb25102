/*
 * Builds a vertical settings entry with a title line above an explanation line. Both are
 * full-width, left-aligned text views that take their theme colours by name and their sizes from
 * dimension resources. Setters change either line's text or size after construction.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class SettingItemView extends SkinLinearLayout {
    
    public ThemeTextView titleView;
    public ThemeTextView explainView;
    
    public SettingItemView(Context context) {
        super(context);
        
        setOrientation(LinearLayout.VERTICAL);
        
        titleView = new ThemeTextView(getContext());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.LEFT);
        titleView.setTextColorName("theme_color_setting_item_text");
        titleView.setTextSize(ResourceHelper.getDimension(R.dimen.hj));
        // The title is added first, so the vertical layout draws it above the explanation.
        this.addView(titleView);
        
        explainView = new ThemeTextView(getContext());
        explainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        explainView.setGravity(Gravity.LEFT);
        explainView.setTextColorName("theme_color_setting_item_explain_text");
        explainView.setTextSize(ResourceHelper.getDimension(R.dimen.hh));
        this.addView(explainView);
    }
    
    public int getExplainTop(){
        // This is the explanation's top edge within the row, which stays 0 until layout has run.
        if(explainView != null){
            return explainView.getTop();
        }
        return 0;
    }
    
    public void setTitleTextSize(int nSize){
        titleView.setTextSize(nSize);
    }
    
    public void setTitle(String title){
        titleView.setText(title);
    }
    
    public void setExplainTextSize(int nSize){
        explainView.setTextSize(nSize);
    }
    
    public void setExplain(String expalin){
        explainView.setText(expalin);
    }
}
