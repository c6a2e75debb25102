/*
 * Shows the buy window's chapter pages as text rows with a fixed height, and turns off editing,
 * selecting, dragging and pinning on every row. pages holds the rows and pager.index the chosen
 * one. A click sets that index, and notifyDataChanged copies the chosen page into allBooks, then
 * enables confirmButton only when some chapter in it is not in purchasedIds. sortChapters flips
 * the order in place and must run before setAscending stores the new order, because it compares
 * against the old one.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The rows of the chapter-buying window: one row a page of up to 20 chargeable chapters, from its
 * first chapter to its last. Tapping a row chooses its chapters (allBooks) to buy, and the
 * confirm button is enabled once a row with unbought chapters is chosen.
 */
public class ChapterListAdapter extends EditableAdapter implements EditableAdapter.ItemListener {
    /** The pages and the one chosen. */
    public static class Pager {
        public ArrayList<ArrayList<BookInfo>> pages;
        public int index = 0;
    }

    public StyledButton confirmButton;
    public PageStack pageWindow;
    /** Price factor in ten-thousandths; negative until the server told it. */
    public int discountRate = -1;
    /**
     * Holds chapters' updateFlag values. Null counts every chapter as unbought.
     */
    public HashSet<Integer> purchasedIds;
    public ArrayList<ArrayList<BookInfo>> pages;
    public final Pager pager = new Pager();
    public final ArrayList<Integer> pageFirstIds = new ArrayList<Integer>();
    public ArrayList<BookInfo> allBooks = new ArrayList<BookInfo>();
    public boolean ascending = true;
    /**
     * Read once in the constructor. Every row uses this height.
     */
    final int itemHeight;

    public ChapterListAdapter(EditableListView view) {
        super(view);
        this.itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ahn);
        // Routes row clicks back to onItemClick.
        setListener(this);
    }

    /** Reverses the order of the pages and of the chapters in them when the order changes. */
    public void sortChapters(boolean ascending) {
        // Does nothing when the order is unchanged, so calling it twice with the same value does
        // not flip the pages back.
        if (pages == null || ascending == this.ascending) {
            return;
        }
        Collections.reverse(pages);
        for (ArrayList<BookInfo> page : pages) {
            Collections.reverse(page);
        }
        Collections.reverse(pageFirstIds);
        if (!pages.isEmpty()) {
            // Keeps the same page chosen. Example: with 5 pages, index 1 becomes 5 - 1 - 1 = 3.
            pager.index = pages.size() - 1 - pager.index;
        }
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        notifyDataChanged();
    }

    /** Makes allBooks the chosen page's chapters and refreshes the rows and the button. */
    public void notifyDataChanged() {
        allBooks = new ArrayList<BookInfo>();
        // An index out of range leaves allBooks empty, which also disables the button.
        if (pages != null && pager.index >= 0 && pager.index < pages.size()) {
            allBooks.addAll(pages.get(pager.index));
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(countUnbought(allBooks) > 0);
        }
        notifyDataSetChanged();
    }

    int countUnbought(ArrayList<BookInfo> chapters) {
        int count = 0;
        for (BookInfo chapter : chapters) {
            // Counts chapters whose updateFlag is not among the bought ids.
            if (purchasedIds == null || !purchasedIds.contains(chapter.updateFlag)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup group, int layoutType) {
        EditableItemBase holder = new EditableItemBase();
        TextView row = new TextView(group.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.hl), 0, 0, 0);
        holder.contentView = row;
        return holder;
    }

    @Override
    public void onBindCell(EditableItemBase cell, int itemIndex, int layoutType) {
        super.onBindCell(cell, itemIndex, layoutType);
        // Skips cells with no TextView and indexes past the pages.
        if (!(cell.contentView instanceof TextView) || pages == null || itemIndex >= pages.size()) {
            return;
        }
        ArrayList<BookInfo> page = pages.get(itemIndex);
        TextView row = (TextView) cell.contentView;
        String first = page.isEmpty() ? "" : page.get(0).serialName;
        String last = page.isEmpty() ? "" : page.get(page.size() - 1).serialName;
        // A page with one chapter shows just its name. An empty page shows empty text.
        row.setText(page.size() > 1 ? first + " - " + last : first);
        boolean chosen = itemIndex == pager.index;
        // A page with every chapter bought is grey whether chosen or not. Otherwise the chosen
        // page gets its own colour.
        row.setTextColor(countUnbought(page) == 0 ? Color.GRAY : (chosen ? Color.rgb(0x2E, 0x8B, 0x57) : Color.BLACK));
        cell.setEditable(false);
        cell.setSelectable(false);
        cell.setDraggable(false);
        cell.setPinned(false);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemHeight(int position) {
        return itemHeight;
    }

    @Override
    public void onItemClick(View item, int index, EditableItemBase cell) {
        // Clicks outside the pages are ignored, keeping the current choice.
        if (pages != null && index >= 0 && index < pages.size()) {
            pager.index = index;
            notifyDataChanged();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int index) {
        return false;
    }

    @Override
    public void onItemSelectChanged(View view, int index, EditableItemBase cell) {
    }

    @Override
    public void onItemCheckChanged(View view, int index, boolean checked) {
    }
}
