package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;

/**
 * The staggered columns of a QBWaterFallView.
 */
public class WaterfallLayoutManager extends StaggeredGridLayoutManager {
    public WaterfallLayoutManager(Context context, int spanCount) {
        super(spanCount);
    }
}
