package com.tencent.mtt.browser.x5.core;

import android.content.Context;

import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Where the X5 core's files live and how they get there. The installed core is in the app's private "x5core" folder:
 * webview_dex.jar, libmttwebcore.so and core.properties (with browser_core_version). A downloaded core is staged in
 * BrowserFileHelper.getCoreDir() and copied in by installCore() or prepare().
 */
public class X5CoreManager {
    public static final String DEX_NAME = "webview_dex.jar";
    public static final String LIBRARY_NAME = "libmttwebcore.so";
    public static final String PROPERTIES_NAME = "core.properties";

    private static X5CoreManager instance;
    private final Context context;

    private X5CoreManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized X5CoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new X5CoreManager(context);
        }
        return instance;
    }

    public File getCoreDir() {
        return context.getDir("x5core", Context.MODE_PRIVATE);
    }

    public File getDexDir() {
        return getCoreDir();
    }

    public File getLibraryFile() {
        return new File(getCoreDir(), LIBRARY_NAME);
    }

    /** True when an installed core holds both its dex and its library. */
    public boolean isAvailable() {
        return new File(getDexDir(), DEX_NAME).isFile() && getLibraryFile().isFile();
    }

    /** True when a core is installed, or a complete one is staged to be installed. */
    public boolean hasLocalCore() {
        File staged = BrowserFileHelper.getCoreDir();
        return isAvailable() || (staged != null && new File(staged, DEX_NAME).isFile() && new File(staged, LIBRARY_NAME).isFile());
    }

    /** The installed core's properties, or null when it has none. */
    public Properties getCoreProperties() {
        File file = new File(getCoreDir(), PROPERTIES_NAME);
        if (!file.isFile()) {
            return null;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
            return props;
        } catch (IOException e) {
            return null;
        }
    }

    /** Makes the core folder and installs a complete staged core that is not installed yet. */
    public synchronized void prepare() {
        getCoreDir().mkdirs();
        if (!isAvailable() && hasLocalCore()) {
            installCore();
        }
    }

    /** Installs the core staged in BrowserFileHelper.getCoreDir(). */
    public boolean installCore() {
        File staged = BrowserFileHelper.getCoreDir();
        return staged != null && installFromDir(staged);
    }

    /**
     * Copies the core files of a folder (dex, library, properties) over the installed core. True when the folder held a
     * complete core and every file was copied.
     */
    public synchronized boolean installFromDir(File dir) {
        if (dir == null || !new File(dir, DEX_NAME).isFile() || !new File(dir, LIBRARY_NAME).isFile()) {
            return false;
        }
        File coreDir = getCoreDir();
        for (String name : new String[]{DEX_NAME, LIBRARY_NAME, PROPERTIES_NAME}) {
            File src = new File(dir, name);
            if (src.isFile() && !copy(src, new File(coreDir, name))) {
                return false;
            }
        }
        return isAvailable();
    }

    /** Copies through a temporary file, so a failed copy leaves the old file in place. */
    private static boolean copy(File src, File dst) {
        File tmp = new File(dst.getPath() + ".tmp");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        dst.delete();
        return tmp.renameTo(dst);
    }
}
