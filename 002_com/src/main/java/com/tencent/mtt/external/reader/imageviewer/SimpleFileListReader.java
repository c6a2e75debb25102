/*
 * Reuses FileListReader's loading, paging and actions unchanged, adding only a private loaded flag
 * that starts false.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class SimpleFileListReader extends FileListReader {
  private boolean loaded = false;
  
  public SimpleFileListReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    super(con, root, cb);
  }

}
