/*
 * Settings panel that offers three theme mode choices in one option list. On construction it
 * preselects the item matching themeConfig's current mode. onSelect() writes the chosen mode back
 * and asks the setting manager to apply it. The mapping between list positions 0, 1 and 2 and
 * modes 1, 2 and 3 is coded in both directions, so the two places must be kept in step.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView.OnSelectListener;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ThemeModeSettingView extends SettingsPanelBase implements OnSelectListener
{    
    public ThemeModeSettingView(Context context, Bundle bundle) 
    {
        super(context);
        
        initViews(context);
    }
    
    private void initViews(Context context)
    {
        // Passing this as the listener routes selections to onSelect().
        OptionListView listView = new OptionListView(context, this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // groupTopMargin, itemPadding and themeConfig are not declared here; they come from
        // SettingsPanelBase.
        param.topMargin = groupTopMargin;
        listView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        listView.setLayoutParams(param);
        addView(listView);
        
        // Items are added in order, so indexes 0, 1 and 2 below refer to these three strings.
        listView.addTextItem(ResourceHelper.getStringById(R.string.lh));
        listView.addTextItem(ResourceHelper.getStringById(R.string.li));
        listView.addTextItem(ResourceHelper.getStringById(R.string.lj));
        
        listView.optionItemAt(0).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        listView.optionItemAt(1).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        listView.optionItemAt(2).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        
        // Each item defines only a pressed background: top, middle and bottom keys for the first,
        // second and last item. Every other state is NONE.
        listView.optionItemAt(0).setBackgroundNormalPressDisableIds(
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE,
                "theme_setting_item_top_bkg_pressed", 
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE, 
                255);
        
        listView.optionItemAt(1).setBackgroundNormalPressDisableIds(
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE,
                "theme_setting_item_bkg_pressed", 
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE, 
                255);
        
        listView.optionItemAt(2).setBackgroundNormalPressDisableIds(
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE,
                "theme_setting_item_bottom_bkg_pressed", 
                ViewBackgroundHelper.NONE, 
                ViewBackgroundHelper.NONE, 
                255);
        
        // Only the last item has its padding cleared.
        listView.optionItemAt(2).setPadding(0, 0, 0, 0);
        
        // Theme modes 1, 2 and 3 correspond to list items 0, 1 and 2
        if (themeConfig.getThemeMode() == 1) {
            listView.setSelectedIndex(0);
        }else if (themeConfig.getThemeMode() == 2) {
            listView.setSelectedIndex(1);
        }else if (themeConfig.getThemeMode() == 3) {
            listView.setSelectedIndex(2);
        }
    }
    
    @Override
    public void onSelect(int index)
    {
        // An index outside 0 to 2 leaves the mode unchanged, but apply() still runs.
        if (index == 0)
            themeConfig.setThemeMode(1);
        else if (index == 1)
            themeConfig.setThemeMode(2);
        else if (index == 2)
            themeConfig.setThemeMode(3);
        
        // Applies the settings after the new mode has been stored.
        BrowserEngine.getInstance().getSettingManager().apply();
    }
}
