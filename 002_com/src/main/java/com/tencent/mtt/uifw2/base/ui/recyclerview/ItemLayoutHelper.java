package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.View;

/**
 * Reads where an item sits in its list.
 */
public final class ItemLayoutHelper {
    private ItemLayoutHelper() {
    }

    /** The item's top edge, margin included, in the list's coordinates; 0 for no view. */
    public static int getItemTop(View view) {
        if (view == null) return 0;
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        int margin = lp instanceof android.view.ViewGroup.MarginLayoutParams ? ((android.view.ViewGroup.MarginLayoutParams) lp).topMargin : 0;
        return view.getTop() - margin;
    }
}
