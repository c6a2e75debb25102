package com.tencent.mtt.browser.file;

import MTT.FileInfo;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.file.weiyun.UploadItem;
import com.tencent.mtt.external.reader.ReaderFunctionWindow;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * FileListUtils provides static helpers for file lists.
 */
public class FileListUtils
{
    /**
     * Both labels are resolved once, when the class loads, so ResourceHelper must be usable before
     * FileListUtils is first touched.
     */
    public static final String RECENT_LABEL = ResourceHelper.getStringById(R.string.xd);
    public static final String ROOT_LABEL = ResourceHelper.getStringById(R.string.xe);

    /**
     * Converts a FileInfo to FSFileInfo.
     */
    public static FSFileInfo toFSFileInfo(FileInfo txfi)
    {
        FSFileInfo fi = new FSFileInfo();
        fi.fileName = txfi.name;
        fi.filePath = txfi.thumbUrl; // a cloud file shows its thumbnail
        fi.size = txfi.size;
        // The source time is in seconds; the 1000L forces long arithmetic, so 1500 becomes 1500000
        // ms without int overflow.
        fi.modifiedTime = txfi.createTime * 1000L;
        fi.extra = txfi.fileId;

        return fi;
    }

    /**
     * Converts/wraps a Weiyun file for the file system.
     */
    public static FSFileInfo fromWeiyunFile(UploadItem uploadItem)
    {
        FSFileInfo fi = new FSFileInfo();
        File file = new File(uploadItem.filePath);
        fi.fileName = file.getName();
        fi.filePath = uploadItem.filePath;
        fi.size = file.length();
        fi.modifiedTime = file.lastModified();

        return fi;
    }

    /**
     * Removes and returns the object with matching name.
     */
    public static FSFileInfo removeByName(List<FSFileInfo> fList, String name)
    {
        FSFileInfo result = null;

        // The loop must break right after remove; continuing the for-each over a changed list
        // would throw ConcurrentModificationException.
        for (FSFileInfo fsInfo : fList) {
            if (StringUtils.isStringEqual(fsInfo.fileName, name)) {
                result = fsInfo;
                fList.remove(fsInfo);
                break;
            }
        }

        return result;
    }

    /**
     * Returns the display name of a user file type.
     */
    public static String getTypeName(byte bt)
    {
        int rec;

        // Codes 1 to 6 each have their own string; any other value, including negatives, falls
        // back to the default string.
        switch (bt) {
            case 1:
                rec = R.string.ws;
                break;

            case 2:
                rec = R.string.wt;
                break;

            case 3:
                rec = R.string.wu;
                break;

            case 4:
                rec = R.string.wv;
                break;

            case 5:
                rec = R.string.ww;
                break;

            case 6:
                rec = R.string.wx;
                break;

            default:
                rec = R.string.wr;
                break;
        }

        return ResourceHelper.getStringById(rec);
    }

    public static ArrayList<FSFileInfo> getRecentFiles(String source)
    {
        // Refresh the file cache.
        FileCacheManager.getInstance().reloadAll();
        // Load cached records of type 3.
        byte type = 3;
        int limit = Integer.MAX_VALUE;
        ArrayList<FSFileInfo> fileInfos = FileCacheManager.getInstance().listFiles(null, type, limit);

        // Also scan the default folder and the folder of the source file.
        String[] paths = new String[2];

        String defDLDPath = BrowserFileHelper.getCategoryDirThreePath();

        // paths[1] stays null when the source has no parent or its parent is the default folder.
        paths[0] = defDLDPath;
        String parent = FileUtils.getFileParentPath(source);

        if (!TextUtils.isEmpty(parent) && !parent.equals(defDLDPath)) {
            paths[1] = parent;
        }

        FileQueryManager fmgrVideo = FileQueryManager.getInstance();
        Bundle args = new Bundle();
        args.putStringArray("folderPaths", paths);
        args.putByte("fileType", (byte) 3);
        args.putBoolean("noHiddenFiles", true);
        args.putByte("sortType", (byte) 0);
        args.putBoolean("recurse", false);
        args.putBoolean("includeSubFolder", false);
        ArrayList<FSFileInfo> vdata = fmgrVideo.queryFiles((byte) 1, args);

        // Duplicates are skipped through List.contains, that is by FSFileInfo.equals; the cached
        // records keep their order and new ones are appended.
        for (FSFileInfo fileInfo : vdata) {
            if (!fileInfos.contains(fileInfo)) {
                fileInfos.add(fileInfo);
            }
        }

        fileInfos = MovieInfoHelper.filterFiles(fileInfos);
        MovieInfoHelper.fillInfo(fileInfos, true);

        return fileInfos;
    }

