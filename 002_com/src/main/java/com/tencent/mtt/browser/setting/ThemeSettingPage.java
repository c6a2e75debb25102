/*
 * Builds a settings panel holding a four-row single-choice list whose rows line up with the view
 * controller's mode values 0 through 3. During construction, each row gets its text, its own text
 * size, color keys and a pressed background. The mode currently held by the view controller then
 * picks which row starts selected. The page is the list's OnSelectListener, so a row choice comes
 * back to onSelect, which records a statistics action and posts a page switch message carrying the
 * mode read at that moment and the chosen row.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Because initItems passes this class to the list it builds, onSelect is only called for the rows
 * of that list.
 */
public class ThemeSettingPage extends SettingsPanelBase implements OptionListView.OnSelectListener {
    Bundle args;

    public ThemeSettingPage(Context context, Bundle args) {
        super(context);
        this.args = args;
        // The list is built and attached inside the constructor, so the panel already shows its
        // rows and initial selection when construction returns.
        initItems(context);
    }

    private void initItems(Context context) {
        OptionListView optionList = new OptionListView(context, this);

        // The values -1 and -2 are the framework's MATCH_PARENT and WRAP_CONTENT, so the list
        // spans the full width and is only as tall as its rows.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = SettingsPanelBase.groupTopMargin;
        optionList.setPadding(SettingsPanelBase.itemPadding, 
                     SettingsPanelBase.itemPadding, 
                     SettingsPanelBase.itemPadding, 
                     SettingsPanelBase.itemPadding);
        optionList.setLayoutParams(layoutParams);
        addView(optionList);
        // Rows are added in this order, so indices 0 to 3 are the positions that getItem,
        // setItemTextSize, setSelectedIndex and onSelect use below; reordering these four lines
        // shifts every one of those mappings.
        optionList.addTextItem(ResourceHelper.getStringById(2131493205));
        optionList.addTextItem(ResourceHelper.getStringById(R.string.ig));
        optionList.addTextItem(ResourceHelper.getStringById(R.string.ik));
        optionList.addTextItem(ResourceHelper.getStringById(R.string.il));

        // Each row reads its size from a separate dimension resource, so the four rows can differ
        // in text size.
        optionList.setItemTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hj));
        optionList.setItemTextSize(1, ResourceHelper.getDimensionPixelSize(R.dimen.hn));
        optionList.setItemTextSize(2, ResourceHelper.getDimensionPixelSize(R.dimen.hp));
        optionList.setItemTextSize(3, ResourceHelper.getDimensionPixelSize(R.dimen.hs));
        optionList.getItem(0).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        optionList.getItem(1).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        optionList.getItem(2).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");
        optionList.getItem(3).titleView.setTextColorKeys("theme_color_setting_item_text", "theme_color_setting_item_text");

        // Only the pressed state gets a drawable key. The first and last rows each have their own
        // pressed key, while the two middle rows share one.
        optionList.getItem(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    "theme_setting_item_top_bkg_pressed",
                                    ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    255);
        optionList.getItem(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    "theme_setting_item_bkg_pressed",
                                    ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    255);
        optionList.getItem(2).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    "theme_setting_item_bkg_pressed",
                                    ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    255);
        optionList.getItem(3).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    "theme_setting_item_bottom_bkg_pressed",
                                    ViewBackgroundHelper.NONE,
                                    ViewBackgroundHelper.NONE,
                                    255);

        // The second row's title is its label with the explanatory string appended. The call below
        // colors that appended part with its own color key.
        optionList.getItem(1).titleView.setText(ResourceHelper.getStringById(R.string.ig) + ResourceHelper.getStringById(
                                                               R.string.l_));
        // Parentheses are escaped because the explain text is used as a pattern
        optionList.getItem(1).titleView.setHighlightIds(ResourceHelper.getStringById(
                R.string.l_).replace("(", "\\(").replace(")", "\\)"), "theme_color_setting_item_explain_text");

        // Only the last row has its padding cleared to zero; the other rows keep their own
        // padding.
        optionList.getItem(3).setPadding(0, 0, 0, 0);
        // This read only chooses the initial selection; onSelect reads the mode again, so the
        // switch message reflects the mode current at the time of the choice.
        int themeType = BrowserEngine.getInstance().getViewController().getMode();

        // Modes 0 to 3 select the row with the same index, and -1 falls back to the second row.
        // Any other value makes no setSelectedIndex call here.
        if (themeType == 0)
        {
            optionList.setSelectedIndex(0);
        }
        else if (themeType == 1)
        {
            optionList.setSelectedIndex(1);
        }
        else if (themeType == 2)
        {
            optionList.setSelectedIndex(2);
        }
        else if (themeType == 3)
        {
            optionList.setSelectedIndex(3);
        }
        else if (themeType == -1)
        {
            optionList.setSelectedIndex(1);
        }
    }

    @Override
    public void onSelect(int position) {
        // The index starts at -1, so a position outside 0 to 3 reaches the default branch and
        // nothing happens; each valid position maps to the same index.
        int index = -1;

        if (position == 0) {
            index = 0;
        } else if (position == 1) {
            index = 1;
        } else if (position == 2) {
            index = 2;
        } else if (position == 3) {
            index = 3;
        }

        // Each case records its own statistics action before posting the switch: 333, 334, 335 and
        // 336 for rows 0 to 3.
        switch (index) {
        case 0:
            StatCollector.getInstance().recordAction(333);
            // The first argument is the stored type read before this change, so postPageSwitchMessage gets
            // both the previous type and the newly picked row, e.g. (2, 0) when moving from the
            // third row to the first.
            BrowserEngine.getInstance().getViewController().postPageSwitchMessage(BrowserEngine.getInstance().getViewController().getMode(), 0, false);
            break;

        case 1:
            StatCollector.getInstance().recordAction(334);
            BrowserEngine.getInstance().getViewController().postPageSwitchMessage(BrowserEngine.getInstance().getViewController().getMode(), 1, false);
            break;

        case 2:
            StatCollector.getInstance().recordAction(335);
            BrowserEngine.getInstance().getViewController().postPageSwitchMessage(BrowserEngine.getInstance().getViewController().getMode(), 2, false);
            break;

        case 3:
            StatCollector.getInstance().recordAction(336);

            // Dark mode is switched off before the fourth theme is applied, so postPageSwitchMessage runs
            // with dark mode already cleared; the other three rows leave dark mode as it is.
            if (BrowserEngine.getInstance().getSettings().isDarkMode()) {
                BrowserEngine.getInstance().getSettings().setDarkMode(false);
            }

            // This uses the same call as the other three cases, with the row index as the second
            // argument and false as the third.
            BrowserEngine.getInstance().getViewController().postPageSwitchMessage(BrowserEngine.getInstance().getViewController().getMode(), 3, false);
            break;

        default:
            break;
        }
    }
}
