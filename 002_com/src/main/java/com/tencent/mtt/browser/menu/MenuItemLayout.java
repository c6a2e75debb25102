package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;

/**
 * Vertical list of item views. addItem only records a view; attachItems attaches the recorded views.
 */
public class MenuItemLayout extends SkinLinearLayout
{

    private ArrayList<QBImageTextView> items;

    public MenuItemLayout(Context context)
    {
        super(context);
        items = new ArrayList<QBImageTextView>();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void attachItems()
    {
        // Clearing first lets attachItems be called again without adding duplicates. A view attached to
        // another parent makes addView throw IllegalStateException.
        removeAllViews();
        if (items != null && items.size() > 0)
        {
            int size = items.size();
            for (int i = 0; i < size; i++)
            {
                this.addView(items.get(i));
            }
        }
    }

    public void addItem(QBImageTextView view)
    {
        items.add(view);
    }

}
