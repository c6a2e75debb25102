package com.tencent.mtt.browser.file;

import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.worker.BackgroundTask;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileTypeTable;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists, inspects and deletes local files.
 */
public class FileManager
{
    /**
     * Singleton instance, created lazily.
     */
    private static FileManager sInstance = null;

    /**
     * Filter that excludes files hidden to user (e.g. .nomedia).
     */
    private HiddenFileFilter hiddenFilter = new HiddenFileFilter();

    /**
     * List of temporary file extensions to be excluded.
     */
    private ArrayList<String> tempExtensions = new ArrayList<String>();

    /**
     * ArrayList that records paths being deleted. Accessed from worker
     * thread so needs synchronization.
     */
    ArrayList<String> deletingPaths = new ArrayList<String>();

    /**
     * OperationListener provides a callback for sending results.
     */
    public static interface OperationListener
    {
        /**
         * Called when the operation is completed with failures.
         *
         * @param result Operation-specific result bundle.
         */
        void onResult(Bundle result);
    }

    /** Listener currently attached. */
    public OperationListener listener = null;

    /**
     * Standard constructor. Private to enforce singleton. Also loads
     * the names hidden inside the "Browser" folder.
     */
    private FileManager()
    {
        // Category names are read once here, so names added to BrowserFileHelper later are not
        // picked up by this instance.
        String[] names = BrowserFileHelper.getCategoryNames();

        if (names != null) {
            ArrayList<String> hiddenNames = new ArrayList<String>();
            for (String str : names) {
                hiddenNames.add(str.toLowerCase());
            }

            // The filter is only configured when category names exist; otherwise it still rejects
            // dot names but excludes no other names.
            hiddenFilter.configure("browser", hiddenNames);
        }

        // Extensions are compared after lower-casing, so "a.TMP" is also excluded when only
        // visible files are listed.
        tempExtensions.add("tmp");
        tempExtensions.add("dltmp");
        tempExtensions.add("qbdltmp");
    }

    /**
     * FileStatsFilter implements a FileFilter fed to File.listFiles so
     * that we can collect recursive stats for a folder.
     */
    public static class FileStatsFilter implements FileFilter
    {
        /** Recursive number of files found. */
        public long fileCount = 0;
        /** Recursive number of folders found. */
        public long dirCount = 0;
        /** Recursive number of the sum of file lengths. */
        public long totalSize = 0;

        // Implements FileFilter.accept().
        @Override
        public boolean accept(File f)
        {
            // Counters accumulate over every call, so a fresh instance is needed for each walk.
            boolean isDir = f.isDirectory();

            if (isDir) {
                ++dirCount;
            } else {
                ++fileCount;
                totalSize += f.length();
            }

            // Only folders are returned to listFiles, so walkFiles recurses into folders while
            // files are just counted.
            return isDir;
        }
    }

    /**
     * Converts a File object to an FSFileInfo representation.
     * 
     * @param f Source File object.
     * @return FSFileInfo instance, or null if the file does not exist.
     */
    public static FSFileInfo toFileInfo(File f)
    {
        FSFileInfo fi;
        if (f == null || !f.exists()) {
            fi = null;
        } else {
            fi = new FSFileInfo();

            fi.fileName = f.getName();
            fi.filePath = f.getAbsolutePath();
            fi.isDirectory = f.isDirectory();
            fi.modifiedTime = f.lastModified();
            fi.isHidden = f.isHidden();

            // Folders keep the default size of FSFileInfo; their contents are not summed here.
            if (!fi.isDirectory) {
                fi.size = BrowserFileHelper.getFileSize(f, BrowserFileHelper.getFileTypeCode(fi.fileName));
            }
        }

        return fi;
    }

