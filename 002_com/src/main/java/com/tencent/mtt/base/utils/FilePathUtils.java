package com.tencent.mtt.base.utils;

/** FileUtils2's path rules, with the checks the file list asks for. */
public class FilePathUtils extends FileUtils2 {
    public static boolean isProtectedPath(String path) {
        return isRestrictedPath(path);
    }

    /** A folder the file cache still has to scan, so its content may change. */
    public static boolean hasFileOperation(String path) {
        CacheState state = getCacheState();
        synchronized (state) {
            return path != null && ((state.busy && path.equals(state.currentPath)) || state.pendingPaths.contains(path));
        }
    }
}
