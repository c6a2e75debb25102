/*
 * Shows one image that comes from an archive. loadFromArchive shows the spinner, then gets a File
 * from ArchiveFileExtractor.extract on a worker thread and stores that file's path. It then posts
 * load() to the main-thread handler, so LocalImageView's file loading runs. setArchive must come
 * first. If no existing file comes back, the spinner stays.
 */
package com.tencent.mtt.external.reader.imageviewer;

import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.reader.ArchiveFileExtractor;

import java.io.File;

public class ArchiveImageView extends LocalImageView {

    public IMttArchiver archive = null;


    public void setArchive(IMttArchiver archiver) {
        archive = archiver;
    }


    @Override
    public String getPath() {
        return super.getPath();
    }

    public void loadFromArchive() {
        showLoading();
        Thread thread = new Thread("ReadZipContentView-initImage") {
            @Override
            public void run() {
                File file = ArchiveFileExtractor.extract(archive);
                if (file != null && file.exists()) {
                    setPath(file.getAbsolutePath());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            }
        };
        thread.start();
    }

}
