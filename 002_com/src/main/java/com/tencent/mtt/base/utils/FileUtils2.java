package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storages: the primary (shared) one and any others the app can write to, their
 * sizes, and which paths the file pages treat specially.
 */
public class FileUtils2 {
    /** Sizes in bytes: for a storage, primarySize is free and secondarySize total; for a folder, totalSize is its content. */
    public static class SizeStats {
        public long primarySize;
        public long secondarySize;
        public long totalSize;
        public int fileCount;
    }

    public static class StorageSize {
        public long availableSize;
        public long totalSize;
    }

    /** The storages: the primary one, the others ("external"), and free space. */
    public static class StorageInfo {
        public boolean hasPrimary;
        public boolean hasSdcard;
        public String primaryPath;
        public int externalCount;
        public ArrayList<String> externalPaths = new ArrayList<String>();
        public ArrayList<String> extraPaths = new ArrayList<String>();
        public String internalPath;
        public long freeSize;
        public long totalSize;
        public long usedSize;
    }

    /** Where the storages are, for pages that show a path's location. */
    public static class State {
        public boolean hasPrimaryStorage;
        public String primaryStoragePath;
        public int secondaryStorageCount;
        public ArrayList<String> secondaryStoragePaths = new ArrayList<String>();
    }

    /** The file cache's scan: whether it runs and on which folder. */
    public static class CacheState {
        public boolean busy;
        public String currentPath = "";
        public ArrayList<String> pendingPaths = new ArrayList<String>();
        public int pendingCount;
    }

    public static class StorageVolume {
        public String path;
        public boolean enabled;
        public boolean primary;

        StorageVolume(String path, boolean enabled, boolean primary) {
            this.path = path;
            this.enabled = enabled;
            this.primary = primary;
        }
    }

    /** The storage paths to use when none can be listed. */
    public static class DefaultStorage {
        public static List<String> getPaths() {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            return paths;
        }
    }

    private static final CacheState sCacheState = new CacheState();

    private static Context context() {
        return DeviceUtils2.context();
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasExternalStorage() {
        return isSdcardMounted();
    }

    /** The card is there but shared with a computer. */
    public static boolean isSdcardBusy() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageBusy() {
        return isSdcardBusy();
    }

    public static boolean isStorageUnavailable() {
        return !isSdcardMounted();
    }

    /** Less than 10 MB free where downloads go. */
    public static boolean isLowSpace() {
        return isSdcardMounted() && getStorageSize(getPrimaryStorageDir().getAbsolutePath()).availableSize < 10L * 1024 * 1024;
    }

    public static File getSdcardDir() {
        return isSdcardMounted() ? Environment.getExternalStorageDirectory() : null;
    }

    public static File getExternalStorageDir() {
        return getSdcardDir();
    }

    public static File getPrimaryStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The app's folder on the first other storage, or null when there is none. */
    public static File getSecondaryStorageDir() {
        List<File> roots = getStorageRoots();
        return roots.size() > 1 ? roots.get(1) : null;
    }

    /** The app's private files folder, for when no shared storage is there. */
    public static File getInternalDir() {
        Context c = context();
        return c == null ? null : c.getFilesDir();
    }

    public static File getDataDir() {
        Context c = context();
        return c == null ? null : FileUtils.getDataDir(c);
    }

    public static File getJarPluginDir() {
        return FileUtils.createDir(getDataDir(), "jarplugins");
    }

    public static File getWidgetPluginDir() {
        return FileUtils.createDir(getDataDir(), "widgetplugins");
    }

    /** The storages' roots: the primary storage, then the app's folders on the others. */
    public static ArrayList<File> getStorageRoots() {
        ArrayList<File> roots = new ArrayList<File>();
        roots.add(Environment.getExternalStorageDirectory());
        Context c = context();
        if (c != null) {
            File[] dirs = c.getExternalFilesDirs(null);
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                if (dirs[i] != null) {
                    roots.add(dirs[i]);
                }
            }
        }
        return roots;
    }

    public static ArrayList<File> getStorageDirs() {
        ArrayList<File> dirs = new ArrayList<File>();
        for (File f : getStorageRoots()) {
            if (f.exists()) {
                dirs.add(f);
            }
        }
        return dirs;
    }

    public static boolean hasMultipleStorages() {
        return getStorageDirs().size() > 1;
    }

    public static ArrayList<StorageVolume> getStorageVolumes() {
        ArrayList<StorageVolume> out = new ArrayList<StorageVolume>();
        ArrayList<File> roots = getStorageRoots();
        for (int i = 0; i < roots.size(); i++) {
            File f = roots.get(i);
            out.add(new StorageVolume(f.getAbsolutePath(), f.exists() && f.canWrite(), i == 0));
        }
        return out;
    }

    /** The root of the storage that holds path; null when it lies on none. */
    public static String getStorageRootOf(String path) {
        if (path == null) {
            return null;
        }
        for (File root : getStorageRoots()) {
            String r = root.getAbsolutePath();
            if (path.equals(r) || path.startsWith(r + "/")) {
                return r;
            }
        }
        return null;
    }

    public static String getStorageRoot(String path) {
        return getStorageRootOf(path);
    }

    /** The storage's name for its root path, the folder's name for others. */
    public static String getLabel(String path) {
        String root = getStorageRootOf(path);
        if (root != null && root.equals(path)) {
            return root.equals(getPrimaryStorageDir().getAbsolutePath()) ? "Internal storage" : "SD card";
        }
        return FileUtils.getFileName(path);
    }

