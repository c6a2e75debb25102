/*
 * Shows the list box rows in an EditableListView inside a borderless dialog that dims the page
 * behind it and closes on an outside touch. The constructor wires the adapter and the list view to
 * each other; showWithWidth then sizes the window to the given width and to at most
 * MAX_VISIBLE_ITEMS rows, scrolls a preselected row into view and shows the dialog. showWithWidth
 * casts the adapter to ListBoxAdapter, so only that adapter can be passed.
 */
package com.tencent.mtt.base.listbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

public class ListDialog extends Dialog {
    public static int MAX_VISIBLE_ITEMS = 9;

    /**
     * Replaced in the constructor by nine item heights; for example, 96 px rows at density 2 give
     * 864 px.
     */
    private int maxHeight = 830;
    private EditableListView listView;
    private boolean multiSelect = true;
    private Context context = null;

    EditableAdapter adapter;

    public ListDialog(Context context, EditableAdapter editableAdapter, boolean multiSelect) {
        super(context, R.style.x5_MttFuncWindowTheme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        listView = new EditableListView(context, multiSelect, false);

        editableAdapter.setRecyclerView(listView);

        listView.setBackgroundColor(Color.WHITE);
        listView.setSwipeEnabled(false);
        // a single-choice row answers its click (ListBoxAdapter.onItemClick)
        listView.setItemClickEnabled(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        listView.setAdapter(editableAdapter);
        listView.setLayoutParams(lp);
        adapter = editableAdapter;

        setContentView(listView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Window window = getWindow();
        WindowManager.LayoutParams lp2 = window.getAttributes();
        lp2.dimAmount = 0.5f;
        window.setAttributes(lp2);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // An outside touch dismisses the dialog, which runs the adapter's dismiss listener and
        // sends its reply.
        setCanceledOnTouchOutside(true);

        maxHeight = ListBoxAdapter.dpToPx(context, ListBoxAdapter.ITEM_HEIGHT_DP) * MAX_VISIBLE_ITEMS;

        this.context = context;
    }

    public void setSelectedIndex(int index) {
        // 1 is the select mode, in which rows show their check boxes
        listView.mode = index;
    }

    public void showWithWidth(int width) {
        if (null != adapter) {
            ListBoxAdapter wa = ((ListBoxAdapter) adapter);
            int selectedIndex = wa.getSelectedIndex();
            if (null != wa && selectedIndex != -1) {
                int count = wa.getItemCount();
                int offset = 0;
                // Near the top no scroll is needed; for example, selected row 5 stays at offset 0.
                if (selectedIndex < MAX_VISIBLE_ITEMS) {
                    offset = 0;
                } else if (count - selectedIndex < MAX_VISIBLE_ITEMS) {
                    int ithe = ListBoxAdapter.dpToPx(context, ListBoxAdapter.ITEM_HEIGHT_DP);
                    offset = (count - MAX_VISIBLE_ITEMS) * ithe;
                } else {
                    // Otherwise the selected row is scrolled to the top: with 30 rows and row 10
                    // selected the offset is 10 rows.
                    offset = ListBoxAdapter.dpToPx(context, ListBoxAdapter.ITEM_HEIGHT_DP) * selectedIndex;
                }
                listView.scrollToPositionOffset(0, -offset);
            }

            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.gravity = Gravity.CENTER;
            p.x = 0;

            // The window is as tall as all rows but no taller than maxHeight, so short lists leave
            // no empty space.
            int height = (maxHeight > adapter.getTotalHeight()) ? adapter.getTotalHeight() : maxHeight;
            adapter.getItemHeight(0);
            p.y = 0;
            p.width = width;
            p.height = height;
            getWindow().setAttributes(p);
            super.show();
        }
    }
}
