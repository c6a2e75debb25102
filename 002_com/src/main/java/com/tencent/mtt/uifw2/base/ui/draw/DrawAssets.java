package com.tencent.mtt.uifw2.base.ui.draw;

import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.mtt.uifw2.QBUIAppEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where skin files are read from: the app's packaged assets, or files on storage.
 */
public class DrawAssets {

    private static Context context() {
        return QBUIAppEngine.getInstance().getApplicationContext();
    }

    public static AssetManager getAssets() {
        return context().getAssets();
    }

    /** The app's own folder on shared storage, or null when there is none. */
    public static File getExternalDir() {
        return context().getExternalFilesDir(null);
    }

    /** Opens a file: an absolute path as it is, a relative one inside the app's files folder. */
    public static InputStream openFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(context().getFilesDir(), path);
        }
        return new FileInputStream(file);
    }
}
