/*
 * Pages through local image files and offers share, open location and delete. setFileList stores
 * FSFileInfo entries; at init, prepareData turns them into File objects. setupContent then hands
 * those files and the start index to a FileImageAdapter, which answers page count, index, path and
 * bitmap from then on. Opening the file location starts a window with request code 123, and
 * onActivityResult uses the same code to swap in a renamed file. Deletions remove files through
 * the adapter and close the viewer once no page remains.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.reader.imageviewer.ActionBar2.ActionItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class FileListReader extends BaseReader {

  /**
   * Created in setupContent; every getter below reads through it, so they need init to have run.
   */
  protected FileImageAdapter fileAdapter; 
  protected LinkedList<File> files;
  protected int selectedIndex;
  
  private ArrayList<FSFileInfo> fileInfos;
  /**
   * Read only when createToolbar runs, so setShowExtraMenu must be called before init to change
   * the toolbar.
   */
  public boolean showExtraMenu = true;
  /**
   * Passed to the location window in openFileLocation.
   */
  public boolean showOpenDir = true;

  public FileListReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
      super(con, root, cb);
  }

  private void updateAfterDelete() {

    // The count is checked only when the adapter reports a removal: zero pages closes the viewer
    // as back does, otherwise the title counter is refreshed.
    boolean b = fileAdapter.deleteCurrent();
    if (b) {
      int count = getPageCount();
      if (0 == count) {
        onBackClick();
      } else {
        updatePageHint();
      }
    }
  }
    
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 123 matches the request code used in openFileLocation.
    if (123 == requestCode) {
      if (null == data) { 
        return;
      }
      
      String oldPath = data.getStringExtra("oldFilePath");
      String newPath = data.getStringExtra("newFilePath");
      // Both extras must be non-empty; the file at the current page is then replaced by the new
      // path.
      if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
        File file = new File(newPath);
        fileAdapter.replaceFile(getPageIndex(), file);
      }
    }
  }
  
    /**
     * selected is a position in this list; it is not adjusted later if prepareData skips entries.
     */
    public void setFileList(ArrayList<FSFileInfo> files, int selected) {
        selectedIndex = selected;
        fileInfos = files;
    }
    
    public void setShowExtraMenu(boolean show) {
    	showExtraMenu = show;
    }
   
    protected void share() {
      String title = ResourceHelper.getStringById( R.string.oq);
      ShareInfo shareInfo = new ShareInfo(1);
      shareInfo.setTitle(title)
               .setThumbnail(getBitmap())
               .setSrcPath(getFilePath())
               .setDisplayMode(3);
      shareInfo.setDescription(title);
      BrowserEngine.getInstance().share(shareInfo);
    }
   
    public void setShowOpenDir(boolean show) {
    	this.showOpenDir = show;
    }
    
    protected void prepareData() {
        // With a null or empty list, files is not touched, so a list set directly, as
        // CopyFileReader does, survives.
        if (fileInfos != null && fileInfos.size() > 0) {
            files = new LinkedList<File>();
            for (int i = 0; i < fileInfos.size(); i++) {
                String path= fileInfos.get(i).filePath;
                if (path != null) {
                    File file = new File(path);
                    if (file != null) {
                        // Only regular files are kept; directories and missing paths are dropped,
                        // so files may end up shorter than fileInfos.
                        if (file.isFile())
                            files.add(file);
                    }
                }
            }
        }
    }

    protected void setupContent() {
    	View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		toggleBars();
            }
        };
    	
    	// The click listener lets a tap on an image toggle the bars.
    	fileAdapter = new FileImageAdapter(pager, files, selectedIndex, clickListener);
        pager.setAdapter(fileAdapter);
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
        ArrayList<ActionItem> acts = new ArrayList<ActionItem>();
        acts.add(act);
  
        // The open-location item goes between share and delete, and only when showExtraMenu is
        // true.
        if (showExtraMenu) {
	        act = new ActionItem();
	        act.clickListener = new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	              openFileLocation();
	          }
	        };
	    
	        act.text = ResourceHelper.getStringById(R.string.ajf);
	        acts.add(act);
        }
        
        act = new ActionItem();
        act.clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showDeleteDialog();
          }
        };
        act.text = ResourceHelper.getStringById(R.string.aje);
        acts.add(act);
        
        menuBar = new ActionBar2(context, acts);
        menuBar.setVisibility(View.VISIBLE);
        menuBar.setGravity(Gravity.BOTTOM);
        return menuBar;
    }
  
    protected int getPageCount() {
      return fileAdapter.getCount();
    }
  
    protected int getPageIndex() {
      return fileAdapter.getCurrentIndex();
    }

  @Override
  public String getFilePath() { 
    return fileAdapter.getCurrentPath();
  }
  
  @Override
  protected Bitmap getBitmap() {
    return fileAdapter.getCurrentBitmap();
  }
  
  @Override
  protected void deleteFile() {
    // Drops the files the adapter no longer finds, then closes the viewer on an empty list or
    // refreshes the counter.
    fileAdapter.removeMissingFiles();

    int pageCount = getPageCount();
    if (0 == pageCount) {
      if (callback != null) {
        callback.onBackClicked(null);
      }
    } else {
      updatePageHint();
    }
  }
  
  protected void showDeleteDialog() {
    
    // The branch follows isCurrentValid: true shows a one-button message dialog, false shows a
    // confirm dialog whose first button deletes.
    boolean b = fileAdapter.isCurrentValid();
    if (b) {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(ResourceHelper.getStringById(R.string.xv));
        builder.setTitle(ResourceHelper.getStringById(R.string.xm));
        builder.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);
        final CommonDialog dialog = builder.build();
        if (null != dialog) {
          builder.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  switch (v.getId()) {
                  // Button id 100 only dismisses this dialog.
                  case 100:
                      dialog.dismiss();
                      break;
                  default:
                      break;
                  }
              }
          });
          
          dialog.show();
        }
        
    } else {
      DialogBuilder builder = new DialogBuilder();
      builder.setButton1(
          context.getResources().getString(R.string.bo),
          CommonDialog.ButtonType.RED);
      builder.setButton2(context.getString(R.string.be),
          CommonDialog.ButtonType.DEFAULT);
      final CommonDialog dialog = builder.build();
      if (null != dialog) {
        dialog.setClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            switch (v.getId()) {
              // 100 is the first button: the current file is removed through updateAfterDelete
              // before the dialog closes; 101, the second button, only closes it.
              case 100:
                updateAfterDelete();
                dialog.dismiss();
                break;
              case 101:
                dialog.dismiss();
                break;
            }
          }
        });
  
        dialog.addCenteredText(context.getResources().getString(R.string.ajh), true);
        dialog.show();
      }
    }
  }


  protected void openFileLocation() {
    String path = getFilePath();
    // Nothing opens when the adapter has no current path.
    if (path == null)
      return;
    
    Bundle bundle = new Bundle();
    bundle.putString("filePath", path);
    bundle.putBoolean("showOpenDir", showOpenDir);
    // Request code 123 routes the result back to onActivityResult.
    FunctionWindowManager.getInstance().openFunctionWindowWithFlag(
        123, bundle,
        123);
  }

}
