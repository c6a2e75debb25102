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

/**
 * Lists four choices whose index equals the stored userAgentMode value. Picking one saves that
 * value and sends a stop message.
 */
public class ThemeModeSettingPanel extends SettingsPanelBase implements OptionListView.OnSelectListener
{

    public ThemeModeSettingPanel(Context paramContext, Bundle paramBundle)
    {
        super(paramContext);
        buildLayout(paramContext);
    }

    private void buildLayout(Context context)
    {
        final OptionListView localOptionList = new OptionListView(context, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.topMargin = groupTopMargin;
        localOptionList.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        localOptionList.setLayoutParams(params);
        addView(localOptionList);

        localOptionList.addTextItem(ResourceHelper.getStringById(R.string.ax0));

        localOptionList.addTextItem(ResourceHelper.getStringById(R.string.ax1));

        localOptionList.addTextItem(ResourceHelper.getStringById(R.string.ax2));

        localOptionList.addTextItem(ResourceHelper.getStringById(R.string.ax4));

        // The first entry uses the top pressed background and the last uses the bottom one. The
        // two middle entries share the plain variant.
        localOptionList.onKeyDown2(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        localOptionList.onKeyDown2(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        localOptionList.onKeyDown2(2).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        localOptionList.onKeyDown2(3).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bottom_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

        final String kn = "theme_color_setting_item_text";
        localOptionList.onKeyDown2(0).titleView.setTextColorNames(kn, kn);
        localOptionList.onKeyDown2(1).titleView.setTextColorNames(kn, kn);
        localOptionList.onKeyDown2(2).titleView.setTextColorNames(kn, kn);
        localOptionList.onKeyDown2(3).titleView.setTextColorNames(kn, kn);

        localOptionList.onKeyDown2(3).setPadding(0, 0, 0, 0);
        ThemeTextView localThemeTextView = new ThemeTextView(getContext());
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -2);
        localLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        localThemeTextView.setLayoutParams(localLayoutParams);
        localThemeTextView.setGravity(Gravity.CENTER);
        localThemeTextView.setTextColorKey("theme_color_setting_push_text_normal");
        localThemeTextView.setText(R.string.la);
        localThemeTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        addView(localThemeTextView);

        // The l_ suffix goes on entry 2 on tablets and on entry 0 otherwise, and it is drawn in
        // the explain colour.
        if (DeviceUtils2.isTablet()) {
            localOptionList.onKeyDown2(2).titleView.setText(ResourceHelper.getStringById(R.string.ax2)
                    + ResourceHelper.getStringById(R.string.l_));

            // Parentheses are escaped because the first argument is treated as a pattern. Without
            // escaping, "(" or ")" in the suffix would not match literally.
            localOptionList.onKeyDown2(2).titleView.setHighlightIds(ResourceHelper.getStringById(R.string.l_).replace("(", "\\(")
                    .replace(")", "\\)"), "theme_color_setting_item_explain_text");
        } else {
            localOptionList.onKeyDown2(0).titleView.setText(ResourceHelper.getStringById(R.string.ax0)
                    + ResourceHelper.getStringById(R.string.l_));
            localOptionList.onKeyDown2(0).titleView.setHighlightIds(ResourceHelper.getStringById(R.string.l_).replace("(", "\\(")
                    .replace(")", "\\)"), "theme_color_setting_item_explain_text");
        }

        // Modes 0–3 preselect the matching entry; any other value leaves no entry selected.
        if (this.themeConfig.getUserAgentMode() == 0)
        {
            localOptionList.setSelectedIndex(0);
        }
        else if (this.themeConfig.getUserAgentMode() == 1)
        {
            localOptionList.setSelectedIndex(1);
        }
        else if (this.themeConfig.getUserAgentMode() == 2)
        {
            localOptionList.setSelectedIndex(2);
        }
        else if (this.themeConfig.getUserAgentMode() == 3)
        {
            localOptionList.setSelectedIndex(3);
        }
    }

    /**
     * The index is stored unchanged as the mode. Each choice also records its own stat action,
     * from 356 for 0 up to 359 for 3.
     */
    @Override
    public void onSelect(int paramInt)
    {
        if (paramInt == 0)
        {
            StatCollector.getInstance().recordAction(356);
            this.themeConfig.setUserAgentMode(0);
        }
        else if (paramInt == 1)
        {
            StatCollector.getInstance().recordAction(357);
            this.themeConfig.setUserAgentMode(1);
        }
        else if (paramInt == 2)
        {
            StatCollector.getInstance().recordAction(358);
            this.themeConfig.setUserAgentMode(2);
        }
        else if (paramInt == 3)
        {
            StatCollector.getInstance().recordAction(359);
            this.themeConfig.setUserAgentMode(3);
        }
        // Sent after every click, even for an index outside 0–3 that stores nothing.
        BrowserEngine.getInstance().sendStopMessage();
    }

}
