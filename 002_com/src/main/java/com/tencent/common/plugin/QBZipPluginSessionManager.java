package com.tencent.common.plugin;

import android.content.Context;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Native-library plugins shipped as zip files: a session per plugin type unpacks
 * files/zipplugins/TYPE.zip into files/zipplugins/TYPE/ ahead of use.
 */
public class QBZipPluginSessionManager {
    private static QBZipPluginSessionManager sInstance;
    private final File mRoot;
    private final HashMap<Integer, PluginSession> mSessions = new HashMap<Integer, PluginSession>();

    private QBZipPluginSessionManager(Context context) {
        this.mRoot = new File(context.getApplicationContext().getFilesDir(), "zipplugins");
    }

    public static synchronized QBZipPluginSessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBZipPluginSessionManager(context);
        }
        return sInstance;
    }

    /** The session of a plugin type; the listener, if any, is not called back. */
    public synchronized PluginSession getPluginSession(int type, Object listener) {
        PluginSession s = mSessions.get(type);
        if (s == null) {
            s = new PluginSession(type);
            mSessions.put(type, s);
        }
        return s;
    }

    /** The bytes of the unpacked libraries of a plugin type; 0 when it isn't unpacked. */
    public int getSOSize(int type) {
        File[] files = new File(mRoot, String.valueOf(type)).listFiles();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return (int) size;
    }

    /** One plugin type's unpacking. */
    public class PluginSession {
        private final int mType;
        private volatile boolean mCancelled;

        PluginSession(int type) {
            this.mType = type;
        }

        /** Unpacks the plugin's zip when it is there and not unpacked yet; false when it can't be. */
        public synchronized boolean prepare() {
            mCancelled = false;
            File zip = new File(mRoot, mType + ".zip");
            File dir = new File(mRoot, String.valueOf(mType));
            if (dir.isDirectory() && getSOSize(mType) > 0) {
                return true;
            }
            if (!zip.isFile()) {
                return false;
            }
            ZipInputStream in = null;
            boolean ok = false;
            try {
                in = new ZipInputStream(new FileInputStream(zip));
                ZipEntry e;
                while (!mCancelled && (e = in.getNextEntry()) != null) {
                    File out = new File(dir, new File(e.getName()).getName());
                    if (!e.isDirectory() && !FileUtils.writeInputStreamToFile(in, out)) {
                        return false;
                    }
                }
                ok = !mCancelled;
                return ok;
            } catch (IOException e) {
                return false;
            } finally {
                FileUtils.closeQuietly(in);
                if (!ok) {
                    FileUtils.deleteQuietly(dir);
                }
            }
        }

        /** Stops an unpacking under way; with deleteFiles what was unpacked is removed. */
        public void cancelPrepare(boolean deleteFiles) {
            mCancelled = true;
            if (deleteFiles) {
                FileUtils.deleteQuietly(new File(mRoot, String.valueOf(mType)));
            }
        }
    }
}
