/*
 * Lists the entries of one archive as a page with no selectable or draggable rows, and opens or
 * extracts them. loadFiles opens the archive at pageParam.path and turns each entry of its current
 * directory into an FSFileInfo whose extra holds that entry. If the root returns 14 with
 * getError(1) equal to 1, loadFiles instead posts a delayed retry through scheduleLoad and
 * loadTask. Folder clicks navigate through fileOperator, while file clicks and extractToFolder
 * both end in handleArchiveOpened. That method passes nested archives to the superclass and
 * otherwise runs an ExtractArchiveTask whose callback calls openEntry or showArchiveError.
 * bulkMode, set by extractToFolder and cleared by onItemClick, picks between these paths.
 */
package com.tencent.mtt.browser.file;

import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.reader.ArchiveFileExtractor;
import com.tencent.mtt.external.reader.PlaybackState;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ArchiveFileListPage extends FileListPage2 {

    /**
     * Root archiver for pageParam.path, created lazily by loadFiles; closeArchiveSession(true)
     * closes it but keeps the reference, so the next load calls openFile on the same object.
     */
    protected IMttArchiver archive = null;
    /**
     * True from scheduleLoad until cancelLoad; while true, hasContent reports content,
     * handleArchiveOpened passes foldered as false, and loadTask forwards it to openArchive.
     */
    boolean loadScheduled = false;
    /**
     * Status record built once and reused by loadFiles: state 1 and completed after a listing,
     * state 4 with error code 90504 after a failure.
     */
    private PlaybackState readerInfo;
    /**
     * Built on the first scheduleLoad; the same Runnable is always posted and removed, so
     * cancelLoad can drop a pending run.
     */
    Runnable loadTask = null;
    /**
     * True while extractToFolder drives extraction of every top-level entry; onItemClick resets it
     * before opening a single entry.
     */
    boolean bulkMode = false;
    /**
     * Filled only while empty, so extractOffset is summed once and repeated bulk extractions reuse
     * the same queue.
     */
    ArrayList<IMttArchiver> childArchives = new ArrayList<>();

    public ArchiveFileListPage(FileBrowserWindow parent, FilePageParam param, ScrollbarRecyclerView rv) {
        super(parent, param, rv, false);
    }

    private boolean isEpub(IMttArchiver archiver) {
        return "epub".equalsIgnoreCase(archiver.getExtension());
    }

    /**
     * Example: a requirement of 10485760 bytes passes only when the reported size for the
     * normalized path is at least 15728640 bytes.
     */
    private boolean hasEnoughSpace(String dstPath, long requirement) {
        dstPath = FileUtils2.normalizePath(dstPath);
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(dstPath);
        // keeps 5 MB spare beyond the requirement
        return FileUtils2.getSizeInfo(pathList).totalSize >= (5242880L + requirement);
    }

    /**
     * loadFiles calls cancelLoad before it can reach this, so its retries never leave two posts of
     * loadTask pending.
     */
    void scheduleLoad() {
        if (loadTask == null) {
            createDetailsButton();
        }
        loadScheduled = true;
        handler.postDelayed(loadTask, 100);
    }

    /**
     * Clears the flag even when handler is null, so hasContent and handleArchiveOpened stop
     * treating a load as pending.
     */
    void cancelLoad() {
        loadScheduled = false;
        if (handler != null)
            handler.removeCallbacks(loadTask);
    }

    /**
     * True only when the root archive exists and its getError(0) returns 7; loadFiles uses this
     * with openResult to choose watermark 1.
     */
    boolean isPasswordRequired() {
        if (archive != null) {
            int r = archive.getError(0);
            if (r == 7)
                return true;
        }
        return false;
    }

    /**
     * With a root archive, content is reported when items exist, when getError(0) is not 7, or
     * while a load is scheduled; with no archive only items count.
     */
    public boolean hasContent() {
        boolean r = (archive != null) ? (archive.getError(0) != 7) | loadScheduled
                : false;
        return items.size() > 0 || r;
    }

    /**
     * Shows a type-3 dialog with R.string.akl when the file is gone; callers stop early on false.
     */
    boolean checkFileExists() {
        boolean exists = new File(getFilePath()).exists();
        if (!exists) {
            showConfirmDialog(fileOperator.context.getResources().getString(R.string.akl), null, 3, true);
        }
        return exists;
    }

    /**
     * Order matters: the target folder must exist and be writable before extractPath is set, and
     * the summed size must fit before the first child is opened. That child decides between
     * openArchive and handleArchiveOpened, and bulkMode makes handleArchiveOpened hand all of
     * childArchives to one ExtractArchiveTask.
     */
    public boolean extractToFolder() {
        if (!checkFileExists())
            return false;
        bulkMode = true;

        if (!hasContent())
            return false;

        File zipPath = new File(getFilePath()).getParentFile();
        String name = new File(getFilePath()).getName();
        int i = name.lastIndexOf('.');
        // ext holds the lowercased text before the last dot, so /sdcard/Doc.ZIP yields "doc" and
        // the folder /sdcard/doc; a name with no dot or only a leading dot yields "", which
        // resolves the folder to the archive's own directory.
        String ext = (i > 0) ? name.substring(0, i).toLowerCase().intern() : "";

        // create a folder named after the archive next to it
        File f = new File(zipPath, ext);
        if (!f.exists())
            f.mkdirs();

        if (!isWritableDir(f))
            return false;
        extractPath = f.getAbsolutePath();

        if (childArchives.size() == 0) {
            for (IMttArchiver child : archive.childrens()) {
                extractOffset += child.size();
                childArchives.add(child);
            }
        }

        if (!hasEnoughSpace(extractPath, extractOffset)) {
            showConfirmDialog(fileOperator.context.getResources().getString(R.string.nr), null, 3, false);
            return false;
        }

        // With no top-level entries nothing is extracted and false is returned, even though the
        // space check already passed.
        if (childArchives.size() == 0)
            return false;

        IMttArchiver child = childArchives.get(0);

        // An encrypted child whose getError(1) is 1 goes through openArchive first; any other
        // child goes straight to handleArchiveOpened.
        if (child.isEncrypted() && child.getError(1) == 1) {
            openArchive(child, false);
        } else {
            handleArchiveOpened(null, child, false);
        }
        return true;
    }

    /**
     * Picks one dialog from currentArchiver's error state, checked in order: getError(0) of 6,
     * then 10, then an encrypted archiver with getError(1) equal to 1, then getError(0) of 1 or 2,
     * then 11. So 6 or 10 wins over the encryption check, the encryption case alone shows a type-1
     * dialog with title and message, and any other code shows nothing.
     */
    void showArchiveError() {
        PlaybackState readerInfo = new PlaybackState();
        if (null != currentArchiver) {
            if (currentArchiver.getError(0) == 6) {
                readerInfo.state = 4;
                readerInfo.setCompleted(false);
                readerInfo.errorCode = 90500;
                showConfirmDialog(fileOperator.context.getResources().getString(R.string.akg), null, 3, false);

            } else if (currentArchiver.getError(0) == 10) {
                readerInfo.state = 4;
                readerInfo.setCompleted(false);
                readerInfo.errorCode = 90501;
                showConfirmDialog(fileOperator.context.getResources().getString(R.string.nr), null, 3, false);

            } else if (currentArchiver.isEncrypted()
                    && (currentArchiver.getError(1) == 1)) {
                showConfirmDialog(ResourceHelper.getStringById(R.string.ajz),
                        ResourceHelper.getStringById(R.string.akh), 1, false);

            } else if (currentArchiver.getError(0) == 1
                    || currentArchiver.getError(0) == 2) {
                readerInfo.state = 4;
                readerInfo.setCompleted(false);
                readerInfo.errorCode = 90503;
                showConfirmDialog(fileOperator.context.getResources().getString(R.string.ajx), null, 3, false);

            } else if (currentArchiver.getError(0) == 11) {
                readerInfo.state = 4;
                readerInfo.setCompleted(false);
                readerInfo.errorCode = 90502;
                showConfirmDialog(fileOperator.context.getResources().getString(R.string.ajx), null, 3, false);
            }
        }
    }

    /**
     * openedIndex counts only document entries, so it indexes readList, not items. It stays 0
     * when the opened name matches nothing, compared case-insensitively.
     */
    ArchiveFileExtractor buildReaderList() {
        ArrayList<IMttArchiver> readList = new ArrayList<>();
        String openedItem = currentArchiver.getLongName();
        int index = 0, openedIndex = 0;
        for (FSFileInfo item : items) {
            IMttArchiver entry = (IMttArchiver) item.extra;
            if (entry != null) {
                String n = entry.getLongName();
                if (BrowserFileHelper.isDocumentFile(n)) {
                    readList.add(entry);
                    // Example: with three document entries and the opened name matching the
                    // second, openedIndex is 1; entries that are not documents or have null extra
                    // never advance index.
                    if (openedItem.equalsIgnoreCase(n))
                        openedIndex = index;
                    index++;
                }
            }
        }
        return new ArchiveFileExtractor(openedIndex, readList);
    }

    /**
     * Cuts at the first colon: "x.zip:inner/dir" gives "x.zip", and a path without a colon is
     * returned unchanged.
     */
    public String getFilePath() {
        int end = pageParam.path.indexOf(":");
        if (end == -1)
            return pageParam.path;
        return pageParam.path.substring(0, end);
    }

    /**
     * Ignores clicks on rows that are not FileListItemView and clicks during a transition. A
     * directory entry is opened by its archive path through fileOperator; a file entry is
     * extracted to the zip temp directory after the writable and space checks, with targetPath set
     * to its name.
     */
    @Override
    public void onItemClick(View v, int position, EditableItemBase item) {
        View contentView = item != null ? item.contentView : null;

        if (contentView != null && contentView instanceof FileListItemView) {
            if (fileOperator.isTransitioning())
                return;

            bulkMode = false;
            if (position >= 0 && position < items.size()) {
                FSFileInfo fileInfo = items.get(position);
                if (fileInfo.isDirectory) {
                    IMttArchiver subDir = (IMttArchiver) fileInfo.extra;
                    fileOperator.openFileByPath(subDir.getPath(), fileInfo.fileName);

                } else {
                    extractPath = BrowserFileHelper.getZipTempDir().getAbsolutePath();
                    targetPath = fileInfo.fileName;

                    if (isWritableDir(BrowserFileHelper.getZipTempDir())) {
                        IMttArchiver child = (IMttArchiver) fileInfo.extra;
                        if (!hasEnoughSpace(extractPath, child.size())) {
                            showConfirmDialog(fileOperator.context.getResources().getString(R.string.nr),
                                    null, 3, false);
                            return;
                        }
                        if (child.isEncrypted() && child.getError(1) == 1) {
                            openArchive(child, false);
                        } else {
                            handleArchiveOpened(null, child, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns off dragging on every bound row after the superclass binding.
     */
    @Override
    protected void bindItemView(EditableItemBase item, int position) {
        super.bindItemView(item, position);
        item.setDraggable(false);
    }

    /**
     * Requires an existing directory the process can write to; on failure the type-3 dialog with
     * R.string.aks is already shown, so callers just return.
     */
    boolean isWritableDir(File f) {
        boolean r = f.isDirectory() && f.canWrite();

        if (!r) {
            showConfirmDialog(fileOperator.context.getResources().getString(R.string.aks), null,
                    3, false);
        }

        return r;
    }

    /**
     * Returns true even when the file is missing, after checkFileExists has shown its dialog.
     * Outside bulk mode, a nested archive that is not EPUB goes to the superclass with foldered
     * forced to true, or to false while a load is scheduled, ignoring the caller's value.
     * Everything else becomes currentArchiver and is extracted on TaskRunner: result 1 calls
     * openEntry with task.fileName, result 2 calls showArchiveError, and other results do nothing.
     */
    @Override
    protected boolean handleArchiveOpened(Object tobeExtractPkMap, IMttArchiver archiver,
            boolean foldered) {
        if (!checkFileExists())
            return true;

        // Applied to this archiver before it goes down either path.
        archiver.setPassword(password);

        if (!bulkMode && archiver.isArchive() && !isEpub(archiver)) {
            foldered = true;
            if (loadScheduled)
                foldered = false;
            return super.handleArchiveOpened(tobeExtractPkMap, archiver, foldered);
        }

        currentArchiver = archiver;
        ExtractArchiveTask task = (bulkMode ? new ExtractArchiveTask(childArchives)
                : new ExtractArchiveTask(archiver));
        TaskCallback cb = new TaskCallback() {
            @Override
            public int onResult(int result, ArchiveTask task) {
                if (1 == result) {
                    openEntry(task.fileName);

                } else if (2 == result) {
                    showArchiveError();
                }
                return 0;
            }
        };
        TaskRunner.getInstance().execute(task, cb);

        return true;
    }

    /**
     * Accepts anything FileOpenHelper counts as readable, audio, video, image, web or text, plus
     * apk, zip and rar compared case-insensitively. A path with no extension is tested as "", so
     * the equalsIgnoreCase calls never see null.
     */
    boolean isSupportedArchive(String path) {
        String ext = FileUtils.getFileExt(path);
        if (ext == null)
            ext = "";

        if (FileOpenHelper.isReadableFile(path) || FileOpenHelper.isAudioFile(path)
                || FileOpenHelper.isVideoFile(path, null) || FileOpenHelper.isImageFile(path, null)) {
            return true;

        } else if (ext.equalsIgnoreCase("apk")) {
            return true;

        } else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar")) {
            return true;

        } else {
            return FileOpenHelper.isWebExt(path) || FileOpenHelper.isTextExt(ext);
        }
    }

    /**
     * No entry on this page can ever be selected.
     */
    @Override
    protected boolean isSelectable(int pos) {
        return false;
    }

    /**
     * errorCode is reused: after openFile it holds the raw result, which is first copied to
     * openResult. It then becomes 1 for a listed directory or 0 for any failure, and 0 marks
     * readerInfo failed with 90504. Example: openFile returning 3 gives openResult 3, errorCode 0,
     * an empty list and watermark 0.
     */
    @Override
    protected void loadFiles() {
        int openResult = -1;
        int errorCode = -1;
        ArrayList<FSFileInfo> fileInfo = new ArrayList<>();

        // Drops any pending retry, so the retry branch below can post a fresh one.
        cancelLoad();

        if (readerInfo == null)
            readerInfo = new PlaybackState();
        try {
            if (null == archive) {
                archive = ArchiverFactory.obtainArchive(BrowserEngine.getInstance().getContext(),
                        pageParam.path);
            }
            if (null != archive) {
                errorCode = archive.openFile();
                // the root archive cannot be opened yet, so the load is retried later
                if (errorCode == 14 && archive.isRoot() &&
                        archive.getError(1) == 1) {
                    scheduleLoad();
                    return;
                }
                if (errorCode == 8) {
                    readerInfo.setFromWhere(fileOperator.fromWhere);
                    readerInfo.setPath(pageParam.path);
                    readerInfo.type = 8;
                    readerInfo.version = String.valueOf(archive.getVersion());
                    readerInfo.extension = archive.getExtension();
                    // The shown name is the last File.separator segment of the entry's long name,
                    // so "a/b/c.txt" appears as "c.txt"; extra keeps the entry for clicks and for
                    // closing.
                    for (IMttArchiver ar : archive.subDirContentList()) {
                        FSFileInfo item = new FSFileInfo();
                        item.isDirectory = ar.isDirectory();
                        String[] longName = ar.getLongName().split(Pattern.quote(File.separator));
                        item.fileName = longName[longName.length - 1];
                        item.parentPath = "";
                        item.modifiedTime = ar.getTimer();
                        item.size = ar.size();
                        item.checked = false;
                        item.extra = ar;
                        fileInfo.add(item);
                    }
                    readerInfo.state = 1;
                    readerInfo.setCompleted(true);
                    openResult = errorCode;
                    errorCode = 1;

                } else {
                    openResult = errorCode;
                    errorCode = 0;
                }

            } else {
                errorCode = 0;
            }

        } catch (Exception e) {
            // The catch keeps whatever errorCode held as openResult, which is -1 if openFile never
            // returned.
            openResult = errorCode;
            errorCode = 0;
        }

        if (errorCode == 0) {
            readerInfo.state = 4;
            readerInfo.errorCode = 90504;
            readerInfo.setCompleted(true);
        }

        if (fileInfo.size() == 0) {
            if (!(openResult == 7 || isPasswordRequired()))
                setWatermark(0);
            else
                setWatermark(1);
        }
        fileList = fileInfo;
    }

    /**
     * In bulk mode each finished extraction only shows the type-2 dialog; otherwise document files
     * go to ImageViewerWindow.showArchiveImages with buildReaderList's list and start index, and
     * any other file goes to openSingleFile.
     */
    void openEntry(String fileName) {
        if (bulkMode) {
            showConfirmDialog(fileOperator.context.getResources().getString(R.string.akk),
                    fileOperator.context.getResources().getString(R.string.akj), 2, false);

        } else if (BrowserFileHelper.isDocumentFile(fileName)) {
            ArchiveFileExtractor readerList = buildReaderList();
            ImageViewerWindow.showArchiveImages(readerList.list, readerList.index);

        } else {
            openSingleFile(fileName);
        }
    }

    /**
     * Always cancels a pending load before the superclass runs; with removeChild it also closes
     * every listed entry and then the root archive.
     */
    @Override
    protected void closeArchiveSession(boolean removeChild) {
        cancelLoad();
        super.closeArchiveSession(removeChild);

        if (removeChild) {
            // Entries are closed before items is cleared, because clearing drops the only
            // references held here.
            for (int i = 0; i < items.size(); i++) {
                IMttArchiver entry = (IMttArchiver) items.get(i).extra;
                if (entry != null)
                    entry.closeFile();
            }
            items.clear();

            if (archive != null)
                archive.closeFile();
        }
    }

    /**
     * The suffix checks are case-sensitive, and .mht counts only when EngineConfig allows it.
     * Paths that isSupportedArchive accepts open by folder and name, others go through
     * postOpenReader, and both calls pass 9.
     */
    void openSingleFile(String path) {
        if ((path.endsWith(".mht") && EngineConfig.getInstance().isMhtSupported()) || path.endsWith(".html")
                || path.endsWith(".htm")) {
            FunctionWindowManager.getInstance().finishTopActivity();
        }

        File file = new File(path);

        if (isSupportedArchive(file.getAbsolutePath())) {
            FileOpenHelper.openFile(file.getParentFile().getAbsolutePath(), file.getName(),
                    9);
        } else {
            FileOpenHelper.postOpenReader(file.getAbsolutePath(), 9);
        }
    }

    /**
     * 0 selects R.string.x4, while 1 and any other id select R.string.x7; nothing is drawn while
     * recyclerView is null.
     */
    void setWatermark(int id) {
        String strWaterMark = "";
        switch (id) {
            case 0:
                strWaterMark = ResourceHelper.getStringById(R.string.x4);
                break;
            case 1:
            default:
                strWaterMark = ResourceHelper.getStringById(R.string.x7);
                break;
        }
        if (recyclerView != null) {
            recyclerView.setWatermark(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_watermark_default)
                    , strWaterMark);
            recyclerView.postInvalidate();
        }
    }

    /**
     * A refresh fully closes the session, entries and root archive included.
     */
    @Override
    public void onRefresh() {
        closeArchiveSession(true);
    }

    /**
     * loadTask reads archive and loadScheduled when it runs, not when built, so openArchive gets
     * their values at that moment.
     */
    void createDetailsButton() {
        loadTask = new Runnable() {
            @Override
            public void run() {
                openArchive(archive, loadScheduled);
            }
        };
    }

}