    /** The path with the storage root shown as the storage's label. */
    public static String getDisplayPath(String path) {
        String root = getStorageRootOf(path);
        return root == null ? path : getLabel(root) + path.substring(root.length());
    }

    public static String formatPath(String path) {
        return path == null ? "" : getDisplayPath(normalizePath(path));
    }

    /** Without repeated or trailing slashes. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static StorageSize getStorageSize(String path) {
        StorageSize s = new StorageSize();
        try {
            StatFs fs = new StatFs(path);
            s.availableSize = fs.getAvailableBytes();
            s.totalSize = fs.getTotalBytes();
        } catch (Exception ignored) {
        }
        return s;
    }

    public static SizeStats getSizeStats(String path) {
        StorageSize size = getStorageSize(path);
        SizeStats s = new SizeStats();
        s.primarySize = size.availableSize;
        s.secondarySize = size.totalSize;
        s.totalSize = size.totalSize;
        return s;
    }

    /** The free space where the first of the paths that exists lies, as totalSize. */
    public static SizeStats getSizeInfo(ArrayList<String> paths) {
        SizeStats s = new SizeStats();
        for (String p : paths) {
            File f = new File(p);
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            if (f != null) {
                s.totalSize = getStorageSize(f.getAbsolutePath()).availableSize;
                break;
            }
        }
        return s;
    }

    /** The bytes and number of the files in a folder and its sub-folders. */
    public static SizeStats getDirStats(String path) {
        SizeStats s = new SizeStats();
        addDir(new File(path), s);
        return s;
    }

    private static void addDir(File dir, SizeStats s) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addDir(f, s);
            } else {
                s.totalSize += f.length();
                s.fileCount++;
            }
        }
    }

    public static StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        ArrayList<File> roots = getStorageDirs();
        info.hasSdcard = isSdcardMounted();
        info.hasPrimary = info.hasSdcard && !roots.isEmpty();
        info.primaryPath = getPrimaryStorageDir().getAbsolutePath();
        File internal = getInternalDir();
        info.internalPath = internal == null ? null : internal.getAbsolutePath();
        for (int i = 1; i < roots.size(); i++) {
            info.externalPaths.add(roots.get(i).getAbsolutePath());
            info.extraPaths.add(roots.get(i).getAbsolutePath());
        }
        info.externalCount = info.externalPaths.size();
        for (File root : roots) {
            StorageSize size = getStorageSize(root.getAbsolutePath());
            info.freeSize += size.availableSize;
            info.totalSize += size.totalSize;
        }
        info.usedSize = info.totalSize - info.freeSize;
        return info;
    }

    /** Free and total space summed over the storages that hold the given paths. */
    public static StorageInfo getStorageInfo(ArrayList paths) {
        StorageInfo info = new StorageInfo();
        ArrayList<String> seen = new ArrayList<String>();
        for (Object o : paths) {
            String p = o instanceof File ? ((File) o).getAbsolutePath() : String.valueOf(o);
            String root = getStorageRootOf(p);
            String key = root == null ? p : root;
            if (!seen.contains(key)) {
                seen.add(key);
                StorageSize size = getStorageSize(key);
                info.freeSize += size.availableSize;
                info.totalSize += size.totalSize;
            }
        }
        info.usedSize = info.totalSize - info.freeSize;
        return info;
    }

    public static State loadState() {
        State state = new State();
        StorageInfo info = getStorageInfo();
        state.hasPrimaryStorage = info.hasPrimary;
        state.primaryStoragePath = info.primaryPath;
        state.secondaryStorageCount = info.externalCount;
        state.secondaryStoragePaths.addAll(info.externalPaths);
        return state;
    }

    public static CacheState getCacheState() {
        return sCacheState;
    }

    private static boolean isUnder(String path, File dir) {
        return path != null && dir != null && (path.equals(dir.getAbsolutePath()) || path.startsWith(dir.getAbsolutePath() + "/"));
    }

    /** The system's folders on the storage (Android/), which the user may not change. */
    public static boolean isRestrictedPath(String path) {
        String root = getStorageRootOf(path);
        return root != null && (path.equals(root + "/Android") || path.startsWith(root + "/Android/"));
    }

    public static boolean isRestricted(String path) {
        return isRestrictedPath(path);
    }

    /** Storage roots and the system's folders. */
    public static boolean isUndeletablePath(String path) {
        String root = getStorageRootOf(path);
        return (root != null && root.equals(normalizePath(path))) || isRestrictedPath(path);
    }

    public static boolean isSpecialPath(String path) {
        return isUndeletablePath(path);
    }

    public static boolean isReadOnly(String path) {
        File f = path == null ? null : new File(path);
        return f == null || !f.exists() || !f.canWrite();
    }

    /** Files on a storage show where they lie; the app's own files don't. */
    public static boolean shouldShowLocation(String path) {
        Context c = context();
        return c == null || !isUnder(path, c.getFilesDir().getParentFile());
    }

    /** A video the player has a saved position for ("<file>.pos" beside it). */
    public static boolean hasPlayRecord(String path) {
        return path != null && new File(path + ".pos").exists();
    }

    /** Page-turn animations are off on low-memory devices. */
    public static boolean isAnimationDisabled() {
        return DeviceUtils2.isLowMemoryDevice();
    }

    /** Downloads need a writable shared storage. */
    public static boolean isDownloadDisabled() {
        return isStorageUnavailable();
    }

}
