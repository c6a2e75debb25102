/*
 * A ScrollbarRecyclerView laid out as a grid with the given span count, using drag mode 2 and with
 * swiping turned off.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;

public class EditableGridView extends ScrollbarRecyclerView{

	public EditableGridView(Context context, int spanCount) {
		this(context, false, false, spanCount);
	}
	
	public EditableGridView(Context context, boolean enableFastScroller, boolean enableItemViewPool, int spanCount) {
		super(context, enableFastScroller, enableItemViewPool);
		setLayoutManager(new GridLayoutManager(context, spanCount));
		setDragMode(2);
		setSwipeEnabled(false);
	}

	public void setSpanCount(int spanCount){
		((GridLayoutManager)getLayoutManager()).setSpanCount(spanCount);
	}
}
