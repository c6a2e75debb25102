/*
 * Hosts the fast-link grid in a skinned linear layout. It builds a four-column EditableGridView,
 * attaches a FastLinkAdapter, turns off scrollbars, overscroll and touch, and sizes the grid to
 * two item rows. refresh() forwards to the adapter, which reloads page 0.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableGridView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class FastLinkContainer extends SkinLinearLayout
{
    private EditableGridView recyclerView = null;
    private FastLinkAdapter adapter = null;

	public FastLinkContainer(Context context)
	{
		super(context);
		
		setPadding(0, 0, 0, 0);

        // Four columns; together with the two-row height below, this gives room for eight cells.
        recyclerView = new EditableGridView(context, 4);
        adapter = new FastLinkAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setFastScrollerEnabled(false);
        recyclerView.setVerticalScrollbarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setEdgeOverscroll(false);
        recyclerView.setTouchEnabled(false);

        // Two rows of FastLinkItem.itemHeight: an itemHeight of 100px makes the grid 200px tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FastLinkItem.itemHeight * 2);
        lp.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6h);
        addView(recyclerView, lp);
	}
	
	public void refresh()
	{
        if (adapter != null)
        {
            adapter.refresh();
        }
	}
}
