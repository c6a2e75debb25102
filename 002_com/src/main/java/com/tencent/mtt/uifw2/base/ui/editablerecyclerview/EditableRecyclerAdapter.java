/*
 * Maps at most two groups onto flat RecyclerView positions. Each group takes a header position at
 * its start followed by its items, so a group with start s and count c covers s..s+c, and the next
 * group starts at s+c+1. buildGroups fills the GroupInfo list, and view type, binding and header
 * tests all walk it. For drag moves, snapshotGroups copies the layout first, canSwap resolves the
 * source in that copy and the target in the live list, and swapGroups shifts one item slot between
 * groups. Each cell is wrapped in an EditableItemView, and clicks go to the EditableRecyclerView
 * given at construction.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class EditableRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Items per row. It must be positive, because buildGroups, swapGroups and getTotalCount take a
	 * modulo by it.
	 */
	private int spanCount;
	private ArrayList<GroupInfo> groups = new ArrayList<>();
	private EditableRecyclerView listener = null;
	/**
	 * Filled by snapshotGroups; canSwap looks up drag sources here.
	 */
	private ArrayList<GroupInfo> visibleGroups = new ArrayList<>();
	
	public EditableRecyclerAdapter(EditableRecyclerView listener, int spanCount) {
		this.spanCount = spanCount;
		this.listener = listener;
	}
	
	public abstract int getGroupCount();
	public abstract int getGroupSize(int group);
	public abstract View onCreateItemView(ViewGroup parent);
	protected abstract int getItemHeight();
	public abstract View onCreateHeaderView(ViewGroup parent);
	public abstract void bindHeader(View view, int index);
	public abstract void bindContent(ScrollbarRecyclerView.EditableViewHolder viewHolder, View view, int groupIndex, int itemIndex);
	protected abstract boolean canMoveTo(int groupfrom, int fromItemIndex, int groupTo, int toItemIndex);
	protected abstract int getGroupItemCount(int group);
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int fromPos, int toPos) {
		bindItem((ScrollbarRecyclerView.EditableViewHolder) holder, position, fromPos, toPos);
	}
	
	public ArrayList<GroupInfo> getGroups(){
		return groups;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Headers get view type 0 and every other position gets 1, including positions outside all
		// groups.
		return isGroupHeader(position)?0 : 1;
	}
	
	@Override
	public int getHeaderCount() {
		return 0;
	}
	
	@Override
	public int getHeaderType() {
		return 0;
	}
	
	@Override
	public View getHeaderView(int type) {
		return null;
	}
	
	@Override
	public int getHeaderSpan(int type) {
		return 0;
	}
	
	@Override
	public int getFooterCount() {
		return 0;
	}
	
	@Override
	public int getFooterViewType(int position) {
		return 0;
	}
	
	@Override
	public View getFooterView(int type) {
		return null;
	}
	
	/**
	 * 如果有多个region需要重载这个方法
	 */
	public void buildGroups() {
		int groupCount = getGroupCount();
		//暂不支持多region
		if(groupCount > 2) throw new IllegalArgumentException("rigion count not suport now");
		GroupInfo g;
		// Appends to the existing list without clearing it. With spanCount 3 and sizes 4 and 2,
		// group 0 gets start 0 and tail 3 - 4 % 3 = 2, and start becomes 0 + 4 + 1 = 5. Group 1
		// then gets start 5 and tail 3 - 2 = 1. A size that is a multiple of spanCount gives tail
		// spanCount, not 0.
		int start = 0;
		for(int i = 0; i < groupCount; ++i) {
			g = new GroupInfo();
			g.index = i;
			g.count = getGroupSize(i);			
			g.start = start;
			g.tail = spanCount - g.count % spanCount;
			start += g.count;
			start++;
			groups.add(g);
		}
	}

	/**
	 * Replaces the snapshot with separate copies of every group, so later swapGroups changes do
	 * not reach it.
	 */
	public void snapshotGroups() {
		if (groups == null)return;
		if (visibleGroups != null) {
			visibleGroups.clear();
		}
		
		Iterator<GroupInfo> iter = groups.iterator();
		while (iter.hasNext()) {
			visibleGroups.add(iter.next().copy());
		}
	}
	
	@Override
	public int getTotalCount() {
		GroupInfo g;
		int count = 0, deltaCount = 0;
		// For each group, adds getGroupItemCount plus one getItemHeight per started row. With
		// spanCount 3 and count 4, indices 0 and 3 start rows, which adds two item heights.
		for(int i = 0; i < groups.size(); ++i) {
			g = groups.get(i);
			deltaCount = getGroupItemCount(g.index);
			count += deltaCount;
			for(int mod = 0; mod < g.count; ++mod) {
				if(mod % spanCount == 0) {
					count += getItemHeight();
				}
			}
		}
		return count;
	}
	
	@Override
	public int getItemCount() {
		// The last group ends at start + count, so the count is one past that: 5 + 2 + 1 = 8 for
		// the groups in the buildGroups example. An empty group list gives 0.
		if (groups.size() > 0) {
			GroupInfo last = groups.get(groups.size() - 1);
			if (last != null) {
				int start = last.start;
				return last.count + start + 1;
			}
		}
		return 0;
	}

	public final ScrollbarRecyclerView.EditableViewHolder createHolder(RecyclerView parent, int viewType) {
		// The created view goes in with addView, not setContentView, so the cell's contentView
		// stays null and its swipe offset reads as 0. Because the view is added first it is child
		// 0, which bindItem reads.
		EditableItemView ov = new EditableItemView(parent.getContext(), parent);
		View view = null;

		EditableItemBase ii = new EditableItemBase();
		if(viewType == 1){
			view = onCreateItemView(parent);
			ii.setEditable(true);
		}else if(viewType == 0){
			view = onCreateHeaderView(parent);
			ii.setEditable(true);
		}
		ov.addView(view);
		// the cell's check box (maskView), which the holder takes and bindContent enables
		ov.addDeleteButton();
		ov.viewHolder = new ScrollbarRecyclerView.EditableViewHolder(ov, parent) {
			@Override
			public void onPositionChanged(int oldPosition) {

			}
		};
		ov.viewHolder.setItemListener(ii);
		ov.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return ov.viewHolder;
	}

	public void swapGroups(int fromPosition, int toPosition) {
		// Here the arguments are indexes into groups. One item slot leaves the from group; if a
		// later group gains it, that group's start drops by one, and if an earlier group gains it,
		// the from group's start rises by one. For groups (start 0, count 4) and (5, 2) with
		// spanCount 3, swapGroups(0, 1) gives (0, 3) and (4, 3), both with tail 3, and the item
		// count stays 8.
		if(groups == null || fromPosition == toPosition) return;		
		if(fromPosition < toPosition) {
			GroupInfo g0 = groups.get(fromPosition);
			g0.count--;
			g0.tail = spanCount - g0.count % spanCount;
			GroupInfo g = groups.get(toPosition);
			g.count++;
			g.start--;
			g.tail = spanCount - g.count % spanCount;			
		}else{ 
			GroupInfo g0 = groups.get(fromPosition);
			g0.count--;
			g0.start++;
			g0.tail = spanCount - g0.count % spanCount;
			GroupInfo g = groups.get(toPosition);
			g.count++;
			g.tail = spanCount - g.count % spanCount;
		}
	}
	
	/**
	 * @param position
	 * @param isFrom isFrom 为true时在snapshotGroups保存的分组中查找
	 */
	public Point findPosition(int position, boolean isFrom) {
		// Returns x = group index and y = position - start - 1, so a header gives y = -1 and the
		// first item gives y = 0. For the buildGroups example, position 6 maps to (1, 0). Returns
		// null when no group contains the position.
		Point p = new Point();
		GroupInfo g;
		ArrayList<GroupInfo> list = isFrom ? visibleGroups : groups;
 		for(int i = 0; i < list.size(); ++i) {
			g = list.get(i);
			if(g.contains(position)) {
				p.x = g.index;
				p.y = position - g.start - 1;
				return p;
			}
		}
		return null;
	}

	@Override
	public boolean isGroupHeader(int position){
		GroupInfo g;
		boolean result = false;
		// The first group whose range holds the position decides, and only that group's start
		// position counts as a header.
		for(int i = 0; i < groups.size(); ++i) {
			g = groups.get(i);
			if(g.contains(position)) {
				result = g.isStart(position);
				break;
			}
		}
		return result;
	}
	
	@Override
	public final boolean canSwap(int fromPosition, int toPosition) {
		if(visibleGroups == null) return false;
		boolean result = false;
		// If either lookup fails the move is refused without asking canMoveTo; before any snapshot
		// the source list is empty, so every swap is refused.
		Point from = this.findPosition(fromPosition, true);
		Point to = this.findPosition(toPosition, false);
		if(from == null || to == null) {
			result = false;
		}else{
			result = canMoveTo(from.x, from.y, to.x, to.y);
		}
		return result;
	}
	
	protected void onGroupItemEvent(View item, long id, int group, int position){}
	
	public void bindItem(ScrollbarRecyclerView.EditableViewHolder viewHolder, int position, int fromPos, int toPos) {		
		ScrollbarRecyclerView.EditableViewHolder vh = viewHolder;
		int height = 0;
		// Positions outside every group bind nothing. A header's height comes from
		// getGroupItemCount of its group and an item's from getItemHeight.
		Point p = findPosition(position, false);
		if(p != null) {
			if(isGroupHeader(position)) {
				bindHeader(((ViewGroup)vh.itemView).getChildAt(0), p.x);
				height = getGroupItemCount(p.x);
			}else{
				View v = ((ViewGroup)vh.itemView).getChildAt(0);
				bindContent(vh, v, p.x, p.y);
				height = getItemHeight();
			}			
			 ((EditableItemView)vh.itemView).viewHolder = vh;
			 vh.itemView.getLayoutParams().height = height;
			 vh.itemView.setOnClickListener(this);
			 vh.itemView.setOnLongClickListener(this);
		}		
	}

	/**
	 * All fields are ints, so clone gives a fully independent copy.
	 */
	public static class GroupInfo implements Cloneable {
		public int start;//该组第一项的位置
		public int index;//该组在所有组中的索引号
		public int count;
		public int tail;
		
		/**
		 * Returns -1 outside the group, tail for its last position (start + count), and -2 for the
		 * header and every other item.
		 */
		public int getRowOffset(int position) {
			return (!contains(position)) ? (-1) 
					:	(((position-start)==count) ? tail : -2);
		}
		
		protected GroupInfo copy() {
			try {
				return (GroupInfo)super.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException();
			}
		}
		
		public boolean contains(int position) {
			return start <= position &&  position <= start + count;
		}

		public boolean isStart(int position) {
			return contains(position) && position == start;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return copy();
		}
	}

	@Override
	public void onClick(View view) {
		// Only non-header cells whose holder reports canDelete reach the listener; other views are
		// ignored.
		if(view instanceof EditableItemView){
			int pos = ((EditableItemView)view).viewHolder.position;
			if(!isGroupHeader(pos)&&((EditableItemView)view).viewHolder.canDelete())
				listener.onItemClicked(pos, (EditableItemView)view);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Any long press switches the listener into edit mode and consumes the event.
		listener.enterEditMode();
		return true;
	}
}
