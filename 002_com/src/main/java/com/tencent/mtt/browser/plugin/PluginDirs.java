/*
 * Finds and creates plug-in directories under the browser's own directory and the app's files and
 * data directories, setting permissions through native chmod when the LinuxToolsJni library is
 * loaded.
 */
package com.tencent.mtt.browser.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;

import java.io.File;

public class PluginDirs {

    /**
     * <b>QQBrowser.dir</b>/plugins
     * 
     */
    public static File getPluginRootDir() {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), "plugins");
    }

    /**
     * <b>data.dir</b>/files/plugins
     * 
     */
    public static File getPluginFilesDir(Context context) {
        File pluginsFileDir = null;
        if (null != context) {
            File filesDir = FileUtils.getFilesDir(context);
            pluginsFileDir = FileUtils.createDir(filesDir, "plugins");
            // 修改files/plugins目录权限为755，失败则删除该目录
            if (null != pluginsFileDir) {
                // When the JNI library is not loaded, the chmod step is skipped and the directory
                // is returned as it was created.
                if (LinuxToolsJni.gJniloaded) {
                    LinuxToolsJni jni = new LinuxToolsJni();
                    if (jni.Chmod(pluginsFileDir.getAbsolutePath(), "755") != 0) {
                        // delete removes only an empty directory; its result is not checked, and
                        // null is returned either way.
                        pluginsFileDir.delete();
                        pluginsFileDir = null;
                    }
                }
            }
        }
        return pluginsFileDir;
    }

    /**
     * 
     * 创建插件 的子目录
     * 
     * @param pluginFileDir, 插件dir（根目录）
     * @param subDir, 子目录名字
     * @param permissionFlags, 目录权限
     */
    public static File createPluginSubDir(File pluginFileDir, String subDir, String permissionFlags) {
        File pluginChild = null;
        if (null != pluginFileDir && !TextUtils.isEmpty(subDir) && !TextUtils.isEmpty(permissionFlags)) {
            pluginChild = new File(pluginFileDir, subDir);
            // An existing child is returned as it is, with no permission change and no check that
            // it is a directory.
            if (!pluginChild.exists()) {
                LinuxToolsJni jni = new LinuxToolsJni();
                // Creating the child needs the JNI library; without it, or if mkdir fails (for
                // example because the parent is missing), null is returned.
                if (LinuxToolsJni.gJniloaded) {
                    if (pluginChild.mkdir()) {
                        // The chmod result is ignored here, unlike in getPluginFilesDir.
                        jni.Chmod(pluginChild.getAbsolutePath(), permissionFlags);
                    } else {
                        pluginChild = null;
                    }
                } else {
                    pluginChild = null;
                }
            }
        }
        return pluginChild;
    }

    public static File getPluginDataDir(Context context) {
        // Only builds the path; no directory is created.
        return new File(FileUtils.getDataDir(context), "plugins");
    }

}
