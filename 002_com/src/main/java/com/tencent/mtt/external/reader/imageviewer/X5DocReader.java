/*
 * Pages through images given as URL strings, optionally working with a read-mode host. setPaths,
 * setFilePath, setInFileInfoMode and setX5Listener must be called before init, because
 * setupContent and createToolbar read them; updatePaths later appends URLs to the live adapter.
 * The current URL decides how share and save work: data URLs use the bitmap, other URLs use their
 * address. In file-info mode, save instead starts a download built from the FileInfo at the
 * current page.
 */
package com.tencent.mtt.external.reader.imageviewer;

import MTT.FileInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.readmode.ReadModeHost;
import com.tencent.mtt.external.reader.imageviewer.ActionBar2.ActionItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

public class X5DocReader extends BaseReader {

  /**
   * Starting URLs; startIndex is the page shown first.
   */
  private LinkedList<String> paths;
  /**
   * Only ever appended to; saveToFile reads it by the pager's index, so its entries must line up
   * with the pages.
   */
  private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
  private int startIndex = 0;
  private boolean inFileInfoMode = false;
  
  private String filePath = null;
  private UrlImageAdapter docAdapter = null;
  
  private ReadModeHost x5Listener = null;

  public X5DocReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    super(con, root, cb);
  }
  
  public void setX5Listener(ReadModeHost listener) {
    this.x5Listener = listener;
  }
  
  public void setFilePath(String path) {
    this.filePath = path;
  }
  
  public void addFileInfos(ArrayList<FileInfo> infos) {
    if (null != infos) {
      fileInfos.addAll(infos);
    }
  }
  
  /**
   * Needs the adapter, so it is valid only after init.
   */
  public void updatePaths(LinkedList<String> newUrls) {
    docAdapter.appendUrls(newUrls);
  }
  
  public void setPaths(LinkedList<String> paths, int selected) {
      this.paths = paths;
      startIndex = selected;
  }
  
  @Override
  public void onPageSettled(int currentPage, int pageCount) {
    super.onPageSettled(currentPage, pageCount);

    // Runs on the last two pages: with 10 pages, that is index 8 or 9. If the host is in read
    // mode, read mode is exited and a toast is shown.
    if (this.getPageIndex() >= this.getPageCount() - 2) {
      if (null != x5Listener) {
        if (x5Listener.isInReadMode()) {
          x5Listener.exitReadMode();
          ToastHelper.showBottomToast(R.string.b7, Toast.LENGTH_SHORT);
        }
      }
    }
  }

  public void setInFileInfoMode(boolean b) {
    inFileInfoMode = b;
  }
  
  protected void share() {
    String path = getFilePath();
    
    if (x5Listener != null) {
      // Reported only when a read-mode host is attached.
      StatManager3.getInstance().reportBehaviorOnce( "N123");
    }

    // Non-data URLs are shared by URL, with the bitmap as thumbnail. Data URLs send only the
    // bitmap, in display mode 4, with title, sub type and limit set only when a bitmap exists.
    if (!ImageViewerWindow.isDataUrl(path)) {
      String title = ResourceHelper.getStringById( R.string.oq);
      ShareInfo shareInfo = new ShareInfo(1);
      shareInfo.setTitle(title)
               .setUrl(getFilePath())
               .setImageUrl(getFilePath())
               .setThumbnail(getBitmap())
               .setFilePath(null)
               .setDisplayMode(3);
      shareInfo.setDescription(title);
      BrowserEngine.getInstance().share(shareInfo);
    } else {
      Bitmap bmp = getBitmap();
      ShareInfo shareInfo = new ShareInfo(1);
      shareInfo.setThumbnail(bmp); 
      if (bmp != null) {
        shareInfo.setTitle("").setSubType(1).setLimit(100);
      }
      shareInfo.setDisplayMode(4);
      BrowserEngine.getInstance().share(shareInfo);
    }

  }

   
  protected void saveToFile() {
    String path = getFilePath();
    if (inFileInfoMode) {
      int index = getPageIndex();
      // The index comes from the pager; a null entry shows a toast instead of starting a download.
      FileInfo info = fileInfos.get(index);
      if (null == info) {
          ToastHelper.showBottomToast(R.string.su, Toast.LENGTH_SHORT);
      } else {
          DownloadManager2.ResultCallback cb = new DownloadManager2.ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                switch (resultCode) {
                    // Result codes 2 and 3 report the same stat.
                    case 2:
                    case 3:
                        StatManager3.getInstance().reportBehaviorOnce( "N226");
                        break;
                }
            }};
        
        DownloadTask task = new DownloadTask();
        task.url = info.url;
        // The file name goes into redirectUrl and also picks the type directory through
        // getTypeDirPath.
        task.redirectUrl = info.fileName;
        task.fileSize = info.fileSize;
        task.contentType = BrowserFileHelper.getTypeDirPath(info.fileName);
        task.canSplit = true;
        task.canResume = true;
        task.wifiOnly = true;
        task.status = 4194304;
        task.scene = 5;
        task.stateInfo = cb;
        BrowserEngine.getInstance().getPluginManager().startDownload(task);
      }
    } else if (ImageViewerWindow.isDataUrl(path)) { 
      BrowserFileHelper.saveImageAsync(getBitmap(), path, true);
    } else {
      BrowserFileHelper.cacheUrlWithToast(path, true);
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
    
    // inFileInfoMode and filePath are passed on, so the adapter sees the same mode as this reader.
    docAdapter = new UrlImageAdapter(pager, paths, startIndex, x5Listener, clickListener,
                                     inFileInfoMode, filePath);
    
    pager.setAdapter(docAdapter);
    pager.scrollToPage(startIndex);
  }
  
  protected View createToolbar() {
    ActionItem act = new ActionItem();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    };
    act.text = ResourceHelper.getStringById( R.string.ajd);
    ArrayList<ActionItem> acts = new ArrayList<ActionItem>();
    acts.add(act);
 
    act = new ActionItem();
    act.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveToFile();
      }
    };
    
    // The save item gets a different label in file-info mode, where it starts a download.
    if (inFileInfoMode) {
      act.text = ResourceHelper.getStringById( R.string.ajb);
    } else {
      act.text = ResourceHelper.getStringById( R.string.a23);
    }
    acts.add(act);
    
    menuBar = new ActionBar2(context, acts);
    menuBar.setVisibility(View.VISIBLE);
    return menuBar;
  }

  protected int getPageCount() {
    return docAdapter.getCount();
  }

  protected int getPageIndex() {
      return docAdapter.getCurrentIndex();
  }
  
  @Override
  public String getFilePath() {
    return docAdapter.getCurrentUrl();
  }

  @Override
  protected Bitmap getBitmap() {
    return docAdapter.getCurrentBitmap();
  }

}
