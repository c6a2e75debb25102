/*
 * Loads .properties data from the app's bundled assets or from a file. Both paths open a stream,
 * hand it to one shared helper and close it in finally, whether loading succeeds or fails. Any
 * IOException gives empty Properties, so a missing file and an empty one look the same.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reading .properties files; a file that can't be read gives empty properties. */
public class PropertiesUtils {
    public static Properties loadFromAssets(Context context, String path) {
        // Stays null when open throws, and that null reaches closeQuietly in finally.
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return load(in);
        } catch (IOException e) {
            return new Properties();
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static Properties loadFromFile(File file) {
        // FileNotFoundException is an IOException, so a missing file gives empty Properties.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return load(in);
        } catch (IOException e) {
            return new Properties();
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private static Properties load(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(in);
        return p;
    }
}
