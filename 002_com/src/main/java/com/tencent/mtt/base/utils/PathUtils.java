package com.tencent.mtt.base.utils;

/** FileUtils2's path rules, for the path bar. */
public class PathUtils extends FileUtils2 {
    /** One storage only: the path bar names its root plainly. */
    public static boolean useDefaultRootLabel() {
        return !hasMultipleStorages();
    }
}
