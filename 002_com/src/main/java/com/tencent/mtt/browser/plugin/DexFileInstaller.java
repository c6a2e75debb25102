/*
 * Copies a plug-in jar from the app's assets into a load directory, but only when the target file
 * is missing or when the version saved in PushSettingStore under a key built from the asset folder
 * and file name differs from the one requested. Before copying, it deletes the old jar and its
 * matching .dex file. Each failure is reported through StatManager3 as a LOAD_DEX_FAILD beacon.
 */
package com.tencent.mtt.browser.plugin;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.base.ui.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DexFileInstaller {

    public DexFileInstaller() {
    }

    /**
     * Returns true when the jar at dexLoadPath/dexName is current, whether it already was or has
     * just been copied. Returns false on bad arguments or on an IOException during the copy. The
     * version is saved only after the copy returns, so a failed copy is tried again on the next
     * call.
     */
    public static boolean installDexFromAssets(String dexName, String srcAssertPath, File dexLoadPath, int version) {
        boolean result = false;
        // Empty names or a null directory end the call at once with false; the beacon still
        // records the values given, which may be null.
        if (TextUtils.isEmpty(srcAssertPath) || TextUtils.isEmpty(dexName) || dexLoadPath == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("errorType", "params error");
            map.put("libFileName", dexName);
            map.put("srcAssertPath", srcAssertPath);
            StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);
            return result;
        }

        // Per-file version key: srcAssertPath "dex" and dexName "a.jar" give
        // DYNAMIC_LIB_VERSION_dex_a.jar; slashes become underscores, so "lib/x" yields lib_x.
        String versionFlag = "DYNAMIC_LIB_VERSION_" + srcAssertPath.replace("/", "_") + "_" + dexName;

        boolean needStream = false;

        File dstFile = new File(dexLoadPath, dexName);
        if (!dstFile.exists()) {
            needStream = true;
        } else {
            // -1 is the default when nothing was saved, so a caller passing version -1 keeps an
            // existing file that has no saved version.
            int versionSaved = PushSettingStore.getInt(versionFlag, -1);
            if (versionSaved != version) {
                needStream = true;
            }
        }

        if (needStream) {
            // 先删除原有lib文件，再拷贝新的lib
            try {
                // A failed delete is only reported; the copy below still runs and either
                // overwrites the file or fails on its own.
                if (dstFile.exists() && !dstFile.delete()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("errorType", "delete jar file error");
                    map.put("libFileName", dexName);
                    map.put("libFilePath", dstFile.getAbsolutePath());
                    StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);
                }
                
                try {
                    // 同步删除原有的dex文件
                    if (dexName.endsWith(".jar")) {
                        // Every ".jar" in the name becomes ".dex", so plugin.jar maps to
                        // plugin.dex in the same directory, and that file is removed along with
                        // the jar.
                        String dex = dexName.replace(".jar", ".dex");
                        File dexFile = new File(dexLoadPath, dex);
                        if (dexFile.exists() && !dexFile.delete()) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("errorType", "delete dex file error");
                            map.put("libFileName", dexName);
                            map.put("libFilePath", dexFile.getAbsolutePath());
                            StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);
                        }
                    }
                } catch (Throwable t) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("errorType", "delete dex exception");
                    if (t != null) {
                        map.put("Throwable", t.toString());
                    }
                    StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);
                }

                // The asset path is srcAssertPath joined to dexName by a slash, for example
                // dex/a.jar, read through the engine's Context.
                FileUtils.copyAssetsFileTo(BrowserEngine.getInstance().getContext(), srcAssertPath
                        + "/" + dexName, dstFile);
                PushSettingStore.putInt(versionFlag, version);
                result = true;
            } catch (IOException e) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("errorType", "io error");
                map.put("libFileName", dexName);
                map.put("libFilePath", dstFile.getAbsolutePath());
                StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);

                ToastHelper.showBottomToast(R.string.ah_, 0);
            }
        } else {
            result = true;
        }
        return result;
    }

}
