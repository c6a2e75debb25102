/*
 * Adapter for a file-browser list of FSFileInfo rows. loadFiles asks FileCacheManager for a sorted
 * listing and keeps it in cachedFiles. setFiles compares that listing with items, posts added
 * entries, installs the new list, pins special folders to the top and restores the selection.
 * getItemViewType gives each row a code (0 out of range or null, 1 separator, 2 recent, 3 file, 4
 * directory), and holder creation, binding, check handling, footers and heights all branch on that
 * code. Clicks and select events go through openItem and openFile to fileOperator.openPage.
 * loadFiles must have produced a non-empty listing before setFiles can change the list.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.StorageDirs;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileListAdapter extends BaseFileListAdapter<FSFileInfo> {

    /**
     * Path suffixes tested by getFolderTitle to give these folders a localized title.
     */
    private static final String cameraDir = "DCIM" + File.separator + "Camera";

    private static final String screenshotsDir = "Pictures" + File.separator + "Screenshots";

    private static final String dcimScreenshotsDir = "DCIM" + File.separator + "Screenshots";
    /**
     * Built on the first moveSpecialFilesToTop call that has more than one item, then reused.
     * groupingEnabled is read only at that moment.
     */
    private ArrayList<String> folderOrder = null;
    /**
     * Height of separator rows, used both for their layout params in createItemHolder and by
     * getItemHeight and getContentHeight.
     */
    private final int separatorHeight = ResourceHelper
            .getDimensionPixelSize(R.dimen.rv);
    /**
     * The last non-empty sorted listing. An empty result replaces it with a new empty list instead of
     * nulling it, while null before the first load makes setFiles return without changes.
     */
    ArrayList<FSFileInfo> cachedFiles = null;

    /**
     * _groupingEnabled decides whether the recent and separator rows are pinned first, and it is
     * passed to sortFileInfos during loading.
     */
    public FileListAdapter(FileBrowserWindow fop, FilePageParam param, ScrollbarRecyclerView recyclerView,
                           boolean _groupingEnabled) {
        super(fop, param, recyclerView);
        groupingEnabled = _groupingEnabled;
    }

    /**
     * Only directory rows act here. File rows and out-of-range positions return without effect.
     */
    private void openItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        FSFileInfo fileInfo = items.get(position);
        if (fileInfo.isDirectory) {
            StatCollector.getInstance().recordAction(460);

            openFile(fileInfo);
            if (FileListUtils.RECENT_LABEL.equals(fileInfo.filePath)) {
                StatManager.getInstance().reportBehaviorOnce("N308");
            }
        }
    }

    /**
     * Always returns null; the result is left in cachedFiles, which stays null until a listing has
     * entries.
     */
    private ArrayList<FSFileInfo> loadFiles() {
        // The page type is mapped to the file type that selects which cached listing is returned.
        byte filetype = FilePageParam.toFileType(pageParam.pageType);
        ArrayList<FSFileInfo> newFiles = FileCacheManager.getInstance().listSortedFiles(filetype);

        // When the listing is empty, a cachedFiles that is still null stays null, so setFiles
        // keeps returning early. A non-null cache becomes a new empty list, and setFiles then sees
        // every current item as removed.
        if (newFiles == null || newFiles.size() <= 0) {
            if (cachedFiles != null) {
                cachedFiles = new ArrayList<>();
            }
        } else {
            // 列举完成任务后对文件列表进行整理
            FileListUtils.sortFileInfos(newFiles, groupingEnabled);

            // 如果是选择皮肤，则注入一些参数
            boolean selectSkinFiles = false;

            if (pageParam.extras != null) {
                selectSkinFiles = pageParam.extras.getBoolean("selectSkin", false);
            }

            // openFile uses an entry's own FilePageParam when it has one, so tagging each child
            // param here keeps selectSkin on for folders opened from this page.
            if (selectSkinFiles) {
                for (FSFileInfo fsFileInfo : newFiles) {
                    FSFileInfo finfo = fsFileInfo;
                    if (finfo.extra != null && finfo.extra instanceof FilePageParam) {
                        FilePageParam itemParam = (FilePageParam) finfo.extra;
                        if (itemParam.extras == null) {
                            itemParam.extras = new Bundle();
                        }
                        itemParam.extras.putBoolean("selectSkin", true);
                    }
                }
            }

            boolean uploadPicture = false;

            if (pageParam.extras != null) {
                uploadPicture = pageParam.extras
                        .getBoolean("uploadPicture", false);
            }

            // Same propagation for uploadPicture, so subfolders opened from an upload page keep
            // that mode.
            if (uploadPicture) {
                for (FSFileInfo fsFileInfo : newFiles) {
                    FSFileInfo finfo = fsFileInfo;
                    if (finfo.extra != null && finfo.extra instanceof FilePageParam) {
                        FilePageParam itemParam = (FilePageParam) finfo.extra;
                        if (itemParam.extras == null) {
                            itemParam.extras = new Bundle();
                        }
                        itemParam.extras.putBoolean("uploadPicture", true);
                    }
                }
            }

            // The list is stored as is. setFiles later assigns this same instance to items, so
            // reordering items also reorders cachedFiles.
            cachedFiles = newFiles;
        }

        return null;
    }

    private View createButtonView() {
        View view = null;
        // In copy mode no button is built, and createFooterView then returns null for file and
        // directory rows.
        if (!fileOperator.isCopyMode()) {
            QBImageView2 imageView = new QBImageView2(fileOperator.context);

            // With the icon color filter the pressed and normal color resources are passed.
            // Otherwise ViewBackgroundHelper.NONE leaves the foreground untinted.
            if (BrowserEngine.getInstance().getLoader().useIconColorFilter) {
                imageView.setImageNormalPressIds("theme_download_item_btn_details_fg_normal",
                        "theme_download_item_icon_color_normal",
                        "theme_download_item_btn_details_fg_pressed",
                        "theme_download_item_icon_color_pressed");
            } else {
                imageView.setImageNormalPressIds("theme_download_item_btn_details_fg_normal",
                        ViewBackgroundHelper.NONE,
                        "theme_download_item_btn_details_fg_pressed",
                        ViewBackgroundHelper.NONE);
            }

            imageView.setUseMaskForNightMode(true);

            view = imageView;
        }
        return view;
    }

    /**
     * The argument is passed to getItemViewType as a row position. Recent, file and directory rows
     * (codes 2 to 4) count as selectable, while separators and invalid positions (1 and 0) do not.
     */
    private boolean isFileType(int type) {
        boolean result;
        switch (getItemViewType(type)) {
            case 2:
            case 3:
            case 4: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup viewGroup, int viewType) {
        View contentView = null;

        FileEditableRecyclerView item = new FileEditableRecyclerView();
        boolean isSwipeEnabled = true;
        // viewType uses the getItemViewType codes. Separator and recent rows never swipe, directory
        // rows only outside edit mode, file rows always (a picker's long press checks them), and an
        // unknown code leaves contentView null.
        switch (viewType) {
            case 1: {
                SkinnableView space = new SkinnableView(fileOperator.context);
                contentView = space;
                space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));
                space.setClickable(false);
                space.setFocusable(false);
                space.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_space_item_bkg_color_normal));
                isSwipeEnabled = false;
                break;
            }
            case 2: {
                // The recent row gets a CollapsibleFileView whose last argument is true only
                // outside edit mode, and it is shown with an arrow and no long-click.
                CollapsibleFileView fileView = new CollapsibleFileView(fileOperator.context, 1, !fileOperator.isEditMode());
                contentView = fileView;
                fileView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize));
                fileView.setSizeMode((byte) 0);
                fileView.setHighlighted(false);
                fileView.setLoadListener(this);
                fileView.setLongClickable(false);
                fileView.showArrow = true; // 显示 箭头
                fileView.setupItem();
                isSwipeEnabled = false;
                break;
            }
            case 3: {
                FileListItemView fileView = new FileListItemView(fileOperator.context, 1);
                contentView = fileView;
                fileView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize));
                fileView.setTitleFields(new byte[]{0});
                fileView.setSizeMode((byte) 0);
                fileView.setLoadListener(this);
                fileView.setupItem();
                break;
            }
            case 4: {
                FileListItemView fileView = new FileListItemView(fileOperator.context, 1);
                contentView = fileView;
                fileView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize));
                fileView.setTitleFields(new byte[]{0});
                fileView.setSizeMode((byte) 0);
                fileView.setLoadListener(this);
                fileView.showArrow = true;
                fileView.setupItem();
                isSwipeEnabled = !fileOperator.isEditMode();
                break;
            }
        }

        // An unrecognized viewType reaches this point with contentView still null. It keeps swipe
        // enabled.
        item.contentView = contentView;
        item.swipeEnabled = isSwipeEnabled;
        return item;
    }

    /**
     * Uses plain string suffix tests on the path. For example, a path ending in DCIM/Camera gets
     * string y9. Both screenshot folders share string y_. Any other path gives null, which makes
     * setupItemView choose title type 1.
     */
    public String getFolderTitle(FSFileInfo fileInfo) {
        String dirPath = fileInfo.filePath;

        String title = null;
        if (dirPath.endsWith(cameraDir)) {
            title = ResourceHelper.getStringById(R.string.y9);
        } else if (dirPath.endsWith(screenshotsDir)) {
            title = ResourceHelper.getStringById(R.string.y_);
        } else if (dirPath.endsWith(dcimScreenshotsDir)) {
            title = ResourceHelper.getStringById(R.string.y_);
        }

        return title;
    }

    @Override
    public ArrayList<FSFileInfo> extractItems(List<FSFileInfo> items) {
        // 复制item的引用
        ArrayList<FSFileInfo> tmp = new ArrayList<>();
        // Matches are removed from this copy, so the caller's list is left unchanged and the loop
        // can stop once every entry has been found.
        tmp.addAll(items);

        ArrayList<FSFileInfo> matched = new ArrayList<>();

        int position = 0;
        // Walks the adapter's rows in order while tracking their position. For example, with rows
        // [A, B, C] and input [C], rows 0 and 1 find nothing, row 2 matches, check(2) runs and the
        // adapter's own C is returned.
        for (FSFileInfo info : this.items) {
            if (tmp.isEmpty()) {
                break;
            }
            Iterator<FSFileInfo> i = tmp.iterator();
            while (i.hasNext()) {
                FSFileInfo info2 = i.next();
                // Entries are equal when both name and path are equal. Each input entry is removed
                // on its first match, so it checks at most one row.
                if (StringUtils.isStringEqual(info2.fileName, info.fileName)
                        && StringUtils.isStringEqual(info2.filePath, info.filePath)) {
                    i.remove();

                    check(position);

                    matched.add(info);
                }
            }

            position++;
        }

        return matched;
    }

    @Override
    public void onStart() {
        // Only fills cachedFiles. items stays as it is until setFiles runs, for example from
        // setSortMode.
        loadFiles();
    }

    @Override
    public void setSortMode(byte mode) {
        // While an update is running the request is only recorded in pendingRefresh, and mode is
        // not kept.
        if (updating) {
            pendingRefresh = true;

        } else {
            // Mode 2 reinstalls the existing cachedFiles without asking FileCacheManager again,
            // then fades the list back to full opacity.
            if (mode == 2) {
                setFiles(cachedFiles);
                reloadSelected();
                if (recyclerView != null) {
                    ViewPropertyAnimatorWrapper.animate(recyclerView).alpha(1.0f).setDuration(100L).start();
                    // The 50 ms delay lets notifyDataSetChanged take effect before the layout is
                    // marked complete and redrawn.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.onLayoutCompleted();
                            recyclerView.postInvalidate();
                        }
                    }, 50);
                }
            } else {
                // Other modes reload first, so setFiles diffs against a new listing.
                loadFiles();

                setFiles(cachedFiles);
                reloadSelected();

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.onLayoutCompleted();
                        recyclerView.postInvalidate();
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        super.onItemClick(view, position, item);
        View contentView = null;
        if (item != null) {
            contentView = item.contentView;
        }

        // Only item views open. Clicks are ignored while transitioning, while the page is covered, or in select
        // state outside edit mode.
        if (contentView != null && contentView instanceof FileListItemView) {
            if (fileOperator.isTransitioning() || pageView.isPageShown()) {
                return;
            }

            if (fileOperator.isEnabled() && !fileOperator.isEditMode()) {
                return;
            }
            // openItem checks the range again and opens only directories, so clicking a file row
            // does nothing here.
            openItem(position);
        }
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {
        // Recent and separator items have no checkbox.
        int type = getItemViewType(position);
        if (type == 2 || type == 1) {
            return;
        }

        // Positions outside items are ignored, so a stale callback after the list shrinks does not
        // reach updateSelection.
        if (position >= 0 && position < items.size()) {
            fileOperator.updateSelection(items.get(position), checked);
        }
    }

    protected void setupItemView(final FileListItemView itemView, FSFileInfo fileInfo) {
        String title = getFolderTitle(fileInfo);
        // Stored on the entry so that openFile can later use it as the page title.
        fileInfo.title = title;
        if (title != null) {
            // Type 5 is used for the special folders that have a localized title, and type 1 for
            // the rest.
            itemView.setTitleType((byte) 5);
        } else {
            itemView.setTitleType((byte) 1);
        }

        // Custom Title/Subtitle fields.
        byte[] titleFields = new byte[1];
        titleFields[0] = 4;
        itemView.setTitleFields(titleFields);

        // The location subtitle (fields 4 and 9) is shown only outside edit mode and only when
        // FileUtils2 allows it for the path. Otherwise subtitles are cleared.
        if (fileOperator.isEditMode() || !FileUtils2.shouldShowLocation(fileInfo.filePath)) {
            itemView.setSubtitleFields((byte[]) null);
        } else {
            itemView.setSubtitleFields((byte) 4, (byte) 9);
        }

    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int sub) {
        if (position >= 0 && position < items.size()) {
            item.setSelectable(isFileType(position));

            boolean compact = false;
            final View contentView = item.contentView;
            if (contentView != null && contentView instanceof FileListItemView) {
                final FileListItemView itemView = (FileListItemView) contentView;

                FSFileInfo fileInfo = items.get(position);
                // compact is false only for a directory in edit mode. For example, a folder bound
                // while editing is not highlighted, not visible to the item and not draggable,
                // while a file in the same state is all three.
                compact = !fileOperator.isEditMode() || !fileInfo.isDirectory;

                if (compact) {
                    // The item offset is aligned to the view's left padding only in the compact
                    // case.
                    item.offset = itemView.getPaddingLeft();
                }

                itemView.setItem(fileInfo);
                itemView.loadDefaultIcon();

                // 视图会复用，每次按路径重新绑定缩略图信息
                FileThumbnails.ThumbnailEntry thumb = bindings.get(fileInfo.filePath);
                // A missing entry is created for this bind only and is not stored in bindings.
                if (thumb == null) {
                    thumb = new FileThumbnails.ThumbnailEntry();
                }
                thumb.path = fileInfo.thumbnailPath;
                itemView.setThumbnailInfo(thumb);
                itemView.startThumbnailLoad();

                // Recent rows skip the title and subtitle setup and always show non-compact and
                // unhighlighted.
                if (contentView instanceof CollapsibleFileView) {
                    itemView.setCompact(false);
                    itemView.setHighlighted(false);

                } else {
                    setupItemView(itemView, fileInfo);

                    boolean varCompact = compact;

                    itemView.setCompact(varCompact);
                    itemView.setHighlighted(varCompact);
                    item.setVisible(varCompact);
                    item.setDraggable(varCompact);
                }

                // The layout expands whenever the operator is enabled and collapses otherwise.
                if (fileOperator.isEnabled()) {
                    itemView.expandLayout();
                } else {
                    itemView.collapseLayout();
                }
            }
        }

        // Runs for every position, including those rejected by the range check above.
        super.onBindCell(item, position, sub);
    }

    @Override
    public void updateCheckbox(final ScrollbarRecyclerView.EditableViewHolder holder, final int position, final int type) {
        super.updateCheckbox(holder, position, type);
        if (holder != null
                && holder.extraView != null
                && holder.extraView instanceof QBImageView2) {
            ((QBImageView2) holder.extraView).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position >= 0 && position < items.size()) {
                        Bundle params = new Bundle();
                        params.putParcelable("fileInfo", items.get(position));
                        params.putBoolean("showRename", false);

                        // Opens the details window for the entry, with renaming turned off.
                        FunctionWindowManager.getInstance().openFunctionWindow(123, params);
                    }

                }
            });
        }
    }

    public void setFiles(ArrayList<FSFileInfo> files) {
        // A null list, as cachedFiles is before the first non-empty load, leaves the adapter
        // unchanged.
        if (files == null) {
            return;
        }

        ArrayList<FSFileInfo> newFiles = files;

        LinkedList<FSFileInfo> removed = new LinkedList<>();
        LinkedList<FSFileInfo> added = new LinkedList<>();

        // Splits the difference between the current items and the new list into removed and added
        // entries.
        FileListUtils.removeCommon(items, newFiles, removed,
                added);

        if (added.size() > 0) {
            // Page type 3 posts only what MovieInfoHelper picks from the changes. Other pages post
            // every added entry. Both are posted as unselected.
            if (pageParam.pageType == 3) {
                LinkedList<FSFileInfo> movies = MovieInfoHelper.pickMovies(removed,
                        added);

                fileOperator.postFileList(movies, false);
            } else {
                fileOperator.postFileList(added, false);
            }
        }

        // 记录编辑模式下的选项，刷新列表后重新选中
        List<FSFileInfo> oldSelected = null;

        if (fileOperator.isEditMode()) {
            List<FSFileInfo> selected = fileOperator.getSelectedFiles();
            // The operator's selection is saved only when its size differs from the adapter's
            // selected count.
            if (selected.size() != getSelectedCount()) {
                oldSelected = new ArrayList<>();
                oldSelected.addAll(selected);
            }
        }

        if (removed.size() > 0
                || added.size() > 0) {
            // getSelectedItems is read before items is replaced, so it returns the old instances.
            // extractItems later maps them to the new rows by name and path.
            if (recyclerView.mode == 1) {
                if (oldSelected == null) {
                    oldSelected = new ArrayList<>();
                }
                // 保存新列表中的选项
                oldSelected.addAll(getSelectedItems());
            }

            items = newFiles;
            moveSpecialFilesToTop();
            // An empty list pauses the page only while the operator is enabled and not editing.
            if (items.isEmpty() && fileOperator.isEnabled() && !fileOperator.isEditMode()) {
                fileOperator.pauseCurrentPage();
            }
            notifyDataSetChanged();
        }

        // 发送新列表中的选中事件
        if (oldSelected != null && oldSelected.size() > 0) {
            // Selection is rebuilt from scratch so that rows whose positions moved are not left
            // checked.
            clearSelection();
            // Matching by name and path checks the reselected entries at their rows and returns
            // the adapter's own instances, which are then posted as selected.
            ArrayList<FSFileInfo> extractedItems = extractItems(oldSelected);
            if (!extractedItems.isEmpty()) {
                fileOperator.postFileList(extractedItems, true);
            }
        }
    }

    @Override
    public void deleteItems(ArrayList<FSFileInfo> items,
                            FileManager.OperationListener listener) {
        byte filetype = FilePageParam.toFileType(pageParam.pageType);

        ArrayList<FSFileInfo> selected = new ArrayList<>();

        // Each given item is expanded through listFiles with no count limit. Only the paths
        // listFiles returns are deleted, not the given items themselves.
        for (FSFileInfo item : items) {
            List<FSFileInfo> list = FileCacheManager.getInstance()
                    .listFiles(item.filePath, filetype, Integer.MAX_VALUE);
            selected.addAll(list);
        }

        ArrayList<String> files = new ArrayList<>();

        for (FSFileInfo info : selected) {
            files.add(info.filePath);
        }

        FileManager.getInstance().deleteFiles(files, listener);
    }

    @Override
    public void setEditMode(boolean enable) {
        // Entering edit mode tells each listener about every row except separator and recent rows.
        // Leaving clears the selection and reports the same rows as removed.
        if (enable) {
            enterSelectMode();
            if (itemListeners != null && itemListeners.size() > 0) {
                for (FileChangeListener listener : itemListeners) {
                    for (int i = 0; i < getCount(); i++) {
                        int type = getItemViewType(i);
                        if (type != 2 && type != 1) {
                            listener.onFileAdded(items.get(i));
                        }
                    }
                }
            }
        } else {
            clearSelection();

            if (itemListeners != null && itemListeners.size() > 0) {
                for (FileChangeListener listener : itemListeners) {

                    for (int i = 0; i < getCount(); i++) {
                        int type = getItemViewType(i);
                        if (type != 2 && type != 1) {
                            listener.onFileRemoved(items.get(i));
                        }
                    }
                }
            }
        }

        // Runs in both directions so the operator's configuration follows the new mode.
        fileOperator.updateCurrentConfig();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Long presses are never consumed here.
        return false;
    }

    @Override
    public View createFooterView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            // Only file and directory rows get the details button, and createButtonView still
            // returns null in copy mode.
            case 3: {
                view = createButtonView();
                break;
            }
            case 4: {
                view = createButtonView();
                break;
            }
            default: {
                break;
            }
        }
        return view;
    }

    public void reloadSelected() {
        if (fileOperator.isEditMode()) {
            ArrayList<FSFileInfo> selection = fileOperator
                    .getSelectedFiles();
            // Calls the base-class extractItems, not the name-and-path matching defined in this
            // class.
            super.extractItems(selection);
        }
    }

    @Override
    public void onItemSelectChanged(View view, int position, EditableItemBase item) {
        boolean editMode = fileOperator.isEditMode();
        if (!editMode) {
            return;
        }
        // The recent row opens on select only when the page was opened for skin selection or
        // picture upload.
        if (getItemViewType(position) == 2) {
            if (pageParam.extras == null) {
                return;
            }

            boolean selectSkin = pageParam.extras.getBoolean("selectSkin", false);
            boolean uploadPicture = pageParam.extras.getBoolean("uploadPicture", false);
            if (!(selectSkin || uploadPicture)) {
                return;
            }
        }

        View contentView = null;
        if (item != null) {
            contentView = item.contentView;
        }

        if (contentView != null && contentView instanceof FileListItemView) {
            // Same guard as onItemClick: nothing opens while transitioning or while the page view
            // is shown.
            if (fileOperator.isTransitioning() || pageView.isPageShown()) {
                return;
            }

            openItem(position);
        }
    }

    public void openFile(FSFileInfo fileInfo) {
        FilePageParam param;
        // An entry that carries its own FilePageParam, possibly tagged by loadFiles, is opened
        // with it. Any other entry gets a locked folder param whose allowEdit is off in edit mode.
        if (fileInfo.extra instanceof FilePageParam) {
            param = (FilePageParam) fileInfo.extra;
        } else {
            param = FilePageParamFactory.createFolderPageParamWithLock(fileInfo.fileName, fileInfo.filePath, true);
            param.allowEdit = !fileOperator.isEditMode();
        }
        // A title set by setupItemView, such as the camera folder title, replaces the param's
        // title.
        if (fileInfo.title != null) {
            param.title = fileInfo.title;
        }
        fileOperator.openPage(param);
    }

    @Override
    public int getItemHeight(int position) {
        // With no items the height is 0. Otherwise position is not range-checked.
        if (items.isEmpty()) {
            return 0;
        }

        FSFileInfo fileInfo = items.get(position);
        boolean result = StringUtils.isStringEqual("__.separator", fileInfo.filePath);
        return result ? separatorHeight : super.getItemHeight(position);
    }

    @Override
    public int getContentHeight() {
        // For example, 10 rows including one separator give 9 * itemSize + separatorHeight.
        int size = 0;
        for (FSFileInfo fSFileInfo : items) {
            FSFileInfo fileInfo = fSFileInfo;
            boolean result = StringUtils.isStringEqual("__.separator", fileInfo.filePath);
            size += (result ? separatorHeight : itemSize);
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes are checked in order: invalid or null rows give 0, the separator path gives 1, the
        // recent label gives 2, then a directory gives 4 and a file gives 3.
        int count = items.size();
        if (position < 0 || position >= count) {
            return 0;
        }

        FSFileInfo info = items.get(position);
        if (info == null) {
            return 0;
        }

        if (StringUtils.isStringEqual("__.separator", info.filePath)) {
            return 1;

        } else if (StringUtils.isStringEqual(FileListUtils.RECENT_LABEL, info.filePath)) {
            return 2;
        }
        return info.isDirectory ? 4 : 3;
    }

    @Override
    public void onItemChanged(int mExpectedType) {
        // Code 1 starts the operator, and any other value stops it.
        if (mExpectedType == 1) {
            fileOperator.onStart();
        } else {
            fileOperator.onStop();
        }
    }

    public void moveSpecialFilesToTop() {
        // A list with zero or one entries is left untouched, including its order.
        if (items.size() > 1) {
            if (folderOrder == null) {
                folderOrder = new ArrayList<>();

                if (groupingEnabled) {
                    folderOrder.add(FileListUtils.RECENT_LABEL);
                    folderOrder.add("__.separator");
                }

                folderOrder.add("Camera");
                folderOrder.add("DCIM");
                folderOrder.add("Screenshots");
                folderOrder.add(StorageDirs.getDirName((byte) 2));
            }

            ArrayList<FSFileInfo> specialFolders = new ArrayList<>();

            for (String folder : folderOrder) {
                FSFileInfo fileInfo;
                // Every entry with this name is pulled out, so duplicates all move. Pulled entries
                // keep the order of folderOrder.
                while ((fileInfo = FileListUtils.removeByName(
                        items, folder)) != null) {
                    specialFolders.add(fileInfo);
                }
            }

            // The remaining entries are re-sorted by the page's sortOrder, and the pinned entries
            // are put in front. For example, with grouping, [b, Camera, recent, separator, a]
            // becomes recent, separator, Camera, then a and b in sort order.
            FileListUtils.sortFileInfos(items, pageParam.sortOrder);
            items.addAll(0, specialFolders);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean canGoBack() {
        boolean result = false;
        // On page type 7, when the recycler is in mode 1 and the operator is enabled, the result
        // is whether anything is selected. Otherwise it comes from isBusy.
        if (pageParam.pageType == 7) {
            boolean enabled = recyclerView.mode == 1 &&
                    fileOperator.isEnabled();
            if (enabled) {
                int count = getSelectedCount();
                result = count > 0;
            } else {
                result = isBusy();
            }
        } else {
            List<FSFileInfo> files = getSelectedItems();
            if (files != null && !files.isEmpty()) {
                // On other pages the result is true as soon as one selected entry has a path that
                // is not undeletable.
                for (FSFileInfo file : files) {
                    if (!FileUtils2.isUndeletablePath(file.filePath)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEditMode() {
        // The adapter always reports false. Edit state is read from fileOperator throughout this
        // class.
        return false;
    }

    @Override
    public byte getSortMode() {
        // An empty list gives 1. Otherwise the result is 2 while unselected rows remain and 3 when
        // all are selected.
        int count = items.size();
        if (count >= 1) {
            if (groupingEnabled) {
                // With grouping the two pinned rows are not counted. For example, 12 rows with 10
                // selected gives 10, which is not greater than 10, so 3.
                int files = count - 2; // 2: Recent and Space.
                return files > getSelectedCount() ? (byte) 2 : (byte) 3;
            } else {
                return count > getSelectedCount() ? (byte) 2 : (byte) 3;
            }
        }
        return (byte) 1;
    }

    @Override
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> positions = super.getCheckedPositions();
        if (positions != null && positions.size() > 0) {
            ArrayList<Integer> excluded = new ArrayList<>(2);
            for (Integer position : positions) {
                int type = getItemViewType(position);
                // Separator and recent rows are dropped, so only file and directory positions are
                // reported as checked.
                if (type == 2 || type == 1) {
                    excluded.add(position);
                }
            }

            if (!excluded.isEmpty()) {
                positions.removeAll(excluded);
            }
        }
        return positions;
    }

}
