package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;

/**
 * A vertical list: one item to a row, the grid's layout with a single span.
 */
public class LinearLayoutManager extends GridLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context, 1);
    }
}
