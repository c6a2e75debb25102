/*
 * Persists SDK settings as a properties file named sdk.conf in the X5 core directory. setEnabled
 * reads the whole file, changes the enabled_v2 key and writes everything back, so other keys
 * survive the update.
 */
package com.tencent.mtt.sdk;

import android.content.Context;
import android.util.Log;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SdkConfig {

    /**
     * A missing or unreadable file yields an empty Properties object, so callers never receive
     * null.
     */
    private static Properties loadProperties(Context context) {
        Properties props = new Properties();
        File configFile = getConfigFile(context);
        if (configFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(configFile);
                props.load(fis);
            } catch (Exception e) {

            } finally {
                FileUtils.closeQuietly(fis);
            }
        }
        return props;
    }
    
    private static void saveProperties(Context context, Properties props) {
        File configFile = getConfigFile(context);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(configFile);
            props.store(fos, null);
            // Mode 644 lets the owner write the file and every other user read it.
            new LinuxToolsJni().Chmod(configFile.getAbsolutePath(), "644");
        } catch (Exception e) {
            // A write failure is only logged, and setEnabled returns normally.
            Log.e("SdkConfig", "Failed to save config file " + configFile.getAbsolutePath(), e);
        } finally {
            FileUtils.closeQuietly(fos);
        }
    }
    
    public static void setEnabled(Context context, boolean enabled) {
        Properties props = loadProperties(context);
        props.setProperty("enabled_v2", Boolean.toString(enabled));
        saveProperties(context, props);

    }
    
    private static File getConfigFile(Context context) {
        File coreDir = com.tencent.mtt.browser.x5.core.X5CoreManager.getInstance(context).getCoreDir();
        return new File(coreDir, "sdk.conf");
    }
}
