package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ThemeModePage extends SettingsPanelBase implements OptionListView.OnSelectListener {

    /**
     * May be null. When it is set, it gets endTouch() after each selection.
     */
    private FlowSavingSettingPage callback = null;

    public ThemeModePage(Context c, FlowSavingSettingPage callback) {
        super(c);
        this.callback = callback;

        buildContent(c);
    }

    private void buildContent(Context c) {
        // The stored mode is read before the list is built, and only to choose the initial
        // selection.
        int iMode = themeConfig.getThemeMode();

        OptionListView listView = new OptionListView(c, this);
        FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The list is inset vertically by one separator height, and itemHeight is used as its
        // horizontal margin.
        layoutparam.topMargin = SEPARATOR_LINE_HEIGHT;
        layoutparam.bottomMargin = SEPARATOR_LINE_HEIGHT;
        layoutparam.rightMargin = itemHeight;
        layoutparam.leftMargin = itemHeight;
        listView.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        listView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        listView.setLayoutParams(layoutparam);
        this.addView(listView);

        listView.addTextItem(ResourceHelper.getStringById(R.string.ae3));
        // The middle row's text is ae4 followed by l_. Further down, the highlight targets that l_
        // part.
        String modeDesc = ResourceHelper.getStringById(R.string.ae4)
                + ResourceHelper.getStringById(R.string.l_);
        listView.addTextItem(modeDesc);
        listView.addTextItem(ResourceHelper.getStringById(R.string.ae5));

        listView.optionItemAt(0).titleView.setTextColorNames("theme_color_setting_item_text", "theme_color_setting_item_text");
        listView.optionItemAt(1).titleView.setTextColorNames("theme_color_setting_item_text", "theme_color_setting_item_text");
        listView.optionItemAt(2).titleView.setTextColorNames("theme_color_setting_item_text", "theme_color_setting_item_text");

        listView.optionItemAt(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed",
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                255);
        listView.optionItemAt(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed",
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                255);
        listView.optionItemAt(2).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_setting_item_bottom_bkg_pressed",
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                255);
        // Only the l_ suffix of row 1 is highlighted, in the explain-text color. Its parentheses
        // are backslash-escaped before being passed.
        listView.optionItemAt(1).titleView.setHighlightIds(
                ResourceHelper.getStringById(R.string.l_)
                        .replace("(", "\\(")
                        .replace(")", "\\)"),
                        "theme_color_setting_item_explain_text");

        addSeparator(listView.optionItemAt(0));
        addSeparator(listView.optionItemAt(1));

        // Only the first two rows get the separator line. The last row gets its padding cleared
        // instead.
        listView.optionItemAt(2).setPadding(0, 0, 0, 0);

        // the list shows the modes in reverse order of their stored values
        switch (iMode) {
            // Example: stored mode 0 selects row 2 and stored mode 2 selects row 0. Any other
            // value leaves no row selected.
            case 0: {
                listView.setSelectedIndex(2);
                break;
            }
            case 1: {
                listView.setSelectedIndex(1);
                break;
            }
            case 2: {
                listView.setSelectedIndex(0);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps rows back to modes as the inverse of the selection switch: row 0 stores 2, row 1 stores
     * 1, row 2 stores 0. Any other index stores nothing.
     */
    @Override
    public void onSelect(int index) {
        switch (index) {
            case 0: {
                BrowserEngine.getInstance().getPreferences().setThemeMode(2);
                break;
            }
            case 1: {
                BrowserEngine.getInstance().getPreferences().setThemeMode(1);
                break;
            }
            case 2: {
                BrowserEngine.getInstance().getPreferences().setThemeMode(0);
                break;
            }
            default: {
                break;
            }
        }

        // Called after every selection, including an index that stored nothing.
        if (callback != null)
            callback.endTouch();
    }
}
