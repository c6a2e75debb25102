package com.tencent.mtt.external.reader;

import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.external.archiver.IMttArchiver;

import java.io.File;
import java.util.ArrayList;

/**
 * The documents of an opened archive that a reader pages through (list, starting at index), and
 * the unpacking of one of them into the reader temp folder.
 */
public class ArchiveFileExtractor {
    public final int index;
    public final ArrayList<IMttArchiver> list;

    public ArchiveFileExtractor(int index, ArrayList<IMttArchiver> list) {
        this.index = index;
        this.list = list;
    }

    /** Unpacks the entry and returns the file written, or null when extraction fails. */
    public static File extract(IMttArchiver entry) {
        try {
            if (entry == null || entry.extract(BrowserFileHelper.getReaderTempPathSafe()) != 0) {
                return null;
            }
        } catch (java.io.IOException e) {
            return null;
        }
        String path = entry.getLastFileName();
        return path == null ? null : new File(path);
    }
}
