/*
 * Adapts a list of HistoryItem rows to an EditableListView for a VideoListPage owner. The owner
 * creates the row views, receives taps through bindView and onBindItem, and supplies a single
 * per-row height through getContentCount. All rows share one view type, and the list is replaced
 * as a whole through setItems.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter.ItemListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

import java.util.ArrayList;

/**
 * 
 *  历史tab ListAdapter
 * 
 */
public class VideoListAdapter extends EditableAdapter implements ItemListener {
	/**
	 * setItems stores the caller's list itself, so later changes to that list show up here.
	 */
	private ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
	private Context context;
	private EditableListView listView;
	protected VideoListPage owner = null;
	public VideoListAdapter(Context context, VideoListPage owner,
			EditableListView listView) {
		super(listView);
		this.context = context;
		this.owner = owner;
		this.listView = listView;
		setListener(this);
	}

	/**
	 * Every holder is selectable and draggable, and its content view comes from the owner.
	 */
	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
		EditableItemBase item = new EditableItemBase();
		item.setSelectable(true);
		item.setDraggable(true);
		VideoItemView2 container = owner.createItemView(context, listView);
		item.contentView = container;

		return item;
	}

	/**
	 * Passes the row's data item to the owner by position.
	 */
	public void onClickItem(int position) {
		owner.onBindItem(items.get(position));
	}

	@Override
	public void onItemClick(View v, int position, EditableItemBase cell) {
		owner.bindView(cell.contentView);
	}

	@Override
	public boolean onItemLongClick(View v, int position) {
		return false;
	}

	@Override
	public void onItemCheckChanged(View v, int index, boolean checked) {
	}

	@Override
	public void onItemSelectChanged(View v, int position, EditableItemBase cell) {
	}

	@Override
	public int getItemViewType(int position) {
		return Integer.MAX_VALUE - 104;
	}

	@Override
	public void onBindCell(EditableItemBase cell, int position,
			int selectedItemCount) {
		// The base cell binding runs before the row data is bound into the view.
		super.onBindCell(cell, position, selectedItemCount);
		((VideoItemView2) cell.contentView).bindData(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemHeight(int p) {
		return owner.getContentCount();
	}

	@Override
	public int getContentHeight() {
		int count = items.size();
		int topHeight = 0;
		for (int i = 0; i < count; i++) {
			topHeight += getItemHeight(i);
		}
		return topHeight;
	}

	@Override
	public void onItemChanged(int position) {
		if(owner != null && position == 1){
			owner.prepare();
			return;
		}
	}
    /**
     * Returns null for an index outside the list, such as -1 or the list size.
     */
    public HistoryItem getItem4(int index){
        if(index >= 0 && items.size() > index){
    	    return items.get(index);
        }else{
        	return null;
        }
    }
    public void setItems(ArrayList<HistoryItem> items){
    	this.items = items;
    }
}
