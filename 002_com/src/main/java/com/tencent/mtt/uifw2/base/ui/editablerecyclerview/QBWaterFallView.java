/*
 * A ScrollbarRecyclerView laid out by WaterfallLayoutManager. Its LayoutParams add a spanIndex
 * field.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.WaterfallLayoutManager;

public class QBWaterFallView extends ScrollbarRecyclerView {

	public QBWaterFallView(Context context, boolean enableFastScroller, boolean enableItemViewPool, int spanCount) {
		super(context, enableFastScroller, enableItemViewPool);
		
		setLayoutManager(new WaterfallLayoutManager(context, spanCount));
	}
	
	public static class LayoutParams extends RecyclerView.LayoutParams {
	    /**
	     * It starts at -1, which is outside the valid span indexes that begin at 0, until a value
	     * is assigned.
	     */
	    public int spanIndex = -1;

	    public LayoutParams(int width, int height) {
	        super(width, height);
	    }

	    public LayoutParams(Context c, AttributeSet attrs) {
	        super(c, attrs);
	    }
	}
}
