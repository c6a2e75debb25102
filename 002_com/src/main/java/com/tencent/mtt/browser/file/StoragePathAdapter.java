/*
 * Lists the device's storage roots as folder rows, each opening a folder page when tapped. onStart
 * builds one FilePageParam for the primary path when an sdcard is reported, and one per extra
 * path, appending them to items. onBindCell turns each param into a directory FSFileInfo with a
 * label and two size figures, carrying the param as its extra. setSortMode rebuilds the list from
 * scratch. Selection, swiping, checking, long clicks and back handling are turned off or ignored.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

public class StoragePathAdapter extends BaseFileListAdapter<FilePageParam> {

    /**
     * Copied once at construction; page type 7 turns every row into a disabled folder-picker
     * entry.
     */
    int pageType;

	public StoragePathAdapter(FileBrowserWindow controller, FilePageParam param, ScrollbarRecyclerView listView) {
        super(controller, param, listView);
        pageType = param.pageType;
        // Rows can be neither selected nor swiped in this list.
        listView.selectable = false;
        listView.setSwipeEnabled(false);
	}

    @Override
    public int getBaseType(int position) {
        return 0;
    }
    

    @Override
    public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
        EditableItemBase base = new EditableItemBase();
        // Each row is full width (-1 is match parent) and itemSize tall, with an arrow and no
        // highlight. setupItem runs after the title settings are applied.
        FileListItemView view = new FileListItemView(fileOperator.context, 1);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, itemSize));
        view.showArrow = true;
        view.setTitleType((byte) 5);
        view.setTitleFields(new byte[]{6});
        view.setHighlighted(false);
        view.setupItem();
        base.contentView = view;
        return base;
    }

	@Override
	public void onStart() {
	    // Appends without clearing items, so callers must clear it first to avoid duplicate
	    // roots.
	    final FileUtils2.StorageInfo info = FileUtils2.getStorageInfo();
		final String TEXT = ResourceHelper.getStringById(R.string.wz);
        
		if (info.hasSdcard) {
		    FilePageParam p = null;
		    // For page type 7 the param is disabled and tagged with isSelectFolder. startPageIndex
		    // is copied from this page's extras when they exist; a Bundle without that key yields
		    // 0. Otherwise the row is enabled unless the operator is in edit mode.
		    if (pageType == 7) {
		        p = FilePageParamFactory.createFolderPageParamWithLock(TEXT, info.primaryPath, true);
		        p.enabled = false;
		        p.pageType = 7;
		        p.extras = new Bundle();
		        p.extras.putBoolean("isSelectFolder", true);
		        Bundle b = pageParam.extras;
		        if (b != null) {
		            p.extras.putInt("startPageIndex", b.getInt("startPageIndex"));
		        }
		    }else {
			    p = FilePageParamFactory.createFolderPageParamWithLock(TEXT, info.primaryPath, true);
			    p.enabled = !fileOperator.isEditMode();
		    }
		    this.items.add(p);
		}
		
		// Extra paths get the same treatment and follow the primary path, so the primary storage
		// always comes first.
		for (String path : info.extraPaths) {
            FilePageParam p = null;
            if (pageType == 7) {
                p = FilePageParamFactory.createFolderPageParamWithLock(TEXT, path, true);
                p.enabled = false;
                p.pageType = 7;
                p.extras = new Bundle();
                p.extras.putBoolean("isSelectFolder", true);
                Bundle b = pageParam.extras;
                if (b != null) {
                    p.extras.putInt("startPageIndex", b.getInt("startPageIndex"));
                }
            }else{
			    p = FilePageParamFactory.createFolderPageParamWithLock(TEXT, path, true);
			    p.enabled = !fileOperator.isEditMode();
            }
			this.items.add(p);
		}
	}

    @Override
    public void setSortMode(byte sortMode) {
        // The sort value is ignored; clearing before onStart keeps roots from being listed twice.
        items.clear();
        onStart();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        // The superclass handles the click first. A folder page is added only when no transition
        // is running and pageView reports no page shown.
        super.onItemClick(view, position, item);
        View child = null;
        if (item != null) {
            child = item.contentView;
        }
        if (child != null && child instanceof FileListItemView) {
            if (!fileOperator.isTransitioning() &&
                !pageView.isPageShown()) {
                
                FileListItemView itemView = (FileListItemView) child;
                // The param travels in the FSFileInfo extra set by onBindCell.
                if (itemView.getItem() != null && ((FSFileInfo) itemView.getItem()).extra instanceof FilePageParam) {
                    fileOperator.addPageToList((FilePageParam) ((FSFileInfo)itemView.getItem()).extra);
                }
            }

        }
    }

    @Override
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {
        
    }

    @Override
    public void setSelectable(boolean selectable) {
        
    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int type) {
        if (position  >= 0 && position < items.size()) {
            FilePageParam p = items.get(position);
            if (p != null) {
                FSFileInfo file = new FSFileInfo();
                // The title is the path's label, and the summary joins two sizes with one decimal
                // each around a separator string.
                file.title = FileUtils2.getLabel(p.path);
                file.isDirectory = true;
                file.extra = p;
                // Size stats are recomputed on every bind, on the thread that binds the row.
                FileUtils2.SizeStats stats = FileUtils2.getSizeStats(p.path);
                file.summary = StringUtils.getSizeStringByPrecision(stats.primarySize, 1) + 
                         ResourceHelper.getStringById(R.string.yn) +
                         StringUtils.getSizeStringByPrecision(stats.secondarySize, 1);
                FileListItemView itemView = (FileListItemView) item.contentView;
                itemView.setItem(file);
                // Rows are always bound in the collapsed state.
                itemView.setCollapsed(true);
            }
        }
        super.onBindCell(item, position, type);
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemSelectChanged(View view, int position, EditableItemBase item) {

    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
