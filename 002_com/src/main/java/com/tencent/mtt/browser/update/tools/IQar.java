package com.tencent.mtt.browser.update.tools;

import java.util.List;

/**
 * The package re-archiver of incremental updates (loaded from the qziper plug-in jar): turns an
 * installed APK into a QAR, an archive whose entries are stored uncompressed so that a binary patch
 * between versions stays small, and turns a patched QAR back into an installable APK.
 */
public interface IQar
{
    /** Entries, by name or name prefix, that keep their compression as they are. */
    void setExceptFiles(List<String> names);

    boolean createQar(String apkPath, String qarPath) throws Exception;

    boolean restoreQar(String qarPath, String apkPath) throws Exception;
}
