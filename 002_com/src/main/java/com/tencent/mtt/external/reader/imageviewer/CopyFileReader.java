/*
 * Views one file and saves a copy of it under a chosen name. setSource replaces the file list with
 * that single file and records the target name and source path. The title shows that name instead
 * of a page counter. The toolbar hides share and offers save, which copies the source path into
 * the download folder and shows a notice.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.reader.imageviewer.ActionBar2.ActionItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class CopyFileReader extends FileListReader {

  private String targetName = "";
  private String sourcePath = "";
  
  public CopyFileReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    super(con, root, cb);
  }

  /**
   * Sets files directly, so FileListReader.prepareData leaves them alone as long as no FSFileInfo
   * list was given.
   */
  public void setSource(File file, String filename, String filePath) {
    LinkedList<File> files = new LinkedList<File>();
    files.add(file);
    this.files = files;
    selectedIndex = 0;
    targetName = filename;
    sourcePath = filePath;
  }
  
  public void updatePageHint() {
    topBar.setTitle(targetName);
  }

  protected void saveToFile() {
    String dir = BrowserFileHelper.migrateLegacyDownloadDir().getAbsolutePath();
    // The saved copy takes targetName, not the displayed file's own name.
    String name = targetName;
    name = FileUtils.renameFileIfExist(dir, name);
    
    String dst = dir + "/" + name;
    File dstFile = new File(dir, name);
    // The copy and notice happen only when nothing exists at the resulting path; otherwise the
    // call does nothing.
    if (!dstFile.exists()) {
      FileUtils.copyFile(sourcePath, dst);
      String msg = BrowserEngine.getInstance().getContext().getString(R.string.ajl);
      NotifyHelper.showMessageSimple(msg, dir, name, false);
    }
  }
   
  protected void prepareData() {
      
  }

  protected View createToolbar() {
    ActionItem act = new ActionItem();
    ArrayList<ActionItem> acts = new ArrayList<ActionItem>();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    };
    act.text = ResourceHelper.getStringById(R.string.ajd);
    acts.add(act);
    
    // act still refers to the share item already in the list, so this hides that entry.
    act.visible = false;
    
    act = new ActionItem();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveToFile();
      }
    };
    act.text = ResourceHelper.getStringById(R.string.a23);
    acts.add(act);
    
    menuBar = new ActionBar2(context, acts);
    menuBar.setVisibility(View.VISIBLE);
    return menuBar;
  }

}
