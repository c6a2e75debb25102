/*
 * Shows one page of a file browser as a recycler list of file rows, folder rows, separator rows
 * and root-label rows built from FSFileInfo records. The list comes either straight from
 * FileQueryManager or FileCacheManager, or from an asynchronous folder query whose onResult posts
 * the list back to the main looper. The dataReady and showOnLoad flags let setSortMode and
 * onResult apply that list and fade the view in, in either order. Item clicks open folders as
 * pages, send documents to the reader, send audio to a playlist, and pass archives through a
 * password dialog. From that dialog an ArchiveOpenRequest runs handleArchiveOpened, which runs an
 * AsyncTask through the shared TaskRunner; currentArchiver and the loading dialog are shared state
 * that closeArchiveSession tears down.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.BehaviorStatManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.ConfirmDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.FilePathUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileListPage2 extends BaseFileListAdapter<FSFileInfo> implements FileQueryManager.QueryCallback
{
    /**
     * Height of separator rows; createItemHolder, getItemHeight and getContentHeight all use it,
     * so a separator's measured, laid-out and summed heights stay equal.
     */
    private final int separatorHeight = ResourceHelper.getDimensionPixelSize(R.dimen.rv);
    /**
     * Id returned by submitQuery for the asynchronous folder query, or -1 until one is submitted;
     * onRefresh passes it to removeCallback so a late result is not delivered.
     */
    private int loadTaskId = -1;
    /**
     * Last loaded list: set at once by loadFiles for categories 0 and 3, or later by the Runnable
     * that onResult posts for folder queries.
     */
    ArrayList<FSFileInfo> fileList = null;
    /**
     * True when fileList holds data that the next setSortMode(2) may apply; set by onStart and
     * onResult, cleared by setSortMode(4) and after the list is applied.
     */
    volatile boolean dataReady = false;
    /**
     * Once setSortMode(2) sets this, onResult applies its list at once, and loadFiles no longer
     * hides the view while a query is running.
     */
    volatile boolean showOnLoad = false;
    /**
     * The single password dialog; its tag holds the pending ArchiveOpenRequest, and the field is
     * cleared after a confirm with text or after a cancel, so the next prompt builds a new dialog.
     */
    ConfirmDialog archiveDialog = null;
    /**
     * Text last confirmed in the password dialog; handleArchiveOpened passes it to the archiver,
     * and an empty confirm resets it and keeps the dialog open.
     */
    String password = "";
    ConfirmDialog.ConfirmListener dialogListener = null;
    /**
     * Destination folder for extract tasks, and the folder that showConfirmDialog opens for action
     * 2.
     */
    protected String extractPath = "";
    /**
     * Archiver of the latest open or extract step; closeArchiveSession closes it and
     * showConfirmDialog action 1 prompts for it again.
     */
    protected IMttArchiver currentArchiver = null;
    /**
     * Second argument to openFileByPath once an archive opens successfully.
     */
    protected String targetPath = "";
    /**
     * Reset to zero after a list extraction finishes or stops.
     */
    protected long extractOffset = 0L;
    /**
     * Dialog built by showLoadingDialog, or null when none is showing; dismissLoadingDialog clears
     * it.
     */
    protected LoadingDialog loadingDialog = null;
    
    /**
     * groupingEnabled is inherited; with subType 5 and an existing cache record it makes loadFiles
     * add root entries and getFileCount leave two rows out.
     */
    public FileListPage2(FileBrowserWindow fileOperator2, FilePageParam pageParam2, ScrollbarRecyclerView listView, boolean groupingEnabled)
    {
        super(fileOperator2, pageParam2, listView);
        this.groupingEnabled = groupingEnabled;
    }
    
    /**
     * Builds the details button shown beside file and folder rows; returns null in copy mode, so
     * those rows then get no footer view.
     */
    private View createDetailsButton()
    {
        View view = null;
        if (fileOperator.isCopyMode())
            return view;
        view = new QBImageView2(fileOperator.context);
        final QBImageView2 detailsButton = (QBImageView2) view;
        // With theme icons enabled the normal and pressed states get theme colour resources;
        // otherwise ViewBackgroundHelper.NONE leaves the images untinted.
        if (BrowserEngine.getInstance().getLoader().themeIconEnabled)
        {
            detailsButton.setImageNormalPressDisableIds("theme_download_item_btn_details_fg_normal", "theme_download_item_icon_color_normal", "theme_download_item_btn_details_fg_pressed", "theme_download_item_icon_color_pressed",
                    "theme_download_item_btn_details_fg_normal", 128);
        }
        else
        {
            detailsButton.setImageNormalPressDisableIds("theme_download_item_btn_details_fg_normal", ViewBackgroundHelper.NONE, "theme_download_item_btn_details_fg_pressed",
                    ViewBackgroundHelper.NONE, "theme_download_item_btn_details_fg_normal", 128);
        }
        // Night mode is handled by a mask over the image rather than by separate night resources.
        detailsButton.setUseMaskForNightMode(true);
        return view;
    }
    
    /**
     * Builds a holder for each type from getItemViewType: 3 file, 4 folder, 2 root-label entry, 1
     * separator. Files can always be swiped, folders only outside edit mode, and root entries and
     * separators never. A type outside these four returns a holder with a null content view and
     * swipe still on.
     */
    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
    {
        final FileEditableRecyclerView item = new FileEditableRecyclerView();
        View contentView = null;
        boolean swipeEnabled = true;
        switch (viewType)
        {
        case 3:
        {
            final FileListItemView child = new FileListItemView(fileOperator.context, 1);
            contentView = child;
            // Width -1 is LayoutParams.MATCH_PARENT; every content row shares the fixed itemSize
            // height.
            child.setLayoutParams(new LinearLayout.LayoutParams(-1, itemSize));
            child.largeLayout = true;
            // A starting set of title fields only; bindItemActions sets the fields again each time
            // the row is bound.
            child.setTitleFields(new byte[] { 0 });
            child.setSizeMode((byte) 1);
            child.setLoadListener(this);
            child.setupItem();
            break;
        }
        case 4:
        {
            final FileListItemView child = new FileListItemView(fileOperator.context, 1);
            contentView = child;
            child.setLayoutParams(new LinearLayout.LayoutParams(-1, itemSize));
            child.largeLayout = true;
            child.showArrow = true;
            child.setSizeMode((byte) 1);
            child.setLoadListener(this);
            child.setupItem();
            // Read when the holder is built, so a change of edit mode only reaches folder rows
            // created after it.
            swipeEnabled = !fileOperator.isEditMode();
            break;
        }
        case 2:
        {
            final CollapsibleFileView child = new CollapsibleFileView(fileOperator.context, 1, !fileOperator.isEditMode());
            contentView = child;
            child.setLayoutParams(new LinearLayout.LayoutParams(-1, itemSize));
            child.largeLayout = true;
            child.setSizeMode((byte) 1);
            // Root entries are never highlighted; bindItemView also keeps them undraggable.
            child.setHighlighted(false);
            child.setLoadListener(this);
            child.setLongClickable(false);
            child.showArrow = true;
            child.setupItem();
            swipeEnabled = false;
            break;
        }
        case 1:
        {
            final SkinnableView child = new SkinnableView(fileOperator.context);
            contentView = child;
            // Separators are plain coloured strips that cannot be clicked or focused, sized by
            // separatorHeight.
            child.setLayoutParams(new LinearLayout.LayoutParams(-1, separatorHeight));
            child.setClickable(false);
            child.setFocusable(false);
            child.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_space_item_bkg_color_normal));
            swipeEnabled = false;
            break;
        }
        }
        item.contentView = contentView;
        item.swipeEnabled = swipeEnabled;
        return item;
    }
    
    @Override
    public void onStart()
    {
        // loadFiles fills fileList at once for categories 0 and 3, so the page can be marked ready
        // here; for a folder query fileList is only non-null if an earlier load left a list, and
        // onResult sets the flag later.
        loadFiles();
        if (fileList != null)
        {
            dataReady = true;
        }
    }
    
    @Override
    public void setSortMode(byte sortType)
    {
        // While the adapter is updating the request is not acted on; pendingRefresh records that a
        // refresh is owed.
        if (updating)
        {
            pendingRefresh = true;
        }
        else
        {
            // Value 4 drops readiness and then, not being 2, also falls into the reload branch
            // below.
            if (sortType == 4)
            {
                dataReady = false;
            }
            // Value 2 is the show signal: if data is waiting it is applied now; if not, showOnLoad
            // makes onResult apply it when it arrives.
            if (sortType == 2)
            {
                showOnLoad = true;
                if (dataReady == true)
                {
                    // Restore the selection after the list changes, then clear the flag so a
                    // second show signal does not apply the same list again.
                    setFileList(fileList);
                    reloadSelection();
                    dataReady = false;
                    if (recyclerView != null)
                    {
                        // Fades in from the alpha of 0 that loadFiles set while the query ran; the
                        // watermark is turned on 50 ms later and the view is redrawn.
                        ViewPropertyAnimatorWrapper.animate(recyclerView).alpha(1.0f).setDuration(100L).start();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                recyclerView.setWatermarkVisible(true);
                                recyclerView.postInvalidate();
                            }
                            
                        } , 50);
                    }
                }
            }
            else
            {
                // Any other value, including 0 from handleArchiveOpened, reloads. For a folder
                // query this applies the previous fileList now and the new one only when onResult
                // arrives.
                loadFiles();
                setFileList(fileList);
            }
        }
    }
    
    @Override
    public void onItemClick(View view, int pos, EditableItemBase childHolder)
    {
        // The base class handles the click first; everything below only acts on FileListItemView
        // rows.
        super.onItemClick(view, pos, childHolder);
        View item = childHolder != null ? childHolder.contentView : null;
        if (item == null || !(item instanceof FileListItemView))
            return;
        if (fileOperator.isTransitioning())
            return;
        if (pageView.isPageShown())
            return;
        // Outside category 7, when the operator is enabled and not in edit mode, clicks stop here
        // and only the base-class handling applies.
        if (fileOperator.isEnabled() && !fileOperator.isEditMode() && pageParam.category != 7)
            return;
        if (pos < 0 || pos >= items.size())
            return;
        FSFileInfo fsFileInfo = items.get(pos);
        // Folders open as pages in every mode; files are handled by the rules below.
        if (fsFileInfo.isDirectory)
        {
            int itemType = getItemViewType(pos);
            StatCollector.getInstance().recordAction(460);
            openFileItem(fsFileInfo, itemType);
            // Type 2 marks a root-label entry, which openFileItem opens as a separate page.
            if (itemType == 2)
            {
                BehaviorStatManager.getInstance().reportBehaviorOnce("");
            }
        }
        else
        {
            // In category 7 only folders react to clicks; files are ignored.
            if (pageParam.category == 7)
            {
                return;
            }
            // In edit mode a click on a file tells every listener it was removed; it does not open
            // the file.
            if (fileOperator.isEditMode())
            {
                if (itemListeners != null && itemListeners.size() > 0)
                {
                    for (FileChangeListener listener : itemListeners)
                    {
                        listener.onFileRemoved(fsFileInfo);
                    }
                }
            }
            else
            {
                StatCollector.getInstance().recordAction(459);
                if (!BrowserFileHelper.isDocumentFile(fsFileInfo.fileName) && !BrowserFileHelper.isImageFile(fsFileInfo.fileName))
                {
                    BehaviorStatManager.getInstance().reportBehaviorOnce("");
                }
                // The extension is lowercased so that, for example, "A.ZIP" matches "zip".
                String ext = FileUtils.getFileExt(fsFileInfo.fileName);
                if (ext != null)
                {
                    ext = ext.toLowerCase();
                }
                if ("zip".equals(ext) || "".equals(ext) || "".equals(ext))
                {
                    // for archive file
                    final IMttArchiver obj = ArchiverFactory.obtainArchive(BrowserEngine.getInstance().getContext(), fsFileInfo.filePath);
                    // An archive whose openFile returns 14 goes to the password prompt, and any
                    // other result hands the file to the system. A file that is not an archive
                    // falls through to the generic open at the end.
                    if (obj != null && obj != null && obj.isArchive())
                    {
                        BehaviorStatManager.getInstance().reportBehaviorOnce("");
                        int e = obj.openFile();
                        if (e == 14)
                        {
                            openArchive(obj, false);
                        }
                        else
                        {
                            // open file use system tools
                            fileOperator.openFileByPath(fsFileInfo.filePath, null);
                        }
                        return;
                    }
                }
                else if (("".equals(ext) && EngineConfig.getInstance().isLocalViewerEnabled())
                        || "html".equals(ext)
                        || "".equals(ext))
                {
                    // This branch only finishes the top activity; it does not return, so the
                    // generic open at the end still runs for these files.
                    FunctionWindowManager.getInstance().finishTopActivity();
                }
                else if (BrowserFileHelper.isDocumentFile(fsFileInfo.fileName))
                {
                    // The reader receives all document files in the current list, with the clicked
                    // file's index, so the user can move between them; the last argument is true
                    // only in category 1.
                    ArrayList files = FileListUtils.filterDocumentFiles(items);
                    if (files != null)
                    {
                        int index = files.indexOf(fsFileInfo);
                        FileListUtils.showInReader(files, index, pageParam.category == 1);
                    }
                    return;
                }
                else if (FileOpenHelper.isAudioExt(FileUtils.getFileExt(fsFileInfo.fileName)))
                {
                    // Audio files start a playlist of every music file in the list, beginning at
                    // the clicked one.
                    ArrayList files = FileListUtils.filterMusicFiles(items);
                    if (files != null)
                    {
                        int index = files.indexOf(fsFileInfo);
                        FileListUtils.playMusicList(files, index);
                    }
                    return;
                }
                // Generic open by folder and name; a bare relative name such as "a.txt" has no
                // parent File, so nothing is opened.
                File parentFile = new File(fsFileInfo.filePath).getParentFile();
                if (parentFile != null)
                {
                    FileOpenHelper.openFile(parentFile.getAbsolutePath(), fsFileInfo.fileName, 3);
                }
            }
        }
    }
    
    @Override
    public void onItemCheckChanged(View view, int position, boolean checked)
    {
        // Only file and folder rows within range reach the operator's selection; separators and
        // root entries are left out.
        int type = getItemViewType(position);
        if (type != 2 && type != 1 && (position >= 0 && position < items.size()))
        {
            fileOperator.updateSelection(items.get(position), checked);
        }
    }
    
    /**
     * Opens a folder as a page. A prebuilt FilePageParam in the record's extra is used as is;
     * otherwise a locked folder parameter is built that allows editing only outside edit mode.
     * Root entries (type 2) open a new page and other folders are appended to the page list.
     */
    public void openFileItem(FSFileInfo fsFileInfo, int itemType)
    {
        FilePageParam param = null;
        if (fsFileInfo.extra instanceof FilePageParam)
        {
            param = (FilePageParam) fsFileInfo.extra;
        }
        else
        {
            param = FilePageParamFactory.createFolderPageParamWithLock(ResourceHelper.getStringById(R.string.wz), fsFileInfo.filePath, true);
            param.allowEdit = !fileOperator.isEditMode();
            // Category 7 pages pass their category on, forbid editing, and mark the child as a
            // folder selector. The parent's startPageIndex is copied, and Bundle.getInt gives 0
            // when the key is missing.
            if (pageParam.category == 7)
            {
                param.category = 7;
                param.allowEdit = false;

                param.extras = new Bundle();
                param.extras.putBoolean("isSelectFolder", true);
                Bundle parentBundle = pageParam.extras;
                if (parentBundle != null)
                {
                    param.extras.putInt("startPageIndex", parentBundle.getInt("startPageIndex"));
                }
            }
        }
        if (itemType == 2)
        {
            fileOperator.openPage(param);
        }
        else
        {
            fileOperator.addPageToList(param);
        }
    }
    
    /**
     * Chooses which title and subtitle fields a row shows. Folders show none. Files show fields 3
     * and 2; a 9 is added when the path has a file operation and edit mode is off, otherwise an 8
     * is added for images. Images also request their extra info.
     */
    protected void bindItemActions(FileListItemView item, FSFileInfo fsFileInfo)
    {
        item.setTitleType((byte) 1);
        if (fsFileInfo.isDirectory)
        {
            item.setTitleFields((byte[]) null);
            item.setSubtitleFields(null);
        }
        else
        {
            boolean bImage = BrowserFileHelper.isImageFile(fsFileInfo.fileName);
            if (bImage)
            {
                item.setTitleFields(new byte[] {});
                item.loadExtraInfo();
            }
            else
            {
                item.setTitleFields(new byte[] {});
            }
            if (!fileOperator.isEditMode() && FilePathUtils.hasFileOperation(fsFileInfo.filePath))
            {
                item.setSubtitleFields((byte) 3, (byte) 2, (byte) 9);
            }
            else if (bImage)
            {
                item.setSubtitleFields((byte) 3, (byte) 2, (byte) 8);
                item.loadExtraInfo();
            }
            else
            {
                item.setSubtitleFields((byte) 3, (byte) 2);
            }
        }
    }
    
    /**
     * Starts the password flow for an archive. Confirm runs the request unaborted, which calls
     * handleArchiveOpened with dobind true; cancel runs it aborted, which only closes the
     * archiver. isFromReader becomes keepAfterOpen, which decides whether cancelling leaves the
     * activity.
     */
    protected void openArchive(IMttArchiver obj, boolean isFromReader)
    {
        ArchiveOpenCallback cb = new ArchiveOpenCallback()
        {
            @Override
            public boolean onArchive(Object request, IMttArchiver obj, boolean isAborted)
            {
                if (isAborted)
                {
                    obj.closeFile();
                    return true;
                }
                return handleArchiveOpened(request, obj, true);
            }
        };
        showPasswordDialog(new ArchiveOpenRequest(cb, obj, isFromReader));
    }
    
    /**
     * Binds a FileListItemView row. A row is highlighted unless it is a folder in edit mode; those
     * folder rows are made invisible and undraggable. The thumbnail binding is looked up by file
     * path, and the layout expands or collapses with the operator's enabled state.
     */
    protected void bindItemView(EditableItemBase holder, int position)
    {
        View item = holder.contentView;
        if (item == null || !(item instanceof FileListItemView))
            return;

        FileListItemView fileItem = (FileListItemView) item;
        FSFileInfo fsFileInfo = items.get(position);
        boolean highlighted = !(fileOperator.isEditMode() && fsFileInfo.isDirectory);
        if (highlighted)
        {
            // Highlighted rows shift by the row's left padding.
            holder.offset = fileItem.getPaddingLeft();
        }
        fileItem.setItem(fsFileInfo);
        fileItem.loadDefaultIcon();
        fileItem.setThumbnailInfo(bindings.get(fsFileInfo.filePath));
        fileItem.startThumbnailLoad();
        if (item instanceof CollapsibleFileView)
        {
            fileItem.setCompact(false);
            fileItem.setHighlighted(false);
            holder.setDraggable(false);
        }
        else
        {
            // Category 3 rows get one fixed title field instead of the per-file rules in
            // bindItemActions.
            if (pageParam.category == 3)
            {
                fileItem.setTitleFields(new byte[] { 12 });
            }
            else
            {
                bindItemActions(fileItem, fsFileInfo);
            }
            fileItem.setCompact(!fileOperator.isEditMode());
            fileItem.setHighlighted(highlighted);
            holder.setVisible(highlighted);
            holder.setDraggable(highlighted);
        }
        if (fileOperator.isEnabled())
        {
            fileItem.expandLayout();
        }
        else
        {
            fileItem.collapseLayout();
        }
    }
    
    @Override
    public void onBindCell(EditableItemBase holder, int position, int status)
    {
        // Selectability is set for every position, even one outside the list; binding of content
        // only happens for positions in range.
        holder.setSelectable(isSelectable(position));
        if (position >= 0 && position < items.size())
        {
            bindItemView(holder, position);
        }
        super.onBindCell(holder, position, status);
    }
    
    @Override
    public void updateCheckbox(ScrollbarRecyclerView.EditableViewHolder holder, final int position, int status)
    {
        // After the base update, the details button in the holder's extra view gets a new listener
        // on each update, so it always opens the file at this binding's position.
        super.updateCheckbox(holder, position, status);
        if (holder != null && holder.extraView != null && holder.extraView instanceof QBImageView2)
        {
            QBImageView2 view = (QBImageView2) holder.extraView;
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (position >= 0 && position < items.size())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("fileInfo", items.get(position));
                        // The details window gets the file as a parcelable; with subType 0 it is
                        // also told not to offer opening the folder.
                        if (pageParam.subType == 0)
                        {
                            bundle.putBoolean("showOpenDir", false);
                        }
                        FunctionWindowManager.getInstance().openFunctionWindowWithFlag(123, bundle, 123);
                    }
                }
            });
        }
    }
    
    /**
     * Shows the password prompt for a request. The listener object is replaced on each call, but
     * an existing dialog is reused and only gets the new request as its tag. With no current
     * activity nothing is shown and the request is never invoked.
     */
    protected void showPasswordDialog(Object request)
    {
        dialogListener = new ConfirmDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                if (archiveDialog != null)
                {
                    password = archiveDialog.getText();
                    // An empty entry clears the password and keeps the dialog open, so the user
                    // can try again.
                    if (password != null && !TextUtils.isEmpty(password))
                    {
                        ArchiveOpenRequest request = (ArchiveOpenRequest) archiveDialog.getTag();
                        if (request != null)
                        {
                            // Runs the request unaborted, which leads to handleArchiveOpened; the
                            // dialog is dismissed and dropped after that.
                            request.invoke(false);
                        }
                        archiveDialog.dismiss();
                        archiveDialog = null;
                    }
                    else
                    {
                        password = "";
                        return;
                    }
                }
            }
            
            @Override
            public void onCancel()
            {
                if (archiveDialog != null)
                {
                    ArchiveOpenRequest request = (ArchiveOpenRequest) archiveDialog.getTag();
                    if (request != null)
                    {
                        // An aborted request closes the archiver; when keepAfterOpen is set the
                        // function activity also goes back.
                        request.invoke(true);
                        if (request.keepAfterOpen)
                        {
                            ((MttFunctionActivity) fileOperator.context).backPressed();
                        }
                    }
                    archiveDialog = null;
                }
            }
        };
        final Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
            if (archiveDialog == null)
            {
                archiveDialog = new ConfirmDialog(activity, dialogListener);
            }
            archiveDialog.setTag(request);
            archiveDialog.show();
        }
    }
    
    /**
     * Pairs the callback and archiver that the password dialog must resume, plus whether closing
     * the flow should also leave the activity.
     */
    class ArchiveOpenRequest
    {
        private ArchiveOpenCallback callback = null;
        private IMttArchiver archiver = null;
        private boolean keepAfterOpen = false;
        
        public ArchiveOpenRequest(ArchiveOpenCallback callback2, IMttArchiver obj, boolean flag)
        {
            this.callback = callback2;
            this.archiver = obj;
            keepAfterOpen = flag;
        }
        
        /**
         * Returns the callback's result, or false when there is no callback.
         */
        public boolean invoke(boolean isaborted)
        {
            if (callback != null)
            {
                return callback.onArchive(this, archiver, isaborted);
            }
            return false;
        }
    }
    
    /**
     * Receives the request, its archiver and whether the user cancelled; the implementation in
     * openArchive closes the archiver when aborted.
     */
    interface ArchiveOpenCallback
    {
        boolean onArchive(Object request, IMttArchiver obj, boolean isAborted);
    }
    
    /**
     * Lets a task's background work poll its worker for cancellation without holding the AsyncTask
     * itself.
     */
    public interface CancelCheck
    {
        boolean isTaskCancelled();
    }
    
    /**
     * Base for archive work run by TaskRunner. taskType is 1 for extract and 2 for open. taskState
     * starts at 0; subclasses set 1 on success and 2 on failure, and TaskWorker sets 3 when
     * cancelled. onRun runs on the worker thread, and onFinished runs through onProgressUpdate.
     */
    class ArchiveTask
    {
        public int taskType = 0;
        public int taskState = 0;
        IMttArchiver archiver = null;
        TaskCallback callback = null;
        public String fileName = "";
        
        ArchiveTask(int taskType2)
        {
            taskType = taskType2;
        }
        
        protected void onRun(CancelCheck worker)
        {
            
        }
        
        /**
         * Always dismisses the loading dialog; the callback is skipped for a cancelled task, state
         * 3.
         */
        protected void onFinished()
        {
            dismissLoadingDialog();
            if (callback != null && taskState != 3)
            {
                callback.onResult(taskState, this);
            }
        }
    }
    
    /**
     * Extracts either a single archiver or a list of entries into extractPath; the constructor
     * used decides which field is set.
     */
    class ExtractArchiveTask extends ArchiveTask
    {
        public ArrayList<IMttArchiver> archiveList = null;
        
        ExtractArchiveTask(IMttArchiver obj)
        {
            super(1);
            archiver = obj;
        }
        
        ExtractArchiveTask(ArrayList<IMttArchiver> list)
        {
            super(1);
            archiveList = list;
        }
        
        @Override
        protected void onRun(CancelCheck worker)
        {
            // The loading dialog only appears if extraction takes longer than 10 ms;
            // cancelShowLoading below withdraws it if it has not run yet.
            postShowLoading(10);
            int e = 0;
            String name = "";
            try
            {
                if (archiver != null)
                {
                    currentArchiver = archiver;
                    e = archiver.extract(extractPath);
                    // The extracted name is only recorded for a single archive that returned 0; a
                    // list leaves fileName empty.
                    if (e == 0)
                    {
                        name = archiver.getLastFileName();
                    }
                }
                else if (archiveList != null)
                {
                    for (IMttArchiver obj : archiveList)
                    {
                        // Directory entries are skipped. The loop stops at cancellation or at the
                        // first nonzero result, so e holds the failing code or 0. A cancelled loop
                        // after successes leaves e at 0, and the worker then overrides the state
                        // to 3.
                        if (!obj.isDirectory())
                        {
                            currentArchiver = obj;
                            if (worker.isTaskCancelled())
                                break;
                            e = obj.extract(extractPath);
                            if (e != 0)
                                break;
                        }
                    }
                    extractOffset = 0L;
                }
            }
            catch (IOException ex)
            {
                // IO failures and running out of memory both count as result -1, so the task
                // reports state 2.
                e = -1;
            }
            catch (OutOfMemoryError out)
            {
                e = -1;
            }
            
            if (e != 0)
            {
                taskState = 2;
            }
            else
            {
                taskState = 1;
            }
            cancelShowLoading();
            fileName = name;
        }
    }
    
    /**
     * Opens an archive in the background. Only a return of 8 from openFile counts as success; with
     * a null archiver taskState stays 0, which the callback's switch treats as no action.
     */
    class OpenArchiveTask extends ArchiveTask
    {
        OpenArchiveTask(IMttArchiver obj)
        {
            super(2);
            archiver = obj;
        }
        
        @Override
        protected void onRun(CancelCheck worker)
        {
            // A longer 500 ms delay before the loading dialog than for extraction.
            postShowLoading(500);
            if (archiver != null)
            {
                currentArchiver = archiver;
                if (archiver.openFile() == 8)
                {
                    taskState = 1;
                }
                else
                {
                    taskState = 2;
                }
            }
            cancelShowLoading();
        }
    }
    
    /**
     * Runs an OpenArchiveTask with the confirmed password and handles its result on the main
     * thread. On success with dobind the archive path is opened, and without it the page reloads
     * through setSortMode(0). On failure a confirm dialog with action 1 is shown, which prompts
     * for the password again and keeps the request's keepAfterOpen. Always returns true.
     */
    protected boolean handleArchiveOpened(final Object request, final IMttArchiver obj, final boolean dobind)
    {
        currentArchiver = obj;
        obj.setPassword(password);
        final ArchiveTask task = new OpenArchiveTask(obj);
        BehaviorStatManager.getInstance().reportBehaviorOnce("");
        TaskCallback cb = new TaskCallback()
        {
            @Override
            public int onResult(int taskState, ArchiveTask task)
            {
                ArchiveOpenRequest req = (ArchiveOpenRequest) request;
                switch (taskState)
                {
                case 1:
                {
                    if (dobind)
                    {
                        fileOperator.openFileByPath(obj.getPath(), targetPath);
                    }
                    else
                    {
                        setSortMode((byte) 0);
                    }
                    return 0;
                }
                case 2:
                {
                    if (req != null)
                    {
                        showConfirmDialog(ResourceHelper.getStringById(R.string.ajz), ResourceHelper.getStringById(R.string.akh), 1, req.keepAfterOpen);
                    }
                    return 0;
                }
                default:
                    break;
                }
                return 0;
            }
        };
        // TaskRunner attaches cb to the task before starting it, so onFinished can report the
        // result.
        TaskRunner.getInstance().execute(task, cb);
        return true;
    }
    
    /**
     * Receives the final state and task on the main thread; onFinished ignores the returned value.
     */
    public interface TaskCallback
    {
        int onResult(int taskState, ArchiveTask task);
    }
    
    @Override
    public View createFooterView(ViewGroup parent, int viewType)
    {
        View view = null;
        // Only file (3) and folder (4) rows get a footer, the details button; every other type
        // gets null.
        switch (viewType)
        {
        case 3:
            view = createDetailsButton();
            break;
        case 4:
            view = createDetailsButton();
            break;
        }
        return view;
    }
    
    /**
     * Loads the list for the page's category. Category 0 queries by file type at once; category 3
     * reads the read records; any other category submits an asynchronous query on pageParam.path.
     * That query is not recursive, includes subfolders and is sorted by sortAscending.
     */
    protected void loadFiles()
    {
        Bundle query = new Bundle();
        query.putByte("fileType", FilePageParam.toFileType(pageParam.subType));
        if (pageParam.category == 0)
        {
            ArrayList<FSFileInfo> files = FileQueryManager.getInstance().queryFiles((byte) 0, query);
            // Root entries are only added for grouped subType 5 pages that have an existing cache
            // record, the same condition getFileCount uses.
            if (groupingEnabled && pageParam.subType == 5 && FileCacheManager.getInstance().hasExistingRecord())
            {
                FileListUtils.addRootEntries(files);
            }
            fileList = files;
        }
        else if (pageParam.category == 3)
        {
            fileList = FileCacheManager.getInstance().loadReadRecords();
        }
        else
        {
            query.putString("folderPath", pageParam.path);
            query.putByte("sortType", pageParam.sortAscending ? (byte) 0 : (byte) 1);
            query.putBoolean("recurse", false);
            query.putBoolean("includeSubFolder", true);
            loadTaskId = FileQueryManager.getInstance().submitQuery((byte) 1, this, query);
            // The list is hidden while the query runs unless showOnLoad is already set;
            // setSortMode(2) or onResult fades it back in.
            if (!showOnLoad)
            {
                ViewAlphaHelper.setAlpha(recyclerView, 0.0f);
            }
        }
    }
    
    @Override
    public void onItemSelectChanged(View view, int pos, EditableItemBase childHolder)
    {
        // Only in edit mode, and never for root entries, where openFileItem would open a page.
        if (!fileOperator.isEditMode() || getItemViewType(pos) == 2)
            return;
        View item = null;
        if (childHolder != null)
        {
            item = childHolder.contentView;
        }
        if (item != null && (item instanceof FileListItemView))
        {
            if (fileOperator.isTransitioning() || pageView.isPageShown()
                    || (pos < 0 || pos >= items.size()))
                return;
            
            FSFileInfo fsFileInfo = items.get(pos);
            // Folders open on selection just as on click; selecting a file does nothing here.
            if (fsFileInfo.isDirectory)
            {
                int nType = getItemViewType(pos);
                StatCollector.getInstance().recordAction(460);
                openFileItem(fsFileInfo, nType);
                if (nType == 2)
                {
                    BehaviorStatManager.getInstance().reportBehaviorOnce("");
                }
            }
        }
    }
    
    @Override
    public void onItemBound(EditableItemBase holder, int pos)
    {
        // A rebound row cancels its pending thumbnail load after the base class has run, so a
        // recycled view does not show an earlier file's thumbnail.
        super.onItemBound(holder, pos);
        View item = holder.contentView;
        if (item != null && item instanceof FileListItemView)
        {
            FileListItemView fileItem = (FileListItemView) item;
            fileItem.cancelThumbnailLoad();
        }
    }

    /**
     * One TaskRunner for the whole process; it tracks only the most recently started worker, and
     * that worker is the one cancelTask cancels.
     */
    public static class TaskRunner
    {
        private static final TaskRunner sharedInstance = new TaskRunner();
        TaskWorker currentTask = null;
        
        public static TaskRunner getInstance()
        {
            return sharedInstance;
        }
        
        public void execute(ArchiveTask t, TaskCallback cb)
        {
            // A null task is ignored and currentTask is left unchanged.
            if (t != null)
            {
                t.callback = cb;
                currentTask = new TaskWorker();
                currentTask.execute(t);
            }
        }
        
        public void cancelTask()
        {
            if (currentTask != null)
            {
                // cancel(true) may interrupt the worker thread; the reference is dropped either
                // way.
                currentTask.cancel(true);
            }
            currentTask = null;
        }
        
        /**
         * Runs an ArchiveTask's onRun in doInBackground and hands the task to onProgressUpdate
         * through publishProgress, so onFinished runs on the UI thread; the null return value is
         * not used.
         */
        class TaskWorker extends AsyncTask<Object, Object, Object[]> implements CancelCheck
        {
            @Override
            public boolean isTaskCancelled()
            {
                return isCancelled();
            }
            
            protected Object[] runInBackground(Object... task)
            {
                ArchiveTask t = (ArchiveTask) task[0];
                if (t != null)
                {
                    t.onRun(this);
                    // A cancelled task is marked 3 after onRun, so onFinished skips the callback.
                    if (isCancelled())
                    {
                        t.taskState = 3;
                    }
                    publishProgress(t);
                }
                return null;
            }
            
            @Override
            protected Object[] doInBackground(Object... task)
            {
                return runInBackground(task);
            }
            
            @Override
            protected void onProgressUpdate(Object... task)
            {
                ArchiveTask t = (ArchiveTask) task[0];
                if (t != null)
                {
                    t.onFinished();
                }
            }
        }
    }
    
    /**
     * Cancels the running archive task, removes the loading dialog and closes the current
     * archiver; the back key on the loading dialog and onRefresh both come here.
     */
    protected void closeArchiveSession(boolean closeArchiver)
    {
        TaskRunner.getInstance().cancelTask();
        dismissLoadingDialog();
        if (currentArchiver != null)
        {
            currentArchiver.closeFile();
        }
    }
    
    @Override
    public int getItemHeight(int pos)
    {
        // An empty list, an out-of-range position or a null record all measure 0.
        if (items.isEmpty())
        {
            return 0;
        }
        FSFileInfo fsFileInfo = null;
        if (pos >= 0 && pos < items.size())
        {
            fsFileInfo = items.get(pos);
        }
        if (fsFileInfo == null)
        {
            return 0;
        }
        // Separator records are recognised by the filePath "__.separator", the same marker that
        // getItemViewType and sortFileList use.
        if (StringUtils.isStringEqual("__.separator", fsFileInfo.filePath))
        {
            return separatorHeight;
        }
        return super.getItemHeight(pos);
    }
    
    /**
     * Sums row heights: for example, 10 records with one separator give 9 times itemSize plus
     * separatorHeight.
     */
    @Override
    public int getContentHeight()
    {
        int height = 0;
        for (FSFileInfo item : items)
        {
            if (StringUtils.isStringEqual("__.separator", item.filePath))
            {
                height += separatorHeight;
            }
            else
            {
                height += itemSize;
            }
        }
        return height;
    }
    
    /**
     * Maps a record to a row type: separator marker 1, ROOT_LABEL path 2, folder 4, any other file
     * 3. Positions out of range and null records give 0, which isSelectable rejects.
     */
    @Override
    public int getItemViewType(int pos)
    {
        int size = items.size();
        if (pos < 0 || pos >= size)
            return 0;
        FSFileInfo fsFileInfo = items.get(pos);
        if (fsFileInfo == null)
            return 0;
        if (StringUtils.isStringEqual("__.separator", fsFileInfo.filePath))
        {
            return 1;
        }
        if (StringUtils.isStringEqual(FileListUtils.ROOT_LABEL, fsFileInfo.filePath))
        {
            return 2;
        }
        if (fsFileInfo.isDirectory)
        {
            return 4;
        }
        return 3;
    }
    
    @Override
    public void onItemChanged(int type)
    {
        // Type 1 starts the file operator; any other value stops it.
        if (type == 1)
        {
            fileOperator.onStart();
        }
        else
        {
            fileOperator.onStop();
        }
    }
    
    protected boolean isSelectable(int pos)
    {
        // Only separators and unknown types cannot be selected. Root entries can be selected, but
        // getCheckedPositions and onItemCheckChanged leave them out.
        switch (getItemViewType(pos))
        {
        case 1:
            return false;
        case 2:
            return true;
        case 3:
        case 4:
            return true;
        }
        return false;
    }
    
    void postShowLoading(int delay)
    {
        // Posts the shared Runnable after delay milliseconds; the archive tasks call this at the
        // start of onRun.
        handler.postDelayed(showLoadingTask, delay);
    }
    
    void cancelShowLoading()
    {
        // Removes the pending Runnable; a dialog that has already appeared is dismissed by
        // onFinished instead.
        handler.removeCallbacks(showLoadingTask);
    }
    
    /**
     * A single instance, so removeCallbacks in cancelShowLoading matches what postShowLoading
     * posted.
     */
    Runnable showLoadingTask = new Runnable()
    {
        @Override
        public void run()
        {
            showLoadingDialog();
        }
        
    };
    
    /**
     * Sorts items in place, keeping special rows at the top. It does nothing for subType 7 or with
     * at most one counted file. For subType 5 the root entries and separators are pulled out first
     * and added back in front. For example [root, sep, b, a] becomes [root, sep, a, b].
     */
    public void sortFileList()
    {
        if (getFileCount() <= 1)
            return;
        if (pageParam.subType == 7)
            return;
        ArrayList<FSFileInfo> parents = new ArrayList<FSFileInfo>();
        if (pageParam.subType == 5)
        {
            FSFileInfo fsFileInfo = null;
            while ((fsFileInfo = FileListUtils.removeByName(items, FileListUtils.ROOT_LABEL)) != null)
            {
                parents.add(fsFileInfo);
            }
            while ((fsFileInfo = FileListUtils.removeByName(items, "__.separator")) != null)
            {
                parents.add(fsFileInfo);
            }
        }
        FileListUtils.sortFileInfos(items, pageParam.sortAscending);
        if (pageParam.subType == 5)
        {
            // Only subType 5 moves names in Chinese characters ahead of the other sorted names.
            FileListUtils.moveChineseNamesFirst(items);
        }
        items.addAll(0, parents);
    }
    
    protected void showLoadingDialog()
    {
        final Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
            // A new dialog is built on each call and replaces the reference; with no current
            // activity nothing is shown.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(ResourceHelper.getStringById(R.string.ajn));
            DialogInterface.OnKeyListener kl = new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
                {
                    boolean result = false;
                    // Only the first back-key press is acted on: it ends the archive session and
                    // consumes the key. Repeats and other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                    {
                        closeArchiveSession(false);
                        result = true;
                    }
                    return result;
                }
            };
            loadingDialog.setOnKeyListener(kl);
            loadingDialog.show();
        }
    }
    
    /**
     * Safe to call repeatedly, since the reference is cleared after the first dismiss.
     */
    protected void dismissLoadingDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    
    /**
     * For subType 7: when the list is in mode 1 and the operator is enabled, this is true if
     * anything is selected; otherwise it follows isBusy(). For other pages it is true when at
     * least one selected item is outside the protected paths, so a selection made only of
     * protected paths gives false.
     */
    @Override
    public boolean canGoBack()
    {
        boolean canBack = false;
        if (pageParam.subType == 7)
        {
            canBack = (recyclerView.mode == 1 && fileOperator.isEnabled()) ? (getSelectedCount() > 0) : isBusy();
        }
        else
        {
            List<FSFileInfo> list = getSelectedItems();
            if ((list != null) && !list.isEmpty())
            {
                for (FSFileInfo info : list)
                {
                    if (FilePathUtils.isProtectedPath(info.filePath))
                        continue;
                    canBack = true;
                    break;
                }
            }
        }
        return canBack;
    }
    
    @Override
    public boolean isEditMode()
    {
        // True only when something is selected and every selected item is a file; one selected
        // folder makes it false.
        List<FSFileInfo> list = getSelectedItems();
        if ((list == null) || list.isEmpty())
        {
            return false;
        }
        else
        {
            for (FSFileInfo info : list)
            {
                if (!info.isDirectory)
                    continue;
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void onResult(final ArrayList<FSFileInfo> fileList, int status)
    {
        // A result that arrives while the adapter is updating is dropped and only pendingRefresh
        // is set.
        if (updating)
        {
            pendingRefresh = true;
        }
        else
        {
            // The list is applied on the main looper; the parameter hides the field, hence
            // FileListPage2.this below.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (pageParam.category == 1)
                    {
                        // 获取根目录路径若不存在，则设置默认图
                        String sdCardPath = pageParam.path;
                        if (!TextUtils.isEmpty(sdCardPath))
                        {
                            File file = new File(sdCardPath);
                            if (!file.exists() && recyclerView != null)
                            {
                                recyclerView.setWatermark(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_watermark_default), ResourceHelper.getStringById(R.string.x5));
                            }
                        }
                        // Category 1 pages show the watermark only when the result is empty.
                        if (recyclerView != null)
                        {
                            recyclerView.setWatermarkVisible(fileList.size() <= 0);
                        }
                    }
                    FileListPage2.this.fileList = fileList;
                    // Applied at once only after a show signal; otherwise the list waits for
                    // setSortMode(2), with dataReady marking it as waiting.
                    if (showOnLoad)
                    {
                        setFileList(FileListPage2.this.fileList);
                        reloadSelection();
                        if (recyclerView != null)
                        {
                            ViewPropertyAnimatorWrapper.animate(recyclerView).alpha(1.0f).setDuration(100L)
                                    .start();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    recyclerView.setWatermarkVisible(true);
                                    recyclerView.postInvalidate();
                                }
                                
                            } , 50);
                        }
                    }
                    dataReady = true;
                }
            });
        }
    }
    
    /**
     * Counts real files. Category 1 counts every row, and grouped subType 5 pages with a cache
     * record leave out two rows: 12 rows count as 10.
     */
    public int getFileCount()
    {
        if (pageParam.category == 1)
        {
            return items.size();
        }
        if (groupingEnabled && pageParam.subType == 5 && FileCacheManager.getInstance().hasExistingRecord())
        {
            return items.size() - 2;
        }
        return items.size();
    }
    
    @Override
    public void setEditMode(boolean selected)
    {
        // Entering selection selects the rows and tells each listener about every file and folder
        // row; leaving clears the selection and reports the same rows as removed. Either way the
        // operator's config is updated afterwards.
        if (selected)
        {
            enterSelectMode();
            if (itemListeners != null && itemListeners.size() > 0)
            {
                for (FileChangeListener listener : itemListeners)
                {
                    for (int i = 0; i < getCount(); i++)
                    {
                        int type = getItemViewType(i);
                        if (type != 2 && type != 1)
                        {
                            listener.onFileAdded(items.get(i));
                        }
                    }
                }
            }
        }
        else
        {
            clearSelection();
            if (itemListeners != null && itemListeners.size() > 0)
            {
                for (FileChangeListener listener : itemListeners)
                {
                    for (int i = 0; i < getCount(); i++)
                    {
                        int type = getItemViewType(i);
                        if (type != 2 && type != 1)
                        {
                            listener.onFileRemoved(items.get(i));
                        }
                    }
                }
            }
        }
        fileOperator.updateCurrentConfig();
    }
    
    @Override
    public boolean onItemLongClick(View view, int position)
    {
        // Long presses are not consumed here.
        return false;
    }
    
    /**
     * Shows a message with an OK button and, when a label was given and the action is not 3, a
     * cancel button. An empty label falls back to the default text with no cancel button. In the
     * click handler, view id 100 runs the action and id 101 dismisses; on 101 the activity also
     * goes back if finishOnClose is set.
     */
    protected void showConfirmDialog(String msg, String ok, final int action, final boolean finishOnClose)
    {
        DialogBuilder builder = new DialogBuilder();
        if (TextUtils.isEmpty(ok))
        {
            ok = fileOperator.context.getResources().getString(R.string.bd);
        }
        else
        {
            if (3 != action)
            {
                String cancelTxt = fileOperator.context.getResources().getString(R.string.be);
                builder.setButton2(cancelTxt, CommonDialog.ButtonType.DEFAULT);
            }
        }
        builder.setButton1(ok, CommonDialog.ButtonType.GREEN);
        final CommonDialog dialog = builder.build();
        dialog.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int viewId = v.getId();
                switch (viewId)
                {
                case 100:
                    // Action 1 runs the password prompt again for currentArchiver; action 2 opens
                    // extractPath in function window 105 with filefromwhere 13; any other action
                    // only goes back when finishOnClose is set.
                    if (action == 1)
                    {
                        openArchive(currentArchiver, finishOnClose);
                    }
                    else if (action == 2)
                    {
                        Bundle bdl = FileBrowserWindow.createParamBundle(
                            FilePageParamFactory.createPathPageParams(extractPath),
                            true, 0);
                        bdl.putInt("filefromwhere", 13);
                        FunctionWindowManager.getInstance().openFunctionWindow(105, bdl);
                    }
                    else
                    {
                        if (finishOnClose)
                        {
                            ((MttFunctionActivity) fileOperator.context).backPressed();
                        }
                    }
                    break;

                case 101:
                    dialog.dismiss();
                    if (finishOnClose)
                    {
                        ((MttFunctionActivity) fileOperator.context).backPressed();
                    }
                    break;
                }
            }
        });
        dialog.addCenteredText(msg, true);
        dialog.show();
    }
    
    public void setFileList(ArrayList<FSFileInfo> fileList2)
    {
        // A null list is ignored. Otherwise removeCommon compares the current items with the new
        // list to find adds and removes. Removed files are posted to the operator, merged with the
        // adds for subType 3.
        if (fileList2 != null)
        {
            LinkedList<FSFileInfo> adds = new LinkedList<FSFileInfo>();
            LinkedList<FSFileInfo> removes = new LinkedList<FSFileInfo>();
            FileListUtils.removeCommon(items, fileList2, adds, removes);
            List<FSFileInfo> selectedList = new ArrayList<FSFileInfo>();
            if (removes.size() > 0)
            {
                if (pageParam.subType == 3)
                {
                    List<FSFileInfo> files = MovieInfoHelper.mergeChanges(adds, removes);
                    fileOperator.postFileList(files, false);
                }
                else
                {
                    fileOperator.postFileList(removes, false);
                }
            }
            // In edit mode, when the operator's selection count differs from the adapter's, the
            // operator's selection is kept so it can be restored after the swap.
            if (fileOperator.isEditMode())
            {
                List<FSFileInfo> oldList = fileOperator.getSelectedFiles();
                if (oldList.size() != getSelectedCount())
                {
                    selectedList.addAll(oldList);
                }
            }
            // Items are only replaced when something changed. The new list is adopted by reference
            // and sorted in place, so fileList sees the same order.
            if (adds.size() > 0 || removes.size() > 0)
            {
                if (recyclerView.mode == 1)
                {
                    selectedList.addAll(getSelectedItems());
                }
                items = fileList2;
                sortFileList();
                // An empty list pauses the current page when the operator is enabled and not in
                // edit mode.
                if (items.isEmpty() && fileOperator.isEnabled() && !fileOperator.isEditMode())
                {
                    fileOperator.pauseCurrentPage();
                }
                notifyDataSetChanged();
            }
            
            if (selectedList != null && selectedList.size() > 0)
            {
                // Clears the adapter's selection, selects again whichever remembered files still
                // exist, and posts those to the operator.
                clearSelection();
                ArrayList<FSFileInfo> updated = extractItems(selectedList);
                if (!updated.isEmpty())
                {
                    fileOperator.postFileList(updated, true);
                }
            }
            
        }
    }
    
    /**
     * Returns 0 for category 7 and 1 when there are no counted files. Otherwise it returns 2 when
     * some counted files are unselected and 3 when all are selected; for example 5 files with 5
     * selected give 3.
     */
    @Override
    public byte getSortMode()
    {
        byte sortMode = 1;
        if (pageParam.category == 7)
        {
            sortMode = 0;
        }
        else if (getFileCount() >= 1)
        {
            if (getFileCount() > getSelectedCount())
            {
                sortMode = 2;
            }
            else
            {
                sortMode = 3;
            }
        }
        return sortMode;
    }
    
    @Override
    public void deleteItems(ArrayList<FSFileInfo> files, FileManager.OperationListener listener)
    {
        ArrayList<String> filePaths = new ArrayList<String>();
        for (FSFileInfo file : files)
        {
            filePaths.add(file.filePath);
        }
        // SubType 7 pages only drop the read records and never call the listener; other pages
        // delete the files through FileManager with the listener.
        if (pageParam.subType == 7)
        {
            FileCacheManager.getInstance().removeReadRecords(filePaths);
        }
        else
        {
            FileManager.getInstance().deleteFiles(filePaths, listener);
        }
    }
    
    @Override
    public ArrayList<Integer> getCheckedPositions()
    {
        // Positions of root entries and separators are removed from the base class's checked list,
        // which is changed and returned.
        ArrayList<Integer> positions = super.getCheckedPositions();
        ArrayList<Integer> extra = new ArrayList<Integer>(2);
        if (positions != null && positions.size() > 0)
        {
            for (Integer position : positions)
            {
                int type = getItemViewType(position);
                if (type == 2 || type == 1)
                {
                    extra.add(position);
                    continue;
                }
            }
            if (!extra.isEmpty())
            {
                positions.removeAll(extra);
            }
        }
        return positions;
    }
    
    /**
     * In edit mode, selects again the files the operator holds; the returned list is not used.
     */
    public void reloadSelection()
    {
        if (fileOperator.isEditMode())
        {
            extractItems(fileOperator.getSelectedFiles());
        }
    }
    
    @Override
    public void onRefresh()
    {
        // Stops the pending folder query from calling back, then ends any archive work and closes
        // the current archiver.
        FileQueryManager.getInstance().removeCallback(loadTaskId);
        closeArchiveSession(true);
    }
}
