/*
 * Shows a title bar over a list of video groups, backed by GroupListAdapter. The owning
 * RadarWindow is both the page's parent and the adapter's listener, so tapping a group pushes its
 * detail page.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class RadarListPage extends PageView {

    GroupListAdapter adapter = null;
    /**
     * Passed to the VideoTitleBar as its text.
     */
    protected String placeholderText = ResourceHelper
            .getStringById(R.string.video_around_place);
    private VideoTitleBar searchBar ;
    private EditableListView recyclerView;

    public RadarListPage(Context context, FrameLayout.LayoutParams params, RadarWindow parent, ArrayList<RadarInfo.VideoGroup> groups) {
        super(context, params, parent);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams ll_lp = new FrameLayout.LayoutParams(-1, -1);
        addView(ll, ll_lp);

        {
            searchBar = new VideoTitleBar(context, placeholderText);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    -1, ResourceHelper.getDimensionPixelSize(R.dimen.video_title_bar_height));
            ll.addView(searchBar, lParams);

            recyclerView = new EditableListView(context);
            recyclerView.setResourceKeys(ViewBackgroundHelper.NONE,
                            "theme_func_content_bkg_normal");

            adapter = new GroupListAdapter(context, parent, recyclerView);
            // The groups are handed over before setAdapter so the first layout already has the
            // items.
            adapter.setGroups(groups);
            recyclerView.setAdapter(adapter);
            // Every row shares one height, matching the single itemHeight the adapter reports.
            recyclerView.setFixedItemHeight(true);
            recyclerView.setItemInfo(new ScrollbarRecyclerView.ItemInfo(1,
                    ViewBackgroundHelper.NONE,
                    "theme_color_setting_item_line", 0, 0));
            // Group rows are never in selection mode.
            recyclerView.selectable = false;

            lParams = new LinearLayout.LayoutParams(-1, -1);
            ll.addView(recyclerView, lParams);
        }

    }

    @Override
    public boolean can(int what) {
        // Requests 4, 5 and 6 are always allowed; every other request defers to PageView.
        boolean d = false;
        switch (what) {

            case 4:
            case 5:
            case 6:
                d = true;
                break;
            default:
                d = super.can(what);

        }
        return d;
    }

    @Override
    public boolean pageUp(boolean smooth) {
        // Reports success without scrolling.
        return true;
    }

    @Override
    public boolean pageDown(boolean smooth) {
        return true;
    }

    @Override
    public void switchSkin() {
        // Refreshes the bar's skin and rebinds the rows so they pick up the new theme.
        searchBar.switchSkin();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {

    }

}
