package com.tencent.mtt.external.reader;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.ShutdownHandler;

import java.io.File;

/**
 * The readers' part of browser shutdown: the files they unpacked into the reader temp folder are
 * removed.
 */
public class ReaderManager implements ShutdownHandler {
    private static final ReaderManager INSTANCE = new ReaderManager();

    public static ReaderManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void shutdown() {
        File[] files = new File(BrowserFileHelper.getReaderTempPathSafe()).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
    }
}
