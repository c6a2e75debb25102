// Stand-in for the qziper plug-in's QarFile (qziper_dex.jar): re-archives an APK with java.util.zip, entries stored uncompressed in the QAR and compressed again in the restored APK.
package com.tencent.mtt.browser.update.tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This stub holds each entry whole in memory while copying it. Every call that finishes returns
 * true, and a failure comes out only as an IOException.
 */
public class QarFile implements IQar
{
    private final List<String> exceptFiles = new ArrayList<String>();

    @Override
    public void setExceptFiles(List<String> names)
    {
        exceptFiles.clear();
        if (names != null)
            exceptFiles.addAll(names);
    }

    boolean isExcepted(String name)
    {
        for (String e : exceptFiles)
            if (e != null && name.startsWith(e))
                return true;
        return false;
    }

    @Override
    public boolean createQar(String apkPath, String qarPath) throws IOException
    {
        return copy(apkPath, qarPath, ZipEntry.STORED);
    }

    @Override
    public boolean restoreQar(String qarPath, String apkPath) throws IOException
    {
        return copy(qarPath, apkPath, ZipEntry.DEFLATED);
    }

    /** Copies every entry of from into to with method, except the excepted ones, which keep theirs. */
    private boolean copy(String from, String to, int method) throws IOException
    {
        ZipFile in = new ZipFile(from);
        try
        {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(to)));
            try
            {
                Enumeration<? extends ZipEntry> entries = in.entries();
                while (entries.hasMoreElements())
                {
                    ZipEntry e = entries.nextElement();
                    byte[] data = read(in.getInputStream(e));
                    ZipEntry o = new ZipEntry(e.getName());
                    o.setTime(e.getTime());
                    int m = isExcepted(e.getName()) ? e.getMethod() : method;
                    o.setMethod(m);
                    if (m == ZipEntry.STORED)
                    {
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        o.setSize(data.length);
                        o.setCompressedSize(data.length);
                        o.setCrc(crc.getValue());
                    }
                    out.putNextEntry(o);
                    out.write(data);
                    out.closeEntry();
                }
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
        return true;
    }

    private static byte[] read(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                b.write(buf, 0, n);
            return b.toByteArray();
        }
        finally
        {
            in.close();
        }
    }
}
