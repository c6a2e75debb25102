/*
 * Backs the web page's list box popup with a recycler adapter: it holds the ListItem rows, builds
 * ListItemView cells and turns the user's choice into a reply to the IX5WebView. A caller must run
 * setItems and then setDialog before showing the dialog, since setItems fixes the width and the
 * first preselected row that ListDialog.showWithWidth reads, and setDialog installs the dismiss
 * listener that sends the reply. In single-choice mode a click on an enabled row replies at once,
 * and the dismiss listener only replies when no click did. In multi-choice mode the reply is built
 * from the checked positions when the dialog closes.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

public class ListBoxAdapter extends EditableAdapter implements EditableAdapter.ItemListener {
    public static int TYPE_CHECKED = 1001;
    public static int TYPE_NORMAL = 1002;
    public static int ITEM_TEXT_SIZE = 17;
    public static int ITEM_HEIGHT_DP = 48;
    public static int TEXT_SIZE_DP = 12;

    private Context mContext = null;
    private ListDialog dialog = null;
    private IX5WebView webView = null;
    private boolean multiSelect = false;

    private List<ListItem> listItems = null;
    private int itemHeight = 0;
    /**
     * Stays -2 until an enabled row is clicked, so a single-choice dialog closed any other way,
     * such as by a touch outside, replies -2.
     */
    private int result = -2;
    /**
     * Set when onItemClick has already replied; the dismiss listener reads and clears it so each
     * dialog sends one single-choice reply.
     */
    private boolean replied = false;
    /**
     * Despite the name, setItems stores the computed dialog width here, and ListBoxController
     * passes it to showWithWidth.
     */
    private int listHeight = 0;
    private int lastHeight = 0;
    /**
     * Index of the first row whose initiallySelected flag is set, or -1 when there is none;
     * ListDialog scrolls to it.
     */
    private int selectedIndex = -1;
    public ListBoxAdapter(Context context, IX5WebView view, boolean multiSelect) {
        super(null);
        mContext = context;
        webView = view;
        this.multiSelect = multiSelect;
        listItems = new ArrayList<ListItem>();
        itemHeight  = dpToPx(mContext, ITEM_HEIGHT_DP);
        setListener(this);
    }


    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Truncates toward zero: 48 dp at density 2.75 gives 132 px, and at density 1.5 gives 72
        // px.
        return (int)(dp * displayMetrics.density);
    }

    // The width is always 70% of the screen width, independent of the items.
    private int computeWidth(List<ListItem> items, int textsize) {
        int width = 0;

        WindowManager windowManager = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        width = (int)(display.getWidth() * 0.7);
        return width;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getBaseType(int position) {
        return Integer.MAX_VALUE - 104;
    }

    @Override
    public int getItemHeight(int position) {
        return itemHeight;
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).multiChoice ? TYPE_CHECKED : TYPE_NORMAL;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        EditableItemBase item = new EditableItemBase();
        // The dp value becomes the cell's left padding in pixels, not its text size: 17 dp for
        // normal rows and 12 dp for checked rows.
        int size = viewType == TYPE_NORMAL ? ITEM_TEXT_SIZE : 12;
        item.contentView = new ListItemView(mContext, dpToPx(mContext, size));
        return item;
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        // Multi-choice clicks do nothing here; their reply comes from the checked positions on
        // dismiss.
        if (view == null || multiSelect == true) {
            return;
        }
        ListItemView tv = (ListItemView)item.contentView;
        // applyHighlight returns true for a disabled row, so clicks on disabled rows are ignored
        // and the dialog stays open.
        if (!tv.applyHighlight()) {
        	result = tv.getIndex();
        	if (webView != null) {
        		// This replies before dismissing, and the dismiss listener then skips its reply.
        		webView.replyListBox(result);
        		replied = true;
        	}
            dialog.dismiss();
        }
    }
    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {

    }

    @Override
    public void onItemSelectChanged(View itemView, int position, EditableItemBase item) {

    }

    public void setDialog(ListDialog dia) {
        dialog = dia;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (multiSelect) {
                    // Every row starts false and only positions reported by getCheckedPositions
                    // are set: with 4 rows and checks at 1 and 3 the reply is false, true, false,
                    // true.
                    boolean[] selected = new boolean[getItemCount()];
                    for (int i=0 ; i < getItemCount(); i++) {
                        selected[i] = false;
                    }
                    ArrayList<Integer> selectedIds = getCheckedPositions();
                    if (selectedIds != null && selectedIds.size() > 0) {
                        for (int i=0; i < selectedIds.size(); i++) {
                            selected[selectedIds.get(i)] = true;
                        }
                    }

                    webView.replyMultiListBox(getItemCount(), selected);
                } else {
                    // Resetting replied after the check keeps the flag from suppressing a reply in
                    // a later dismiss.
                    if (!replied) {
                        webView.replyListBox(result);
                    }
                    replied = false;
                }
                dialog.dismiss();
            }
        });
    }

   @Override
    public void onBindCell(EditableItemBase holder, int position, int index) {
       holder.setSelectable(recyclerView.selectable);
       super.onBindCell(holder, position, index);
        ListItem item = listItems.get(position);
        ListItemView vitem = ((ListItemView) holder.contentView);
        // The row's checked flag is passed as the selected argument, which gives a single-choice
        // row the checked color.
        vitem.bind(item.text, item.checked, item.enabled, item.multiChoice, TEXT_SIZE_DP, position);
    }

    public void setItems(List<ListItem> items) {
        listItems = items;
        // The value stored through setListHeight is the dialog width from computeWidth, not a
        // height.
        setListHeight(computeWidth(listItems, dpToPx(mContext, TEXT_SIZE_DP)));
        selectedIndex = -1;
        for (int i=0; i < listItems.size(); i++) {
            if (listItems.get(i).initiallySelected) {
                selectedIndex = i;
                break;
            }
        }
    }

    public int getListHeight() {
        return listHeight;
    }

    void setListHeight(int hh) {
        listHeight = hh;
        lastHeight = hh;
    }

    @Override
    public int getTotalHeight() {
        // Unclipped height of all rows; with 20 rows of 144 px it is 2880, and ListDialog caps the
        // window at nine rows.
        return itemHeight * listItems.size();
    }
}
