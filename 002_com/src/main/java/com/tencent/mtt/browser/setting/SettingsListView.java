/*
 * Shows the search engines held by the toolbar manager as an option list and makes the tapped one
 * the default. setupItems adds one bitmap row per non-null engine and gives each row a top, middle
 * or bottom pressed background by position. It also preselects the row whose page key matches the
 * current key. onSelect maps the chosen row back to an engine through the same null-skipping order
 * and passes the engine's page key to the manager.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

/*
 * 设置项目列表
 */
public class SettingsListView extends SettingsPanelBase implements OptionListView.OnSelectListener {
    private OptionListView listView;
    /**
     * Fetched once when the panel is created and used by both setup and selection.
     */
    SearchEngineManager2 manager = BrowserEngine.getInstance().getToolbarManager();


    public SettingsListView(Context context, Bundle msgData) {
        super(context);

        setupItems(context);
    }


    private void setupItems(Context context) {
        listView = new OptionListView(context, this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.topMargin = this.groupTopMargin;

        listView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);


        listView.setLayoutParams(lp);
        addView(listView);

        // Matching below ignores case. With no match, or a null current key, selectedIndex stays
        // -1.
        String currentKey = manager.getCurrentKey();

        ArrayList<SearchEngineItem> items = manager.getSearchItems();

        if (items != null && items.size() > 0) {

            int selectedIndex = -1;
            // rowCount counts only non-null items, so it is the index of the next row, and
            // selectedIndex records that instead of i. For items A, null, B, item B is row 1, not
            // 2.
            int rowCount = 0;

            for (int i = 0; i < items.size(); i++) {
                SearchEngineItem item = items.get(i);

                if (item != null) {
                    if (item.pageKey.equalsIgnoreCase(currentKey)) {
                        // If several items match, the last one wins.
                        selectedIndex = rowCount;
                    }

                    listView.addBitmapItem(BrowserEngine.getInstance().getToolbarManager().loadIcon(item), item.id);
                    rowCount++;
                }
            }


            for (int i = 0; i < rowCount; i++) {
                String pressed_back_grouned_id;

                // A single row gets the top background. With three rows, rows 0, 1 and 2 get top,
                // middle and bottom.
                if (i == 0) {
                    pressed_back_grouned_id = "theme_setting_item_top_bkg_pressed";
                } else if (i == rowCount - 1) {
                    pressed_back_grouned_id = "theme_setting_item_bottom_bkg_pressed";
                } else {
                    pressed_back_grouned_id = "theme_setting_item_bkg_pressed";
                }

                listView.optionItemAt(i).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        pressed_back_grouned_id, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 0xFF);

                listView.optionItemAt(i).iconView.setImageNormalIds("theme_color_setting_item_text", "theme_color_setting_item_text");

                listView.optionItemAt(i).setPadding(0, 0, 0, 0);

                listView.optionItemAt(i).setUseMaskForNightMode(true);
            }

            listView.setSelectedIndex(selectedIndex);

        }
    }


    @Override
    public void onSelect(int index) {
        if (manager != null) {

            // The list is read again at select time, and index is a row position in it once the
            // null items, which got no row, are left out.
            ArrayList<SearchEngineItem> items = manager.getSearchItems();

            if (items != null && items.size() > 0) {

                // Copied so that removing nulls leaves the manager's list untouched and the
                // remaining positions match the rows.
                items = new ArrayList<SearchEngineItem>(items);
                items.removeAll(java.util.Collections.singleton(null));
                SearchEngineItem item = items.get(index);

                manager.setDefaultEngine(item.pageKey);
            }

        }
    }

}
