/*
 * Adapts a list of HistoryItem rows to an editable recycler view. Each item's viewType picks the
 * row view in createItemHolder and the bind call in onBindCell, and item heights feed both per-row
 * and total height. The adapter listens to its own item events and passes clicks, check changes
 * and deletions on to the owning page, which serves as both page and host.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;

public class VideoListAdapter2 extends EditableAdapter implements EditableAdapter.ItemListener {

	
	private Context context;
	private EditableListView recyclerView = null;
	private ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
	protected BaseFunctionPage page = null;
	/**
	 * Handed to every history card on bind, and used to choose the refresh after a delete.
	 */
	int mode;
	private BaseFunctionPage host;
	public VideoListAdapter2(Context context, BaseFunctionPage page, int mode, EditableListView recyclerView) {
		super(recyclerView);
		this.mode = mode;
		this.context =context;
		this.page = page;
		this.recyclerView = recyclerView;
		this.host = page;
		setListener(this);
	}


	/**
	 * History cards (1) are editable and follow cards (2) are selectable; hint, entry and shortcut
	 * rows are not selectable. A viewType outside the listed cases leaves contentView null.
	 */
	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
		EditableItemBase holder = new EditableItemBase();
		QBFrameLayout view = null;
		switch (viewType) {
		case 1:
			holder.setEditable(true);
			view = new VideoHistoryCard(context, recyclerView, page);
			
			break;
		case 2:
			holder.setSelectable(true);
			holder.setSelectable(true);
			view = new VideoFollowCard(context, recyclerView);
			break;
		case 4:
			holder.setSelectable(false);
			view = new HotHintPage(context, recyclerView);
			((HotHintPage)view).setPage(page);
			break;
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			holder.setSelectable(false);
			view = new HomeEntryView(context, recyclerView);
			((HomeEntryView) view).setPage(page);
		
			break;
			case 11:
				holder.setSelectable(false);
				view = new VideoShortcutPanel(context, recyclerView);
				((VideoShortcutPanel) view).setPage(page);
			
				break;
		}
		holder.contentView = view;
		return holder;
	}

	/**
	 * Deletes the history record by its drama video id and calls the page's
	 * onVisibilityChanged(false) before the refresh below.
	 */
	public void deleteItem(int idx) {
		HistoryItem item = getItemAt(idx);
		if (item != null && item.historyInfo != null) {
			BrowserEngine.getInstance()
			.getVideoDataManager().deleteHistory(item.historyInfo.mDramaInfo.mVideoId);
			page.onVisibilityChanged(false);
			// mode is the history count after the delete. From 3 up the first history row shows
			// the next entry; at 0 the hint row takes its place; 1 and 2 send nothing.
			if (mode >= 3) {
				notifyItemChanged(1);
			}
			else if (mode == 0) {
				notifyDataSetChanged();
			}
		}
	}

	public void onItemClick(View view, int position, EditableItemBase holder) {
		host.bindView(holder.contentView);
	}
	
	/**
	 * The chosen bar state gets a divider only while at least one row is checked. The previous
	 * state is used when the list is selectable and in mode 1, and the next state otherwise; the
	 * result is applied through the host's navigate.
	 */
	public void onItemCheckChanged(View view, int idx, boolean checked) {
		final ArrayList<Integer> selected = getCheckedPositions();
		boolean flag = true;
		if (selected.size() == 0)
			flag = false;
		
		WindowStyle prevState = null;
		
		if (recyclerView != null && recyclerView.selectable && recyclerView.mode == 1) {
			prevState = host.getPrevState();
		}
		else {
			prevState = host.getNextState();
		}
		
		if (prevState != null) {
			prevState.showDivider = flag;
			host.navigate(null, prevState);
		}
	}

	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	public void onItemSelectChanged(View view, int position, EditableItemBase holder) {
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * History rows share base type 0; every other row, and any position past the end, maps to the
	 * single constant 2147483543.
	 */
	public int getBaseType(int position) {
		if (items != null && position < items.size()) {
			HistoryItem item = items.get(position);
			if (item.viewType == 1) {
				return 0;
			}
		}
		return 2147483543;
	}

	/**
	 * Stores the given list itself and sends no change notification.
	 */
	public void setItems(ArrayList<HistoryItem> items) {
		this.items = items;
	}

	@Override
	public int getItemHeight(int position) {
	
		return items.get(position).itemHeight;
	}
	
	/**
	 * Sums every item's height; an empty list gives 0.
	 */
	@Override
	public int getTotalHeight() {
		int somTotalHeight = 0;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			somTotalHeight += items.get(i).itemHeight;
		}
		return somTotalHeight;
	}

	public int getItemViewType(int position) {
		return items.get(position).viewType;
	}

	public void removeItem(HistoryItem item) {
		items.remove(item);
		this.notifyDataSetChanged();
	}

	public HistoryItem getItemAt(int position) {
		return items.get(position);
	}
	/**
	 * Data is looked up by index, not position. History cards take the current mode before
	 * binding, and the first one requests focus. The shortcut panel gets this adapter as its
	 * callback.
	 */
	@Override
	public void onBindCell(EditableItemBase holder, int index,
			int position) {
		super.onBindCell(holder, index, position);
		HistoryItem historyItem = items.get(index);
		switch (historyItem.viewType) {
		case 1:
			VideoHistoryCard historyCard = (VideoHistoryCard) holder.contentView;
			historyCard.mode = mode;
			historyCard.bindData(historyItem);
			if (index == 0) {
				historyCard.setFocusable(true);
				historyCard.requestFocus();
			}
			break;
		case 2:
			VideoFollowCard followCard =
			(VideoFollowCard) holder.contentView;
			followCard.bindData(historyItem);
			break;
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			HomeEntryView entryView = (HomeEntryView) holder.contentView;
			entryView.bindData(historyItem);	
			break;
		case 4:
			HotHintPage hintPage = (HotHintPage) holder.contentView;
			hintPage.bindData(historyItem);	
			break;
		case 11:
			VideoShortcutPanel shortCutPanel = (VideoShortcutPanel) holder.contentView;
			shortCutPanel.bindData(historyItem);	
			shortCutPanel.setCallback(this);
			break;
		}
	}	



	/**
	 * A change at position 1, the row refreshed after a delete with mode 3 or more, resets the
	 * page to its defaults.
	 */
	@Override
	public void onItemChanged(int position) {
		if (page != null && position == 1) {

			page.resetToDefault();
		}
	}
}
