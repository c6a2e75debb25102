/*
 * Supplies the rows of the seed-file chooser, one per TorrentSeedInfo in the list taken from the
 * plugin manager at construction. Each row is drawn by a BtFileItemView showing the file name, the
 * formatted size and a type icon. Check changes and item-state codes are forwarded to the
 * BtChooserController, and checked row positions are converted into the seed's own file indexes
 * for the download call.
 */
package com.tencent.mtt.browser.download.ui;

import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.galdara.downloadplatforms.TorrentSeedInfo;

import java.util.ArrayList;
import java.util.List;

public class BtFileAdapter extends EditableAdapter implements EditableAdapter.ItemListener {

	private DownloadManager2 engine = null; 
	/**
	 * Read once in the constructor; null gives zero rows.
	 */
	private List<TorrentSeedInfo> seedInfos = null;
	private BtChooserController chooser = null; 
	private int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ll);
	
	public BtFileAdapter(ScrollbarRecyclerView scollbar) {
		super(scollbar);
		// Registers itself as the item listener so the callbacks below are invoked.
		setListener(this);
		
		engine = BrowserEngine.getInstance().getPluginManager();
		
		seedInfos = engine.getXLPluginManager().getSeedInfos();
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
		return new BtFileItemView(parent.getContext());
	}

	@Override
	public void onItemClick(View view, int index, EditableItemBase holder) {

	}

	@Override
	public void onItemSelectChanged(View view, int index, EditableItemBase holder) {
	}

	/**
	 * Must be called before any check or change callback, because those use chooser without a null
	 * check.
	 */
	public void setChooser(BtChooserController spcaeChooser) {
		this.chooser = spcaeChooser;
	}
	
	@Override
	public int getItemCount() {
		return (seedInfos != null ? seedInfos.size() : 0);
	}
	
	@Override
	public int getItemHeight(int position) {
		return itemHeight;
	}
	
	@Override
	public void onItemChanged(int code) {
		// Code 1 enables the chooser, 0 disables it, and any other code is ignored.
		if (code == 1) {
			chooser.enable();
		} else if (code == 0) {
			chooser.disable();
		}
	}
	
	@Override
	public int getTotalHeight() {
		// All rows share one height, e.g. 5 rows give 5 × itemHeight.
		return itemHeight * getItemCount();
	}

	@Override
	public void onItemCheckChanged(View view, int index, boolean isChecked) {
		chooser.updateOkButton();
	}
	
	@Override
	public void onBindCell(EditableItemBase itemViewBase, int row, int column) {
		super.onBindCell(itemViewBase, row, column);
		// Rows outside the seed list keep only the base class binding.
		if (row < 0 || seedInfos == null || seedInfos.size() <= row) {
			return;
		}
		TorrentSeedInfo btFileInfo = seedInfos.get(row);
		if (itemViewBase instanceof BtFileItemView) {
			BtFileItemView view = (BtFileItemView) itemViewBase;
			
			view.setTitle(btFileInfo.getFileName());
			view.setSubtitle(StringUtils.getFileSizeString(btFileInfo.getFileSize()));
			
			view.setIconForName(btFileInfo.getFileName());
			view.setSelectable(true);
			itemViewBase.offset = ResourceHelper.getDimensionPixelOffset(R.dimen.lo);
		}			
	}
	
	@Override
	public boolean onItemLongClick(View view, int index) {
		return false;
	}
	
	/**
	 * Maps checked positions to each row's file index in the seed, keeping the order of the
	 * checked list; e.g. rows 0 and 2 checked over file indexes 4, 7, 9 give {4, 9}. Null
	 * positions and positions past the end are skipped.
	 */
	public int[] getSelectedIndexes() {
		ArrayList<Integer> selectedPos = getCheckedPositions(); 
		ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
		int count = getItemCount();
		if(selectedPos != null && seedInfos != null && seedInfos.size() == count) {
			for(Integer pos:selectedPos) {
				if(pos != null && pos < count) {
					selectedIndexes.add(seedInfos.get(pos).getFileIndex());
				}
			}
		}
		
		int len = selectedIndexes.size();
		int[] indexes = null;
		
		// Returns null, not an empty array, when no position maps to a file.
		if(len > 0) {
			indexes = new int[len];
			for(int i=0; i < len; i++) {
				indexes[i]= selectedIndexes.get(i);
			}
		}
		return indexes;
	}
	

}
