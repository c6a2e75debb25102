/*
 * Setting page with four choices that map one to one onto the user agent mode stored in the
 * preferences, so option i reads and writes mode i. The constructor builds the option list and a
 * centred hint below it, marks the current mode as selected and ignores its Bundle. Picking an
 * option records a statistics action, saves the mode and then asks the browser engine to send its
 * stop message.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ThemeModeSettingPanel extends SettingsPanelBase implements OptionListView.OnSelectListener
{

    public ThemeModeSettingPanel(Context context, Bundle bundle)
    {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context)
    {
        // This panel is passed as the select listener, so taps arrive in onSelect.
        final OptionListView optionList = new OptionListView(context, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.topMargin = groupTopMargin;
        optionList.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        optionList.setLayoutParams(params);
        addView(optionList);

        optionList.addTextItem(ResourceHelper.getStringById(R.string.ax0));

        optionList.addTextItem(ResourceHelper.getStringById(R.string.ax1));

        optionList.addTextItem(ResourceHelper.getStringById(R.string.ax2));

        optionList.addTextItem(ResourceHelper.getStringById(R.string.ax4));

        // Only the pressed background differs between items: a top key for the first item, a
        // middle key for the two between and a bottom key for the last, so the options read as one
        // block.
        optionList.optionItemAt(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        optionList.optionItemAt(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        optionList.optionItemAt(2).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        optionList.optionItemAt(3).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bottom_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        // Both colour names get the same key, so the title colour does not change with state.
        final String kn = "theme_color_setting_item_text";
        optionList.optionItemAt(0).titleView.setTextColorNames(kn, kn);
        optionList.optionItemAt(1).titleView.setTextColorNames(kn, kn);
        optionList.optionItemAt(2).titleView.setTextColorNames(kn, kn);
        optionList.optionItemAt(3).titleView.setTextColorNames(kn, kn);

        // The last item's padding is cleared, unlike the other three.
        optionList.optionItemAt(3).setPadding(0, 0, 0, 0);
        ThemeTextView hintView = new ThemeTextView(getContext());
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-1, -2);
        hintParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        hintView.setLayoutParams(hintParams);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColorKey("theme_color_setting_push_text_normal");
        hintView.setText(R.string.la);
        hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        addView(hintView);

        // The suffix string l_ is appended to item 2 on tablets and to item 0 on other devices.
        // Its parentheses are backslash-escaped before it is passed as the highlight key, and the
        // matched part is drawn in the explain-text colour.
        if (DeviceUtils2.isTablet()) {
            optionList.optionItemAt(2).titleView.setText(ResourceHelper.getStringById(R.string.ax2)
                    + ResourceHelper.getStringById(R.string.l_));

            optionList.optionItemAt(2).titleView.setHighlightIds(ResourceHelper.getStringById(R.string.l_).replace("(", "\\(")
                    .replace(")", "\\)"), "theme_color_setting_item_explain_text");
        } else {
            optionList.optionItemAt(0).titleView.setText(ResourceHelper.getStringById(R.string.ax0)
                    + ResourceHelper.getStringById(R.string.l_));
            optionList.optionItemAt(0).titleView.setHighlightIds(ResourceHelper.getStringById(R.string.l_).replace("(", "\\(")
                    .replace(")", "\\)"), "theme_color_setting_item_explain_text");
        }

        // A stored mode outside 0 to 3 leaves no item selected by this code.
        if (this.themeConfig.getUserAgentMode() == 0)
        {
            optionList.setSelectedIndex(0);
        }
        else if (this.themeConfig.getUserAgentMode() == 1)
        {
            optionList.setSelectedIndex(1);
        }
        else if (this.themeConfig.getUserAgentMode() == 2)
        {
            optionList.setSelectedIndex(2);
        }
        else if (this.themeConfig.getUserAgentMode() == 3)
        {
            optionList.setSelectedIndex(3);
        }
    }

    @Override
    public void onSelect(int index)
    {
        if (index == 0)
        {
            StatCollector.getInstance().recordAction(356);
            this.themeConfig.setUserAgentMode(0);
        }
        else if (index == 1)
        {
            StatCollector.getInstance().recordAction(357);
            this.themeConfig.setUserAgentMode(1);
        }
        else if (index == 2)
        {
            StatCollector.getInstance().recordAction(358);
            this.themeConfig.setUserAgentMode(2);
        }
        else if (index == 3)
        {
            StatCollector.getInstance().recordAction(359);
            this.themeConfig.setUserAgentMode(3);
        }
        BrowserEngine.getInstance().sendStopMessage();
    }

}
