/*
 * Feeds an editable recycler view with one header row (a ChapterIntroView) followed by one row per
 * chapter (a ChapterSourceItem). setChapters rebuilds the item list. getItemViewType maps the
 * header to layout type 0 and chapters to type 1; createItemHolder builds a view for each type,
 * and onBindCell fills it. Clicks go to the NovelChapterPage given through onUploadStarted, so
 * that call must come before any click. columnCount and purchasedIds are handed to each chapter
 * row when it is bound.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

public class ChapterListAdapter2 extends EditableAdapter implements EditableAdapter.ItemListener {
   private Context context;
   final int itemHeight;
   private NovelChapterPage listener;
   private ArrayList<ListItem> items;
   private int columnCount;
   final int headerHeight;
   private SerialNavigator chapterState;
   private HashSet<Integer> purchasedIds;


   public ChapterListAdapter2(Context context, ScrollbarRecyclerView view, SerialNavigator chapterState) {
      super(view);
      this.context = null;
      this.items = new ArrayList<>();
      this.columnCount = 1;
      this.itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ahn);
      this.headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ahs);
      this.chapterState = null;
      this.purchasedIds = null;
      this.context = context;
      this.chapterState = chapterState;
      // Registering itself lets onItemClick and the other callbacks below receive the row events.
      this.setListener(this);
   }

   @Override
   public EditableItemBase createItemHolder(ViewGroup group, int layoutType) {
      EditableItemBase holder = null;
      Context context = group.getContext();
      switch(layoutType) {
      case 0:
         holder = new EditableItemBase();
         ChapterIntroView intro = new ChapterIntroView(context, this.headerHeight, this.chapterState);
         intro.setClickable(true);
         holder.contentView = intro;
         break;
      case 1:
         holder = new EditableItemBase();
         ChapterSourceItem item = new ChapterSourceItem(context, false);
         holder.contentView = item;
      }

      return holder;
   }

   public ArrayList<ListItem> getItems2() {
      return this.items;
   }

   @Override
   public boolean onItemLongClick(View view, int index) {
      return false;
   }

   @Override
   public void onItemClick(View item, int index, EditableItemBase cell) {
      // Index 0 is the header row, whose chapter is null; chapter rows start at index 1.
      if(index >= 0 && index < this.items.size()) {
         ListItem listItem = this.items.get(index);
         if(listItem != null) {
            // listener stays null until onUploadStarted has been called.
            this.listener.openChapter(listItem.chapter);
            StatManager3.getInstance().reportBehaviorOnce("H36");
         }

      }
   }

   @Override
   public void onItemSelectChanged(View sv, int index, EditableItemBase cell) {}

   @Override
   public void onItemCheckChanged(View view, int index, boolean checked) {}

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getBaseType(int position) {
      // Every position reports the same constant base type.
      return 2147483543;
   }

   @Override
   public int getItemHeight(int position) {
      // The header carries headerHeight, and chapter rows keep the itemHeight default from
      // ListItem.
      return this.items.get(position).height;
   }

   @Override
   public int getTotalHeight() {
      int total = 0;
      for(ListItem item : this.items) {
         // The total is the sum of row heights, e.g. one header and three chapters gives
         // headerHeight + 3*itemHeight.
         total = item.isHeader ? this.headerHeight + total : this.itemHeight + total;
      }

      return total;
   }

   public void onUploadStarted(NovelChapterPage listener) {
      this.listener = listener;
   }

   @Override
   public int getItemViewType(int position) {
      // Header rows map to type 0 and chapter rows to type 1, matching the cases in
      // createItemHolder.
      return this.items != null?(this.items.get(position).isHeader?0:1):1;
   }

   @Override
   public void onBindCell(EditableItemBase cell, int itemIndex, int layoutType) {
      super.onBindCell(cell, itemIndex, layoutType);
      // For the header, chapter is null, but it is only used in the ChapterSourceItem branch.
      BookInfo chapter = this.items.get(itemIndex).chapter;
      if(cell.contentView instanceof ChapterIntroView) {
         cell.setEditable(false);
         cell.setSelectable(false);
         cell.setDraggable(false);
         cell.setPinned(false);
      } else if(cell.contentView instanceof ChapterSourceItem) {
         ChapterSourceItem item = (ChapterSourceItem)cell.contentView;
         // A row is marked selected when its chapter's cpId equals columnCount; bind must precede
         // enable because enable reads the bound state.
         item.bind(chapter.cpId == this.columnCount, chapter, this.chapterState, this.purchasedIds);
         item.enable();
         cell.setEditable(false);
         cell.setSelectable(false);
         cell.setDraggable(false);
         cell.setPinned(false);
      }

   }

   public void setChapters(ArrayList<BookInfo> chapters) {
      // The header is always inserted first, so the chapter at list index i ends up at adapter
      // position i + 1.
      this.items.clear();
      ListItem header = new ListItem();
      header.chapter = null;
      header.isHeader = true;
      header.height = this.headerHeight;
      this.items.add(header);
      for(BookInfo chapter : chapters) {
         ListItem listItem = new ListItem();
         listItem.chapter = chapter;
         this.items.add(listItem);
      }

   }

   public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
   }

   public void setPurchasedIds(HashSet<Integer> purchasedIds) {
      this.purchasedIds = purchasedIds;
   }

   public class ListItem {
      public BookInfo chapter;
      public boolean isHeader = false;
      /**
       * This initializer reads the outer final itemHeight, which the adapter constructor assigns
       * before any ListItem can be created.
       */
      public int height = ChapterListAdapter2.this.itemHeight;
   }
}
