/*
 * Installs a local plug-in from a package file. install picks the plug-in's folder, fills it by
 * unzipping the package or by copying it whole, records the result with LocalPluginManager and,
 * when asked, posts success or failure with the package name to PluginService's handler. unzip,
 * copy and pipe do the file work and close the streams they open. Any IOException they throw
 * becomes a false result instead of leaving install.
 */
package com.tencent.mtt.browser.plugin.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;
import android.os.Message;

import com.tencent.mtt.browser.plugin.PluginService;

/**
 * Installs a local plug-in package (a zip of native libraries and data) into the plug-in's folder
 * and records it with LocalPluginManager; the plug-in service hears the result when asked to.
 */
public class PluginInstaller
{
    /** Installs the package at packagePath as pkgName in version; unzip extracts it, else it is copied whole. */
    public static boolean install(Context context, String packagePath, String pkgName, boolean unzip, boolean notify,
            int version)
    {
        boolean ok = false;
        // PluginService's folder is tried first; when it gives none, a folder named after the
        // package inside the app's private "local_plugins" directory is used.
        File dir = PluginService.getPluginInstallDir(context, pkgName, false);
        if (dir == null)
            dir = new File(context.getDir("local_plugins", Context.MODE_PRIVATE), pkgName);
        try
        {
            File source = new File(packagePath);
            // Nothing is installed, and false is returned, when the package isn't a plain file or
            // the folder can't be made; an existing folder is reused as it is.
            if (source.isFile() && (dir.isDirectory() || dir.mkdirs()))
            {
                if (unzip)
                    unzip(source, dir);
                else
                    copy(new FileInputStream(source), new File(dir, source.getName()));
                // The install is recorded only after the files are written, so a failed extraction
                // leaves LocalPluginManager's entry as it was.
                LocalPluginManager.getInstance().onInstalled(pkgName, version, dir.getAbsolutePath(), packagePath);
                ok = true;
            }
        }
        catch (IOException e)
        {
            ok = false;
        }
        // The message goes out only when the service exists and has a handler; otherwise the
        // result is only returned.
        if (notify)
        {
            PluginService service = PluginService.getInstance();
            if (service != null && service.getHandler() != null)
            {
                Message msg = service.getHandler().obtainMessage();
                msg.what = ok ? PluginService.MSG_INSTALL_SUCCESS : PluginService.MSG_INSTALL_FAILED;
                msg.obj = pkgName;
                msg.sendToTarget();
            }
        }
        return ok;
    }

    static void unzip(File zip, File dir) throws IOException
    {
        // The trailing separator makes the prefix test exact: with root /data/p/, an entry
        // resolving to /data/p2/x is rejected, which a bare /data/p would let through.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try
        {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null)
            {
                File out = new File(dir, e.getName());
                // An entry such as ../x whose canonical path leaves the folder stops the whole
                // extraction with an IOException.
                if (!out.getCanonicalPath().startsWith(root))
                    throw new IOException("entry outside the plug-in folder: " + e.getName());
                if (e.isDirectory())
                {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for files whose directory entry comes later or not at
                // all.
                out.getParentFile().mkdirs();
                OutputStream o = new FileOutputStream(out);
                try
                {
                    pipe(in, o);
                }
                finally
                {
                    o.close();
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    private static void copy(InputStream in, File to) throws IOException
    {
        try
        {
            OutputStream out = new FileOutputStream(to);
            try
            {
                pipe(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }
}
