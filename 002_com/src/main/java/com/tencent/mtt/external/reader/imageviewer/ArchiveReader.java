/*
 * Shows images from a list of archive entries in the shared pager. setArchives must run before
 * init, because setupContent hands the stored list and selected index to an ArchiverImageAdapter
 * and scrolls to that index. After that, the page count, index, path and bitmap are all read back
 * from that adapter. The toolbar offers share, which sends the current bitmap as a thumbnail, and
 * save, which copies the current entry's path into the download folder.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.reader.imageviewer.ActionBar2.ActionItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;

public class ArchiveReader extends BaseReader {

  /**
   * Starting page, passed to the adapter and to scrollToPage; the live position is later read from
   * the adapter instead.
   */
  protected int selectedIndex;
  private ArchiverImageAdapter archiveAdapter = null;
  private ArrayList<IMttArchiver> archives = null;
  
  public ArchiveReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    super(con, root, cb);
  }

  /**
   * Only stores the values; nothing is built until init calls setupContent.
   */
  public void setArchives(ArrayList<IMttArchiver> archives, int selected) {
      this.archives = archives;
      this.selectedIndex = selected;
  }

  protected void share() {
      Bitmap bitmap = getBitmap();
      String title = ResourceHelper.getStringById(R.string.oq);
      ShareInfo shareInfo = new ShareInfo(1);
      shareInfo.setTitle(title).setThumbnail(bitmap).setDisplayMode(3);
      shareInfo.setDescription(title);
      
      BrowserEngine.getInstance().getHandler();
      BrowserEngine.getInstance().share(shareInfo);
  }

  protected void saveToFile() {
      // The destination is the download directory plus the last name part of the current path, so
      // ".../x/a.jpg" is copied to "<dir>/a.jpg"; nothing is copied when the adapter reports no
      // path.
      String dir = BrowserFileHelper.migrateLegacyDownloadDir().getAbsolutePath();
      String path = getFilePath();
      
      if (path != null) {
          String msg = ResourceHelper.getStringById(R.string.ajl);
          String name = FileUtils.getFileName(path);
          String dest = dir + "/" + name;
          BrowserFileHelper.copyDocumentAsync(path, dest, msg);
      }
  }

  protected void prepareData() {
      
  }

  protected void setupContent() {
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleBars();
      }
    };

    // A tap on any page flips the title bar and toolbar through toggleBars.
    archiveAdapter = new ArchiverImageAdapter(pager, archives, selectedIndex, clickListener);
    pager.setAdapter(archiveAdapter);
    pager.scrollToPage(selectedIndex);
  }
  
  protected View createToolbar() {
    ActionItem act = new ActionItem();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    };
    act.text = ResourceHelper.getStringById(R.string.ajd);
    ArrayList<ActionItem>acts = new ArrayList<ActionItem>();
    acts.add(act);
 
    act = new ActionItem();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveToFile();
      }
    };
    act.text = ResourceHelper.getStringById(R.string.a23);
    acts.add(act);
    
    // Kept in menuBar because BaseReader.toggleBars shows and hides it.
    menuBar = new ActionBar2(context, acts);
    menuBar.setVisibility(View.VISIBLE);
    return menuBar;
  }

  /**
   * Valid only after setupContent has created the adapter.
   */
  protected int getPageCount() {
    return archiveAdapter.getCount();
  }

  protected int getPageIndex() {
      return archiveAdapter.getCurrentIndex();
  }

  @Override
    public String getFilePath() { 
      return archiveAdapter.getCurrentPath();
    }
  
    @Override
  protected Bitmap getBitmap() {
    return archiveAdapter.getCurrentBitmap();
  }

}