    /**
     * Ensures immediate consistency for media store.
     * 
     * @param fList List of files to update. May contain files
     *            and/or folders.
     * @param operation Action to perform on the list: 0 insert, 1 delete,
     *            2 scan.
     */
    public static void updateMediaStore(ArrayList<File> fList, byte operation)
    {
        // A null list is ignored; an empty list does nothing.
        if (fList == null) {
            return;
        }

        // Any exception ends processing of the rest of the list silently, and nothing is reported
        // to the caller.
        try {
            for (File file : fList) {
                switch (operation) {
                    case 0: {
                        // Insert and scan skip files that no longer exist, while delete runs
                        // whether or not the file exists.
                        if (!file.exists()) {
                            break;
                        }

                        Uri creationStore = mediaUriFor(file.getName());
                        if (creationStore != null) {
                            ContentValues values = new ContentValues(2);
                            String fileName = file.getName();
                            String mimeType = BrowserFileHelper.resolveMimeType(FileUtils.getFileExt(fileName), "*/*");

                            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

                            BrowserEngine.getInstance().getContext().getContentResolver().insert(creationStore, values);
                        }

                        break;
                    }
                    case 1: {
                        Uri deletionStore = mediaUriFor(file.getName());

                        if (deletionStore != null) {
                            StringBuilder where = new StringBuilder();

                            // mediaUriFor is non-null only for codes 2, 3 and 4, which are exactly
                            // the codes this switch handles, so the clause is always set.
                            switch (BrowserFileHelper.getFileTypeCode(file.getName())) {
                                case 2: {
                                    where.append(MediaStore.Images.Media.DATA).append("=?");
                                    break;
                                }
                                case 3: {
                                    where.append(MediaStore.Video.Media.DATA).append("=?");
                                    break;
                                }
                                case 4: {
                                    where.append(MediaStore.Audio.Media.DATA).append("=?");
                                    break;
                                }
                            }

                            BrowserEngine.getInstance().getContext().getContentResolver().delete(deletionStore,
                                    where.toString(), new String[] { file.getAbsolutePath() });
                        }

                        break;
                    }
                    case 2: {
                        if (!file.exists()) {
                            break;
                        }

                        // Scanning goes through a broadcast, so the media store update happens
                        // later rather than during this call.
                        BrowserEngine.getInstance().getContext().sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        break;
                    }
                    default: {
                        // Unknown operations are ignored.
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Opens the image viewer on the supplied local files.
     * 
     * @param index Index of current file. Clamped to 0.
     */
    public static void sortForReader(ArrayList<FSFileInfo> fileInfo, int index)
    {
        if (fileInfo != null && fileInfo.size() > 0) {
            // Negative indexes become 0; null or empty lists open nothing.
            ImageViewerWindow.showLocalFiles(fileInfo, Math.max(0, index));
        }
    }

    /**
     * Opens the image viewer using the specified array as the data
     * source. The list is not re-sorted.
     * 
     * @param fList The list to display.
     * @param currentIndex Index to start from.
     */
    public static void showInReader(ArrayList<FSFileInfo> fList,
            int currentIndex, boolean showThumbList)
    {
        if (fList != null && !fList.isEmpty()) {
            ImageViewerWindow.showFileList(fList, Math.max(0, currentIndex),
                    true, !showThumbList);
        }
    }

    /**
     * Adds a root folder entry and a hidden separator to the head of
     * the list.
     * 
     * @param where The list to fill.
     */
    public static void addRootEntries(List<FSFileInfo> where)
    {
        FSFileInfo folder = new FSFileInfo();

        folder.fileName = ROOT_LABEL;
        folder.filePath = ROOT_LABEL;
        folder.isDirectory = true;
        folder.isHidden = false;

        ArrayList<FSFileInfo> fileRecords = FileCacheManager.getInstance().loadReadRecords();
        if (fileRecords != null && fileRecords.size() > 0) {
            FSFileInfo topRecord = fileRecords.get(0);
            if (topRecord != null && !TextUtils.isEmpty(topRecord.filePath)) {
                folder.previewPath = topRecord.filePath;
                // Long.MIN_VALUE makes this entry the oldest, so ModifiedTimeComparator sorts it
                // last.
                folder.modifiedTime = Long.MIN_VALUE;
            }
        }

        // The list grows by two at the head, shifting every existing entry two positions.
        folder.extra = FilePageParamFactory.createPicPageParam();

        where.add(0, folder);

        // Hidden separator item.
        folder = new FSFileInfo();
        folder.fileName = "__.separator";
        folder.filePath = "__.separator";
        folder.isHidden = true;

        where.add(1, folder);
    }

    /**
     * Sets the page parameter of every entry and optionally adds a
     * Recent Files entry with a hidden separator.
     * 
     * @param where The list to fill.
     * @param addRecent true to also add Recent Files.
     */
    public static void addOptionalEntries(List<FSFileInfo> where,
            boolean addRecent)
    {
        FSFileInfo folder;

        // Page params are assigned before the Recent entry is inserted, so that entry keeps its
        // document page param.
        for (FSFileInfo fi : where) {
            fi.extra = FilePageParamFactory.createFolderPageParam(fi.fileName, fi.filePath);
        }

        if (addRecent) {
            folder = new FSFileInfo();
            folder.fileName = RECENT_LABEL;
            folder.filePath = RECENT_LABEL;
            folder.isDirectory = true;
            folder.isHidden = false;

            String path = FileCacheManager.getInstance().getTopFilePath((byte) 2);

            if (!TextUtils.isEmpty(path)) {
                folder.previewPath = path;
                File fi = new File(path);
                folder.modifiedTime = fi.lastModified();
            }

            // The Recent entry takes index 0 and its separator index 1, ahead of the entries that
            // were already in the list.
            folder.extra = FilePageParamFactory.createDocPageParam();

            where.add(0, folder);

            // Hidden separator item.
            folder = new FSFileInfo();
            folder.fileName = "__.separator";
            folder.filePath = "__.separator";
            folder.isHidden = true;

            where.add(1, folder);
        }
    }

    /**
     * Fills result with the elements of oldDT that are not found in
     * newDT, and cache with the elements of newDT left unmatched.
     * 
     * @param oldDT old data array.
     * @param newDT new data array.
     * @param cache Pre-allocated temporary store.
     * @param result Containing unique elements.
     * @return True on success.
     */
    public static <T> boolean removeCommon(List<T> oldDT, List<T> newDT,
            List<T> cache, List<T> result)
    {
        boolean done;

        // Returns false without touching cache or result when both lists are the same instance,
        // both are null, or a buffer is missing.
        if (oldDT == newDT
                || (oldDT == null && newDT == null)
                || (cache == null || result == null)) {
            done = false;
        } else {
            // A null list on one side is treated as empty.
            result.clear();
            if (oldDT != null) {
                result.addAll(oldDT);
            }

            cache.clear();
            if (newDT != null) {
                cache.addAll(newDT);
            }

            // Each match removes one occurrence from cache, so duplicates pair one-for-one: old
            // [a, a, b] and new [a] give result [a, b] and cache [].
            for (Iterator<T> i = result.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (cache.remove(obj)) {
                    i.remove();
                }
            }

            done = true;
        }

        return done;
    }

    /**
     * Returns the appropriate media store for a file name or null if
     * none found.
     * 
     * @param name File name including extension.
     * @return URI to media store.
     */
    private static Uri mediaUriFor(String name)
    {
        Uri mediaUri;

        // Code 2 maps to images, 3 to video and 4 to audio on external storage; any other code
        // returns null, which callers treat as no media store.
        switch (BrowserFileHelper.getFileTypeCode(name)) {
            case 2:
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 3:
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case 4:
                mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                mediaUri = null;
        }

        return mediaUri;
    }

    public static void playMusicList(ArrayList<FSFileInfo> fileInfoList,
            int currentIndex)
    {
        if (fileInfoList != null && !fileInfoList.isEmpty()) {
            Bundle b = new Bundle();
            b.putInt("key_reader_current_index",
                    Math.max(0, currentIndex));

            // The list travels through a static field, not the bundle, so each call replaces the
            // list of the previous one.
            ReaderFunctionWindow.fileInfoList = fileInfoList;
            b.putInt("key_reader_type", 9);
            b.putInt("key_reader_from", 3);

            FunctionWindowManager fwMgr = FunctionWindowManager.getInstance();
            fwMgr.openFunctionWindow(110, b);
        }
    }

    /**
     * Moves entries with Chinese names to the front of the list without affecting
     * other orders.
     * 
     * @param fInfo List to reorder.
     */
    public static void moveChineseNamesFirst(List<FSFileInfo> fInfo)
    {
        if (fInfo == null || fInfo.size() <= 1) {
            return;
        }

        ArrayList<FSFileInfo> chiList = new ArrayList<FSFileInfo>();

        for (Iterator<FSFileInfo> diter = fInfo.iterator(); diter.hasNext();) {
            FSFileInfo fi = diter.next();
            String name = fi.fileName;

            if (name != null) {
                // A single Chinese character anywhere in the name moves the entry; entries with
                // null names stay where they are.
                for (int nPos = name.length() - 1; nPos >= 0; --nPos) {
                    if (StringUtils.isChinese(name.charAt(nPos))) {
                        chiList.add(fi);
                        diter.remove();
                        break;
                    }
                }
            }
        }

        // Both groups keep their relative order; only the Chinese-named group moves to the front.
        fInfo.addAll(0, chiList);
    }

    /**
     * Sorts a list of File objects using the specified order.
     * 
     * @param fList List of File elements to sort.
     * @param byTime True to use last modified time, false for filename order.
     */
    public static void sortFiles(List<File> fList, boolean byTime)
    {
        if (fList == null || fList.size() <= 1) {
            return;
        }

        try {
            // A new comparator is built per call; the collator uses the default locale at that
            // time.
            Collections.sort(fList, byTime? new LastModifiedComparator(): new DirFirstCollatorComparator());
        } catch (IllegalArgumentException err) {
            // Comparator contract violations are ignored.
        }
    }

    public static void moveDirectoriesFirst(List<FSFileInfo> fList)
    {
        if (fList == null || fList.size() <= 1) {
            return;
        }

        ArrayList<FSFileInfo> extractedDirs = new ArrayList<FSFileInfo>();

        for (Iterator<FSFileInfo> diter = fList.iterator(); diter.hasNext();) {
            FSFileInfo fsFileInfo = diter.next();

            if (fsFileInfo.isDirectory) {
                extractedDirs.add(fsFileInfo);
                diter.remove();
            }
        }

        // Folders move to the front in their original order; the relative order of files is kept.
        fList.addAll(0, extractedDirs);
    }

    public static void sortFileInfos(List<FSFileInfo> fList, boolean byTime)
    {
        if (fList == null || fList.size() <= 1) {
            return;
        }

        try {
            if (byTime) {
                // Collections.sort is stable, so entries with equal times keep their input order.
                Collections.sort(fList, new ModifiedTimeComparator());
            } else {
                Collections.sort(fList, new FileNameComparator());
            }
        } catch (IllegalArgumentException err) {
            // Comparator contract violations are ignored.
        }
    }

    public static ArrayList<FSFileInfo> filterMusicFiles(List<FSFileInfo> fRaw)
    {
        ArrayList<FSFileInfo> fFil = null;

        if (fRaw != null) {
            fFil = new ArrayList<FSFileInfo>();

            for (FSFileInfo fInfo : fRaw) {
                if (fInfo.isDirectory || !BrowserFileHelper.isAudioFile(fInfo.fileName)) {
                    continue;
                } else {
                    fFil.add(fInfo);
                }
            }

            // No match returns null rather than an empty list, and a null input also returns null,
            // so callers must check for null.
            if (fFil.size() <= 0) {
                fFil = null;
            }
        }

        return fFil;
    }

    public static ArrayList<FSFileInfo> filterDocumentFiles(List<FSFileInfo> fRaw)
    {
        ArrayList<FSFileInfo> fFil = null;

        if (fRaw != null) {
            fFil = new ArrayList<FSFileInfo>();

            for (FSFileInfo fInfo : fRaw) {
                if (fInfo.isDirectory || !BrowserFileHelper.isDocumentFile(fInfo.fileName)) {
                    continue;
                } else {
                    fFil.add(fInfo);
                }
            }

            // No match returns null rather than an empty list, and a null input also returns null,
            // so callers must check for null.
            if (fFil.size() <= 0) {
                fFil = null;
            }
        }

        return fFil;
    }

    /**
     * Timestamp comparator for File objects.
     */
    private static class LastModifiedComparator implements Comparator
    {
        /**
         * More recent files compare less than older.
         * 
         * @param f0 The first file.
         * @param f1 The second file.
         * @return -1 when f0 is newer than f1, 1 when older, 0 when equal
         */
        public int compareByLastModified(File f0, File f1)
        {
            return (f0.lastModified() > f1.lastModified())? -1: (f0.lastModified() < f1.lastModified())? 1: 0;
        }

        // Implements Comparator.
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareByLastModified((File) lhs, (File) rhs);
        }
    }

    /**
     * Directory-first, collation-compliant name comparator for File
     * objects.
     */
    private static class DirFirstCollatorComparator implements Comparator
    {
        /**
         * The comparator we use to compare names.
         */
        private Collator collator = Collator.getInstance();

        /**
         * Folders always come before files; within each group, names are ordered by the collator.
         */
        public DirFirstCollatorComparator()
        {
        }

        public int compareDirsFirstCollated(File f0, File f1)
        {
            boolean isDir0 = f0.isDirectory();
            boolean isDir1 = f1.isDirectory();

            return (isDir0 && !isDir1)? -1: (!isDir0 && isDir1)? 1: collator.compare(f0.getName(),
                    f1.getName());
        }

        // Implements Comparator.
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareDirsFirstCollated((File) lhs, (File) rhs);
        }
    }

    /**
     * FileNameComparator compares FSFileInfos with folders first,
     * then in String order of their names.
     */
    public static class FileNameComparator implements Comparator
    {
        /**
         * Folders first, then String order.
         */
        public int compareNames(FSFileInfo o1, FSFileInfo o2)
        {
            // Folder first.
            return (o1.isDirectory && !o2.isDirectory)? -1: (!o1.isDirectory && o2.isDirectory)? 1: StringUtils.compareString(o1.fileName,
                    o2.fileName);
        }

        // Implements Comparator.
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareNames((FSFileInfo) lhs, (FSFileInfo) rhs);
        }
    }

    /**
     * ModifiedTimeComparator compares FSFileInfo objects by last
     * modified date. More recent items are assumed smaller.
     */
    public static class ModifiedTimeComparator implements Comparator
    {
        /**
         * Returns -1 when o1 is more recently modified than o2.<br>
         * When two objects have the same timestamp, 0 is returned.
         */
        public int compareByTime(FSFileInfo o1, FSFileInfo o2)
        {
            // Explicit comparisons avoid subtracting longs, which could overflow for extreme
            // values such as Long.MIN_VALUE.
            return (o1.modifiedTime > o2.modifiedTime)? -1: (o1.modifiedTime < o2.modifiedTime)? 1: 0;
        }

        // Implements Comparator
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareByTime((FSFileInfo) lhs, (FSFileInfo) rhs);
        }
    }
}
