/*
 * A ScrollbarRecyclerView in a vertical linear layout, with no drag image and no drop animation.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;

public class EditableListView extends ScrollbarRecyclerView{
	
	public EditableListView(Context context) {
		this(context, false, false);
	}
	
	public EditableListView(Context context, boolean enableFastScroller, boolean enableItemViewPool) {
		super(context, enableFastScroller, enableItemViewPool);
		setLayoutManager(new LinearLayoutManager(context));
		setDrawDragImage(false);
		setDropAnimationEnabled(false);
	}
}
