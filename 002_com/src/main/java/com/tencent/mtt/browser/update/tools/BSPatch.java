/*
 * Loads the qqpatch native library once, when the class initializes. applyPatch wraps the native
 * three-path call and turns any thrown exception or error into -1.
 */
package com.tencent.mtt.browser.update.tools;

import com.tencent.common.utils.FileUtils;

public class BSPatch {

    private native static int apkPatch(String oldpath, String newpath, String patchpath);

    /**
     * Set when loading the library throws. If applyPatch is called after a failed load, the native
     * call throws UnsatisfiedLinkError, which is caught and yields -1.
     */
    public static boolean libraryLoadFailed = false;
    static {
        try {
            FileUtils.loadLibrary("qqpatch");
        } catch (Exception e) {
            libraryLoadFailed = true;
        } catch (Error e) {
            libraryLoadFailed = true;
        }
    }

    // Returns the native result, or -1 if the native call fails
    public static int applyPatch(String oldPath, String newPath, String patchPath)
    {
        int res = -1;
        try {
            res = apkPatch(oldPath, newPath, patchPath);
        } catch (Exception e) {
            res = -1;
        } catch (Error e) {
            res = -1;
        }
        return res;
    }

}