    /**
     * Lazily returns the singleton instance of this class.
     * 
     * @return Instance.
     */
    public static FileManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new FileManager();
        }

        return sInstance;
    }

    // Recurse over a directory tree, feeding every entry to the filter.
    public static void walkFiles(File folder, FileFilter statsOps)
    {
        // The root folder itself is never counted; only entries below it reach the filter.
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }

        // With FileStatsFilter the returned array holds only subfolders, so this loop descends one
        // level per call.
        File[] files = folder.listFiles(statsOps);
        if (files != null) {
            for (File file : files) {
                walkFiles(file, statsOps);
            }
        }
    }

    /**
     * Returns an array containing total size, file count and folder count.
     * 
     * @param fi Folder to recurse over.
     * @return array containing total size, file count and folder count or
     *         null if fi is not an existing folder.
     */
    public static long[] getFolderStats(File fi)
    {
        long[] result;

        // Result order is fixed: [0] total size, [1] file count, [2] folder count.
        if (fi == null || !fi.exists() || !fi.isDirectory()) {
            result = null;
        } else {
            String dirPath = fi.getAbsolutePath();
            FileStatsFilter fsFilter = new FileStatsFilter();
            // When the folder is known to the file cache, only the direct
            // children are counted and the size is taken from the cache.
            boolean hasFileCache = false;
            FileUtils2.CacheState fileCacheState = FileUtils2.getCacheState();

            // The folder counts as cached if the cache is busy with it right now or if it is
            // queued in pendingPaths.
            if (fileCacheState.busy && fileCacheState.currentPath.equals(dirPath)) {
                hasFileCache = true;
            }
            // check if the folder is among the pending paths
            if (fileCacheState.pendingCount > 0) {
                for (String dir : fileCacheState.pendingPaths) {
                    if (dir.equals(dirPath)) {
                        hasFileCache = true;
                        break;
                    }
                }
            }

            // In the cached case the file and folder counts cover direct children only, while the
            // size comes from FileUtils2.getDirStats.
            if (hasFileCache) {
                // The returned array is discarded; the call runs only so the filter counts the
                // direct children.
                fi.listFiles(fsFilter);
                fsFilter.totalSize = FileUtils2.getDirStats(dirPath).totalSize;
            } else {
                walkFiles(fi, fsFilter);
            }
            result = new long[] {
                    fsFilter.totalSize, fsFilter.fileCount, fsFilter.dirCount
            };
        }

        return result;
    }

    /**
     * List the media files inside a folder.
     * 
     * @param fi Folder to list.
     * @param fileType File type to list, 9 for all types.
     * @param onlyVisible Exclude hidden and temporary files.
     * @param byTime True to sort the list by timestamp.
     * @param recurse Recurse into subfolders.
     * @param includeFolders If true, do not skip folders.
     * @return ArrayList of java File objects.
     */
    public ArrayList<File> listMediaFiles(File fi, byte fileType,
            boolean onlyVisible, boolean byTime, boolean recurse,
            boolean includeFolders)
    {
        ArrayList<File> fList = new ArrayList<File>();

        if (fi != null && fi.exists() && fi.isDirectory()) {
            File[] files;

            if (onlyVisible) {
                files = fi.listFiles(hiddenFilter);
            } else {
                files = fi.listFiles();
            }

            if (files != null) {
                for (File file : files) {
                    if (isPendingFile(file)) { // don't list pending deletions
                        continue;
                    }

                    String fileExt = FileUtils.getFileExt(file.getName().toLowerCase());
                    byte byteFileType = FileTypeTable.getTypeInfo(fileExt).fileType;

                    // This test runs before the file/folder split and applies only to files, so
                    // folders are listed or recursed into whatever the requested type.
                    if ((fileType != 9) && file.isFile()
                            && (byteFileType != fileType)) {
                        continue;
                    }

                    if (onlyVisible && tempExtensions.contains(fileExt)) {
                        continue;
                    }

                    // Anything that is not a plain file is treated as a folder here.
                    if (file.isFile()) {
                        fList.add(file);
                    } else {
                        if (includeFolders) {
                            fList.add(file);
                        }

                        if (recurse) {
                            ArrayList<File> subFiles = listMediaFiles(
                                    file, fileType, onlyVisible, byTime,
                                    recurse, includeFolders);
                            fList.addAll(subFiles);
                        }
                    }
                }
            }

            // Everything gathered is sorted, including entries merged in from subfolders, so every
            // recursion level sorts again.
            FileListUtils.sortFiles(fList, byTime);
        }

        return fList;
    }

    /**
     * Lists the files of several folders and returns them as FSFileInfo.
     * 
     * @param folderPaths Pathnames to list.
     * @param fileType File type to list, 9 for all types.
     * @param onlyVisible true to exclude hidden files.
     * @param byTime true to sort by last modified.
     * @param recurse true to recurse into subfolders.
     * @param includeFolders true to also add folders in results.
     * @return ArrayList of FSFileInfo.
     */
    public ArrayList<FSFileInfo> listFileInfos(String[] folderPaths,
            byte fileType, boolean onlyVisible, boolean byTime,
            boolean recurse, boolean includeFolders)
    {
        ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();

        if (folderPaths != null && folderPaths.length > 0) {
            ArrayList<File> fileList = new ArrayList<File>();
            FSFileInfo fi;

            // List files from all folders.
            for (String folderPath : folderPaths) {
                if (folderPath != null) {
                    fileList.addAll(listMediaFiles(
                                new File(folderPath), fileType, onlyVisible,
                                byTime, recurse, includeFolders));
                }
            }

            // If there were multiple folders to begin with, sort.
            if (folderPaths.length > 1) {
                // A single folder is already sorted by listMediaFiles; results merged from several
                // folders must be sorted again as a whole.
                FileListUtils.sortFiles(fileList, byTime);
            }

            // Convert to FSFileInfo.
            for (File file : fileList) {
                // A file removed between listing and conversion gives null and is dropped.
                fi = toFileInfo(file);
                if (fi != null) {
                    result.add(fi);
                }
            }
        }

        return result;
    }

    /**
     * Asynchronously delete the supplied files. Calls listener on failure.
     * 
     * @param paths File paths to delete.
     * @param listener Listener to receive result.
     */
    public void deleteFiles(final List<String> paths,
            OperationListener listener)
    {
        // Set the caller's listener for result.
        this.listener = listener;

        // Stop if there's nothing to operate on.
        if (paths == null || paths.isEmpty()) {
            // The listener has already been replaced at this point, even when there is nothing to
            // delete.
            return;
        }

        // Add paths to deleting store.
        synchronized (deletingPaths) {
            // The same path can be queued twice; each task later removes one occurrence, so the
            // path stays pending until both tasks finish.
            for (String path : paths) {
                deletingPaths.add(path);
            }
        }

        // The task reads the caller's list later on another task run, so the caller must not
        // change it after this call.
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                int failCount;

                int startCount = paths.size();
                int errorCount = 0;
                ArrayList<Integer> failureReasons = new ArrayList<Integer>();

                // Do delete operation on background.
                for (String path : paths) {
                    File fi = new File(path);
                    boolean isDir = fi.isDirectory();

                    // Bit 1 marks a folder and bit 2 a restricted path; the single-path message
                    // switch below covers all four combinations (0 to 3).
                    int failBits = 0;
                    if (isDir) {
                        failBits |= 1;
                    }
                    if (FileUtils2.isRestrictedPath(path)) {
                        failBits |= 2;
                    }

                    // The side files are deleted quietly whether or not the main entry exists.
                    String parentPath = fi.getParent();
                    // Delete the temporary side files as well.
                    FileUtils.deleteQuietly(new File(path + ".qbdltmp"));
                    FileUtils.deleteQuietly(new File(parentPath, "." + fi.getName()
                            + ".dltmp"));
                    FileUtils.deleteQuietly(new File(parentPath, "." + fi.getName()
                            + ".png.tmp"));
                    if (BrowserFileHelper.isVideoFile(path)) {
                        IQbVideoManager mQvm = VideoPlayerManager.getInstance().getQbVideoManager();
                        if (mQvm != null) {
                            mQvm.getWonderCacheMgr().deleteCache(path);
                        }
                    }

                    // Contents are listed before deletion because the tree cannot be listed
                    // afterwards; the list is used to purge the media store.
                    ArrayList<File> subFiles;

                    if (fi.isDirectory()) {
                        subFiles = listMediaFiles(fi,
                                (byte) 9, false,
                                true, true, true);
                    } else {
                        subFiles = new ArrayList<File>();
                        subFiles.add(fi);
                    }

                    // A path that is already gone counts as handled, and its image cache and file
                    // cache entries are still cleared.
                    if (!fi.exists()) {
                        ImageCache imgCache = BrowserEngine.getInstance().getImageCache();

                        if (imgCache != null) {
                            imgCache.remove(path);
                        }
                        ++errorCount;

                        FileCacheManager.getInstance().invalidatePath(path);
                    } else {
                        if (renameAndDelete(fi)) {
                            ImageCache imgCache = BrowserEngine.getInstance().getImageCache();
                            if (imgCache != null) {
                                imgCache.remove(path);
                            }
                            // Despite its name, this counter counts paths that are gone or
                            // deleted; failures are startCount minus this value.
                            ++errorCount;
                            FileCacheManager.getInstance().invalidatePath(path);
                            FileListUtils.updateMediaStore(subFiles, (byte) 1);
                        } else {
                            // Only failed paths add a reason, so failureReasons.size() equals
                            // startCount minus errorCount.
                            failureReasons.add(failBits);
                        }
                    }
                }

                // Remove paths from deleting store.
                synchronized (deletingPaths) {
                    // ArrayList.remove drops one occurrence per path, matching the one add per
                    // path made before the task started.
                    for (String path : paths) {
                        deletingPaths.remove(path);
                    }
                }

                // Prepare callback if there was failure.
                if (errorCount < startCount) {
                    // Example: 5 paths, 3 deleted or already gone, gives failCount 2.
                    failCount = startCount - errorCount;

                    String msgTitle = null;
                    String msgContent = null;
                    if (startCount == 1) {
                        // With one path and a failure, failureReasons holds exactly that path's
                        // bits, so get(0) exists.
                        switch (failureReasons.get(0).intValue()) {
                            case 0:
                                msgContent = ResourceHelper.getStringById(R.string.xm);
                                break;
                            case 1:
                                msgContent = ResourceHelper.getStringById(R.string.xn);
                                break;
                            case 2:
                                msgTitle = ResourceHelper.getStringById(R.string.xm);
                                msgContent = ResourceHelper.getStringById(R.string.xv);
                                break;
                            case 3:
                                msgTitle = ResourceHelper.getStringById(R.string.xn);
                                msgContent = ResourceHelper.getStringById(R.string.xv);
                                break;
                        }
                    } else {
                        boolean hasFolders = false;
                        // Only the first failure decides the message.
                        for (int reason : failureReasons) {
                            // Only the first failure is checked: if its restricted bit is set, the
                            // count becomes the title and xv the content; otherwise the count is
                            // the content with no title.
                            if ((reason & 2) != 0) {
                                hasFolders = true;
                                msgContent = null;
                                break;
                            }
                            msgContent = String.format(ResourceHelper.getStringById(R.string.xo),
                                    Integer.valueOf(failCount));
                            break;
                        }
                        if (hasFolders) {
                            msgTitle = String.format(ResourceHelper.getStringById(R.string.xo),
                                    Integer.valueOf(failCount));
                            msgContent = ResourceHelper.getStringById(R.string.xv);
                        }
                    }

                    // msgContent is always put, while msgTitle is put only when one was chosen.
                    Bundle operationResult = new Bundle();
                    if (msgTitle != null) {
                        operationResult.putString("msgTitle", msgTitle);
                    }
                    operationResult.putString("msgContent", msgContent);
                    // The field is read at completion, so the listener of the most recent
                    // deleteFiles call receives this result, even for an earlier task.
                    OperationListener currentListener = FileManager.this.listener;
                    if (currentListener != null) {
                        currentListener.onResult(operationResult);
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };

        // The deletion runs on ThumbnailManager's task queue; the listener is called from inside
        // the task.
        ThumbnailManager.getInstance().submitTask(task);
    }

    /**
     * Returns true if there is a pending deletion operation in
     * progress with matching path.
     */
    public boolean isPendingPath(String path)
    {
        boolean result;

        synchronized (deletingPaths) {
            // Matching uses the exact string, so a path is only seen as pending if it was queued
            // in the same form.
            result = deletingPaths.contains(path);
        }

        return result;
    }

    /**
     * Returns true if there is a pending deletion operation in
     * progress with matching path.
     */
    public boolean isPendingFile(File target)
    {
        File f = target;
        // Only the absolute form is checked, so this matches paths that were queued as absolute
        // paths.
        String path = f.getAbsolutePath();
        return isPendingPath(path);
    }

    /**
     * Rename a file or folder to a temporary name and delete it. If
     * the rename fails, the original is deleted instead.
     */
    boolean renameAndDelete(File original)
    {
        // Temporary name: hash of the path plus the current time.
        String newName = String.valueOf(original.getAbsolutePath().hashCode()) + System.currentTimeMillis();
        // The temporary name is the path hash followed by the time in milliseconds; for example,
        // hash 42 and time 1000 give "421000". A negative hash gives a name starting with '-'.
        File renamed = new File(original.getParentFile(), newName);
        // When the rename succeeds, the original path is gone at once and the renamed entry is
        // deleted; when it fails, the original is deleted in place.
        File trash = FileUtils.renameTo(original, renamed)? renamed: original;

        // The result reflects only the final delete; a successful rename followed by a failed
        // delete leaves the entry under its temporary name.
        return FileUtils.deleteQuietly(trash);
    }

    /**
     * HiddenFileFilter filters dot files and the configured names
     * contained in the configured folder.
     */
    private class HiddenFileFilter implements FilenameFilter
    {
        /**
         * The name of the folder being filtered, lower case.
         */
        public String folderName = null;
        /**
         * The list of names to exclude. Names must be lower case.
         */
        private ArrayList<String> excludedNames = null;

        /**
         * Sets up the filter for this instance.
         * 
         * @param fileFilterFolder Name of the folder being filtered.
         * @param filterFiles List of file names to filter.
         */
        public void configure(String fileFilterFolder,
                ArrayList<String> filterFiles)
        {
            folderName = fileFilterFolder;
            excludedNames = filterFiles;
        }

        // Implements FilenameFilter.
        @Override
        public boolean accept(File parentFolder, String fileName)
        {
            boolean result;

            // Dot names are rejected in every folder, not only in the configured one.
            if (fileName.startsWith(".")) {
                result = false;
            } else {
                if (parentFolder.getName().toLowerCase().equals(folderName)
                        && excludedNames != null) {
                    fileName = fileName.toLowerCase();
                    // Only the file name is lower-cased here, so excludedNames must already be
                    // lower case to match.
                    result = !(excludedNames.contains(fileName));
                } else {
                    result = true;
                }
            }

            return result;
        }
    }
}
