/*
 * Feeds a grid of picture files into a recycler view and reacts to taps, checks and edit-mode
 * changes. onStart only queries files into fileList. setSortMode with mode 2 turns that snapshot
 * into grid items, while any other mode re-queries and hands the result to refreshFiles.
 * refreshFiles diffs the new result against fileList and adds or removes only the changed items.
 * Edit mode, selection and listener notification go through the FileBrowserWindow controller and
 * the listener set. setSelectable(true) removes the checked items and then deletes their files on
 * disk.
 */
package com.tencent.mtt.browser.file;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileConsts;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.skin.SkinPreviewView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileListAdapter2 extends FileItemSelector<FSFileInfo> implements FileController {
    protected FilePageParam pageParam = null;
    /**
     * Used as the left and right margin of every cell and doubled for its bottom margin.
     */
    protected int itemSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.tk);
    /**
     * Created lazily by setListener; being a HashSet, registering the same listener twice keeps
     * one entry.
     */
    protected Set<FileChangeListener> listeners = null;
    protected FileListPage selector = null;
    /**
     * Last query result that refreshFiles diffs against; it stays null until onStart runs, so
     * setSortMode(2) before that adds no items.
     */
    ArrayList<FSFileInfo> fileList = null;
    protected FileBrowserWindow controller;
    
    public FileListAdapter2(ScrollbarRecyclerView view, FileBrowserWindow controller, FilePageParam param) {
        super(view);
        this.controller = controller;
        pageParam = param;
        // The cast selects the setListener overload taking an ItemListener, not the
        // FileChangeListener override below.
        this.setListener((ItemListener) this);
        // While picking (a skin, too), a tap goes to onItemSelectChanged.
        view.setItemClickEnabled(!controller.isEditMode());
    }

    /**
     * A null or empty url does nothing. The extension check lowercases first, so "a.GIF" is
     * refused with a toast too; any other path opens a skin preview that calls back into this
     * adapter.
     */
    private void applySkin(String url) {
        if(!TextUtils.isEmpty(url)){
            if(url.toLowerCase().endsWith(".gif")) {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.a08), 0);
            }else {
                SkinPreviewView preview = new SkinPreviewView(controller.context,url);
                preview.callback = this;
                preview.checkPress();
            }
        }
    }
    
    /**
     * Appends in list order. The height is the grid's item width, so cells come out square, e.g.
     * width 200 gives a 200-pixel-tall cell.
     */
    private void appendItems(List<FSFileInfo> files) {
        int count = files.size();
        for (int i = 0; i < count; i++) {
            FSFileInfo file = files.get(i);
            EditableAdapter.ItemInfo item = new EditableAdapter.ItemInfo();
            item.height = FileGridLayout.getItemWidth();
            item.data = file;
            item.bottomMargin = itemSpacing * 2;
            item.leftMargin = itemSpacing;
            item.rightMargin = itemSpacing;

            addItem(item);
        }
    }
    /**
     * For each file, only the first item whose data equals it is removed before the scan stops, so
     * a file present twice in the grid loses one item per entry in files. The counter j tracks
     * that item's position for removeRange.
     */
    private void removeFileItems(List<FSFileInfo> files) {
        int count = files.size();
        for (int i = 0; i < count; i++) {
            FSFileInfo file = files.get(i);
            int j = 0;
            for (EditableAdapter.ItemInfo item: getItems()) {
                if (item.data instanceof FSFileInfo && ((FSFileInfo)item.data).equals(file)) {
                    removeRange(j, 1);
                    break;
                }
                j++;
            }
        }
    }

    /**
     * A fresh Bundle is built on every call. Page type 3 caps the result at 60 entries, page type
     * 1 limits it to the page's folder path, and other page types add neither option.
     */
    private ArrayList<FSFileInfo> queryFiles() {
        Bundle option = new Bundle();
        option.putByte("fileType", FilePageParam.toFileType(pageParam.category));
        if (pageParam.pageType == 3) {
            option.putInt("maxCount", 60);
        } else if (pageParam.pageType == 1) {
            option.putString("folderPath", pageParam.path);
        }
        return FileQueryManager.getInstance().queryFiles((byte) 0, option);
    }
    
    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every holder wraps a new FilePicItemView.
        EditableItemBase item = new EditableItemBase();
        FilePicItemView view = new FilePicItemView(controller.context);
        item.contentView = view;
        return item;
    }

    @Override
    public void onStart() {
        // Only fills fileList; no grid items are created until setSortMode runs.
        fileList = queryFiles();
    }

    @Override
    public void setSortMode(byte sortMode) {
        // Mode 2 rebuilds the grid from the cached fileList without querying. The watermark is
        // shown 50 ms later on the main handler, after the rebuild has been notified.
        if(sortMode == 2) {
            if (fileList != null) {
                clearItems();
                appendItems(fileList);
                notifyDataSetChanged();
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        recyclerView.setWatermarkVisible(true);
                        recyclerView.postInvalidate();
                    }
                }, 50);
            }
        }else{
            ArrayList<FSFileInfo> files = queryFiles();
            refreshFiles(files);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        View child = null;
        if (item != null) {
            child = item.contentView;
        }
        if (child != null && child instanceof FilePicItemView) {
            // Clicks are ignored during a transition or while the page is covered (onPageState true).
            if (!controller.isTransitioning() && !selector.isReady()) {
                // In edit mode a tap announces the file to every listener instead of opening it.
                if (controller.isEditMode()) {
                    if (listeners != null && listeners.size() > 0) {
                        EditableAdapter.ItemInfo info = getItem(position);
                        if (info != null) {
                            FSFileInfo file = (FSFileInfo) info.data;
                            for (FileChangeListener listener: listeners) {
                                listener.onFileAdded(file);
                            }
                        }
                    }
                }else{
                    StatCollector.getInstance().recordAction(459);
                    // Outside edit mode the reader opens over all items, starting at the tapped
                    // position.
                    FileListUtils.showInReader(getAllItems(), position, false);
                }
            }
        }
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {
        // Positions outside 0..count-1 and items without data are ignored; otherwise the new check
        // state is forwarded to the controller's selection.
        int count = getCount();
        if (position >= 0 && position < count) {
            EditableAdapter.ItemInfo info = getItem(position);
            if (info != null && info.data != null) {
                controller.updateSelection((FSFileInfo) info.data, checked);
            }
        }
    }

    public void setSelector(FileListPage selector) {
        this.selector = selector;
    }
    @Override
    public void setListener(FileChangeListener listener) {
        if (listeners == null) {
            listeners = new HashSet<FileChangeListener>(1);
        }
        listeners.add(listener);
    }

    @Override
    public void onBindCell(EditableItemBase item, int pos, int type) {
        Object contentView;
        item.setSelectable(true);
        // Swiping is turned off while the controller is in move mode.
        item.swipeEnabled = !controller.isMoveMode();
        if (item != null) {
            contentView = item.contentView;
            EditableAdapter.ItemInfo info = getItem(pos);
            if (info != null) {
                FSFileInfo file = (FSFileInfo) info.data;
                if (contentView != null ) {
                    if (contentView instanceof FilePicItemView) {
                        FilePicItemView view = (FilePicItemView) contentView;
                        view.bindFile(file);
                        // The badge is shown only for GIF files, and the mask is always enabled;
                        // its color comes from FilePicItemView.
                        view.setBadgeShown(BrowserFileHelper.isFileOfType(file.fileName, FileConsts.FileExt.FILE_EXT_GIF));
                        view.setMaskVisible(true);

                        Bundle b = pageParam.extras;
                        // A missing extras Bundle counts as false; when the "selectSkin" flag is
                        // set, every cell is hidden.
                        boolean selectSkip = b != null ? b.getBoolean("selectSkin") : false;
                        if(selectSkip) {
                            item.setVisible(false);
                        }
                    }
                }
            }
        }
        // The superclass binds last, after the content view has its file.
        super.onBindCell(item, pos, type);
    }

    /**
     * A null list is ignored. removeCommon fills addedEntries and removedEntries from the old and
     * new lists, and only those entries touch the grid.
     */
    public void refreshFiles(ArrayList<FSFileInfo> files) {
        
        boolean changed = false;
        boolean notify = false;

        if (files != null) {
            List<FSFileInfo> addedEntries = new LinkedList<FSFileInfo>();
            List<FSFileInfo> removedEntries = new LinkedList<FSFileInfo>();

            FileListUtils.removeCommon(fileList, files, addedEntries, removedEntries);

            if (removedEntries.size() > 0) {
                // For category 3, removed entries are merged with added ones through
                // MovieInfoHelper before posting; otherwise only removed entries are posted. Both
                // cases pass false, unlike the true used for files2 below.
                if (pageParam.category == 3) {
                    controller.postFileList(MovieInfoHelper.mergeEntries(addedEntries, removedEntries), false);
                }else{
                    controller.postFileList(removedEntries, false);
                }
                removeFileItems(removedEntries);
            }
            if (addedEntries.size() > 0) {
                appendItems(addedEntries);
            }

            List<FSFileInfo> selectedFiles = new ArrayList<FSFileInfo>();
            // sync selection state with controller
            if (controller.isEditMode()) {
            	List<FSFileInfo> selects = controller.getSelectedFiles();
            	// In edit mode, a mismatch between the controller's selection count and this
            	// grid's checked count queues the controller's selection for removal below.
            	if(selects.size() != getCheckedCount()) {
                	selectedFiles.addAll(selects);
            	}
            	
            }
            if (addedEntries.size() > 0 || removedEntries.size() > 0) {
                changed = true;
                // When the recycler view is in mode 1, the currently selected items are queued for
                // removal as well.
                if (recyclerView.mode == 1) {
                    selectedFiles.addAll(getSelectedItems());
                }
                // fileList is replaced only when the diff found changes, so the next refresh
                // compares against this query.
                fileList = files;

                // no files left
                if (fileList.isEmpty() && controller.isEnabled() && !controller.isEditMode()) {
                    // The page is paused only while the controller is enabled and not in edit
                    // mode.
                    controller.pauseCurrentPage();
                }
            }

        
            // Queued files are cleared from the selection and passed to removeItems; whatever it
            // returns is posted to the controller with the flag true.
            if (selectedFiles != null && selectedFiles.size() > 0) {
                clearSelection();
                ArrayList<FSFileInfo> files2 = removeItems(selectedFiles);

                if (!files2.isEmpty()) {
                    controller.postFileList(files2, true);
                }
                changed = true;
            }

            if (changed) {
                notify = true;
            }

            // notifyDataSetChanged runs only when items were added, removed or queued for removal.
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (editMode) {
            enterSelectMode();
            ArrayList<FSFileInfo> allFiles = getAllItems();
            if (listeners != null && listeners.size() > 0) {
                for (FileChangeListener listener: listeners) {
                    for (FSFileInfo file: allFiles) {
                        listener.onFileAdded(file);
                    }
                }
            }
        } else {
            clearSelection();
            ArrayList<FSFileInfo> allFiles = getAllItems();
            if (listeners != null && listeners.size() > 0) {
                for (FileChangeListener listener: listeners) {
                    for (FSFileInfo file: allFiles) {
                        listener.onFileRemoved(file);
                    }
                }
            }
        }
        controller.updateCurrentConfig();
    }

    @Override
    public void onItemSelectChanged(View view, int position, EditableItemBase item) {
        int count = getCount();

        if (position >= 0 && position < count) {
            EditableAdapter.ItemInfo info = getItem(position);
            if (info != null && info.data != null) {
                boolean selectSkin  = pageParam.extras != null ? pageParam.extras.getBoolean("selectSkin"):false;
                if(selectSkin) {
                    applySkin(((FSFileInfo)info.data).filePath);
                } else if (controller.isEditMode()) {
                    if (listeners != null && listeners.size() > 0) {
                        FSFileInfo file = (FSFileInfo) info.data;
                        for (FileChangeListener listener: listeners) {
                            listener.onFileAdded(file);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void selectAll(boolean select) {
        if (select)
            enterSelectMode();
        else
            clearSelection();
    }

    @Override
    public void setSelectable(boolean selectable) {
        ArrayList<Integer> checkedPositions = getCheckedPositions();
        if (checkedPositions == null || checkedPositions.size() <= 0) {
            return;
        }

        // the actual files to be deleted
        ArrayList<String> paths = null;

        if (selectable) {
            List<FSFileInfo> files = getSelectedItems();
            paths = new ArrayList<String>();
            for (FSFileInfo fileInfo: files) {
                if (fileList != null) {
                    fileList.remove(fileInfo);
                }
                paths.add(fileInfo.filePath);
            }
        }
        // Removal runs from the highest position down so earlier removals cannot shift later ones.
        // For example, checked [4, 1] sorts to [1, 4]; 4 goes first, then 1. Removing 1 first
        // would move the old item 4 to position 3.
        Collections.sort(checkedPositions);
        for (int i = checkedPositions.size() - 1; i >= 0; i--) {
            int pos = checkedPositions.get(i);
            removeRange(pos, 1);
        }

        notifyDataSetChanged();
        // Files are deleted only after their items are gone and the view is notified; the
        // controller is passed to the delete call.
        if (paths != null && paths.size() > 0) {
            FileManager.getInstance().deleteFiles(paths, controller);
        }
    }


    @Override
    public void onItemChanged(int state) {
        if (state == 1) {
            controller.onStart();
        } else {
            controller.onStop();
        }
    }

    @Override
    public boolean canGoBack() {
        List<FSFileInfo> files = getSelectedItems();
        if (files != null && !files.isEmpty()) {
            for (FSFileInfo file: files) {
                if (!FileUtils2.isSpecialPath(file.filePath)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isEditMode() {
        return getCheckedCount() > 0;
    }


    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return getCount() > 0;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public byte getSortMode() {
        int count = getCount();
        if (count < 1) {
            return (byte) 1;
        }

        if (count > getCheckedCount()) {
            return (byte) 2;
        }

        return (byte) 3;
    }

    public int getCheckedCount() {
        // A null list of positions counts as zero.
        ArrayList<Integer> checkedPositions = getCheckedPositions();
        return (checkedPositions != null) ? checkedPositions.size() : 0;
    }

    public void exitSelectMode() {
        // Only tells the controller; this grid's own check state is not cleared here.
        if (controller != null) {
            controller.notifySelectedPaths(false);
        }
    }
}
