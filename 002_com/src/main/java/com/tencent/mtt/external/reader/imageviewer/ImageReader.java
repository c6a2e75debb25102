/*
 * Shows one in-memory bitmap through a single-page adapter. setBitmap keeps a copy, which
 * setupContent hands to an ImagePagerAdapter. Share sends that bitmap as an image, and save writes
 * it as a file in the download folder. The title stays blank, because updatePageHint replaces the
 * page counter.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.external.reader.imageviewer.ActionBar2.ActionItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;
import java.util.ArrayList;

public class ImageReader extends BaseReader {

  protected ImagePagerAdapter bottomBar;
  /**
   * Evaluated once, when the class loads.
   */
  protected static final String saveDir = BrowserFileHelper.migrateLegacyDownloadDir().getPath();
  protected Bitmap bitmap = null;
  private String fileName = "";

  public ImageReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    super(con, root, cb);
  }
  
  /**
   * A null argument keeps the previous bitmap; a non-null one is copied as an immutable ARGB_8888
   * bitmap, so later changes to the caller's bitmap do not reach the viewer.
   */
  public void setBitmap(Bitmap bm) {
    // keep an own copy of the bitmap
    if (null != bm) {
      bitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
    }
  }
  
  protected void updatePageHint() {
    topBar.setTitle("");
  }

  @Override
  protected void share() {
    String title = ResourceHelper.getStringById(R.string.ur);
    ShareInfo shareInfo = new ShareInfo(1);
    shareInfo.setThumbnail(bitmap); 
    // Description, sub type and limit are set only when a bitmap exists; the thumbnail itself may
    // be null.
    if (bitmap != null) {
      shareInfo.setDescription(title).setSubType(1).setLimit(100);
    }
    BrowserEngine.getInstance().share(shareInfo);
  }

  @Override
  protected void saveToFile() {
    String dir = BrowserFileHelper.migrateLegacyDownloadDir().getAbsolutePath();
    // An empty fileName falls back to the current time in milliseconds plus ".png".
    String base = fileName.length() > 0 ? fileName : System.currentTimeMillis() + ".png";
    String name = FileUtils.renameFileIfExist(dir, base);
    // A name ending in ".webp" gets ".png" appended, so "a.webp" becomes "a.webp.png".
    if (name.endsWith(".webp")) {
        name += ".png";
    }
    File dst = new File(dir, name);
    
    if (dst != null) {
      // Writes in the background only if no file has that name; otherwise shows a notice pointing
      // at the existing file.
      if (!dst.exists()) {
          BrowserFileHelper.saveImageInBackground(dst, this.bitmap, true);
      } else {
        String txt = BrowserEngine.getInstance().getContext().getString(R.string.ha);
        NotifyHelper.showFileMessage(txt, dst.getParent(), dst.getName(), false);
      }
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
    // Tapping the image toggles the bars.
    bottomBar = new ImagePagerAdapter(pager, bitmap, clickListener);
    pager.setAdapter(bottomBar);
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

  protected int getPageCount() {
    return bottomBar.getCount();
  }

  protected int getPageIndex() {
    // The position comes from the adapter's getItemPosition.
    return bottomBar.getItemPosition();
  }

}
