/*
 * Supplies the content and click handling for the file portal page. reload rebuilds the category,
 * storage and history entries and reads per-category file counts from FileCacheManager. If the
 * cache is not loaded yet, it polls on the main thread until it is, then reloads again. The view
 * asks this class for counts and item views while building, and updateItems pushes fresh counts
 * and task badges into the views already built. fileParams, categoryTypes and icons are indexed in
 * parallel, so their orders must match. A single task counter listener is kept and replaced, and
 * release removes it along with any pending poll.
 */
package com.tencent.mtt.browser.file;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.file.weiyun.WeiyunTaskCounter;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.setting.SettingItemView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Vector;

public class FilePageController extends PortalPage implements View.OnClickListener {
   private ArrayList<FilePageParam> fileParams = new ArrayList<>();
   private ArrayList<Bitmap> icons = new ArrayList<>();
   private ArrayList<FilePageParam> settingParams = new ArrayList<>();
   private int itemHeight;
   private int rowHeight;
   /**
    * Category type of each tile by position; set by addCategoryParams and used as the key into
    * fileCounts.
    */
   private byte[] categoryTypes;
   FileBrowserView pageView = null;
   FileBrowserWindow window = null;
   /**
    * Count per category type; entries persist across reloads, and a missing type reads as 0.
    */
   private SparseIntArray fileCounts = new SparseIntArray();
   private FileUtils2.StorageInfo storageInfo = null;
   public boolean showHistoryEntry = false;
   /**
    * True when the window is not in edit mode and the file shortcut is not yet installed; the view
    * clears it once the tip is tapped.
    */
   public boolean showWeiyunTip = false;
   protected Handler handler = null;
   /**
    * The one listener currently registered with WeiyunTaskCounter; each new listener unregisters
    * the previous one before replacing it.
    */
   WeiyunTaskCounter.CountListener countListener = null;

   public FilePageController(FileBrowserWindow window) {
      this.window = window;
      this.loadResources();
      if(!this.window.isEditMode() && this.window.fromWhere != 1) {
         this.showHistoryEntry = true;
      }

      // A null or empty query result counts as not installed, so the tip is shown.
      boolean[] installed = ShortcutInstaller.queryShortcutIntents(new String[]{"qb://filesystem?fromwhere=1"});
      boolean shortcutInstalled = installed != null && installed.length > 0 ? installed[0] : false;
      if(!this.window.isEditMode() && !shortcutInstalled) {
         this.showWeiyunTip = true;
      }

      this.handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void dispatchMessage(Message message) {
            if(message.what == 0) {
               // poll until the file cache has finished loading
               if(FileCacheManager.getInstance().isLoaded()) {
                  FilePageController.this.reload((byte)4);
               } else {
                  // Retries every 10 ms; reload queues the first poll at 20 ms.
                  this.sendMessageDelayed(this.obtainMessage(0), 10L);
               }
            }

         }
      };
   }

   /**
    * Records one action id per opened page. Category pages (pageType 0) with subType 1 to 6 each
    * have their own id, and any other subType records nothing. pageType 2 has one id, and every
    * other page type shares one more.
    */
   private void recordOpenStat(FilePageParam param) {
      if(param.pageType == 0) {
         if(param.subType == 1) {
            StatCollector.getInstance().recordAction(435);
         } else if(param.subType == 2) {
            StatCollector.getInstance().recordAction(436);
         } else if(param.subType == 3) {
            StatCollector.getInstance().recordAction(437);
         } else if(param.subType == 4) {
            StatCollector.getInstance().recordAction(438);
         } else if(param.subType == 5) {
            StatCollector.getInstance().recordAction(439);
         } else if(param.subType == 6) {
            StatCollector.getInstance().recordAction(440);
         }
      } else if(param.pageType == 2) {
         StatCollector.getInstance().recordAction(442);
      } else {
         StatCollector.getInstance().recordAction(441);
      }

   }

   /**
    * Mirrors recordOpenStat with behaviour events. Category pages send a general event plus one
    * per subType from 1 to 6. Pages of any type other than 0 and 2 send an extra event when the
    * window is in edit mode.
    */
   private void reportOpenBehavior(FilePageParam param) {
      if(param.pageType == 0) {
         StatManager3.getInstance().userBehaviorStatistics("N301");
         if(param.subType == 1) {
            StatManager3.getInstance().userBehaviorStatistics("N302");
         } else if(param.subType == 2) {
            StatManager3.getInstance().userBehaviorStatistics("N303");
         } else if(param.subType == 3) {
            StatManager3.getInstance().userBehaviorStatistics("N304");
         } else if(param.subType == 4) {
            StatManager3.getInstance().userBehaviorStatistics("N305");
         } else if(param.subType == 5) {
            StatManager3.getInstance().userBehaviorStatistics("N306");
         } else if(param.subType == 6) {
            StatManager3.getInstance().userBehaviorStatistics("N307");
         }
      } else if(param.pageType == 2) {
         StatManager3.getInstance().userBehaviorStatistics("N112");
      } else {
         StatManager3.getInstance().userBehaviorStatistics("N111");
         if(this.window.isEditMode()) {
            StatManager3.getInstance().userBehaviorStatistics("N236");
         }
      }

   }

   /**
    * Pushes current state into existing views without rebuilding them. Tiles take their category's
    * count, defaulting to 0; the loop runs over fileCounts, which stays empty until the cache has
    * loaded once, so no tile changes before then. Setting entries are tagged again with their
    * params, and the task entry is bound to a new count listener.
    */
   private void updateItems() {
      if(this.pageView != null) {
         Vector<FileItemView> fileItems = this.pageView.getFileItems();
         if(fileItems != null && fileItems.size() > 0) {
            int size = this.fileCounts.size();

            for(int index = 0; index < size; ++index) {
               int count = this.fileCounts.get(this.categoryTypes[index], 0);
               FileItemView item = fileItems.get(index);
               item.setCount(count);
               // postInvalidate can be called from any thread; the redraw is queued for the UI
               // thread.
               item.postInvalidate();
            }
         }

         Vector<SettingItemView> settingItems = this.pageView.getSettingItems();
         if(settingItems != null && settingItems.size() > 0) {
            int size = this.settingParams.size();

            for(int index = 0; index < size; ++index) {
               // settingParams may differ in size from the views built earlier, so params without
               // a matching view are skipped.
               if(index < settingItems.size()) {
                  final SettingItemView item = settingItems.get(index);
                  FilePageParam param = this.settingParams.get(index);
                  item.setTag(param);
                  if(param.pageType == 2) {
                     if(this.countListener != null) {
                        WeiyunTaskCounter.instance.removeListener(this.countListener);
                     }

                     this.countListener = new WeiyunTaskCounter.CountListener() {
                        @Override
                        public void onCountChanged(final int count) {
                           // Count changes are posted to the window's uiHandler, so the entry is
                           // updated on that handler's thread. A positive count shows as a badge,
                           // and 0 or below clears it.
                           FilePageController.this.window.uiHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                 if(count > 0) {
                                    item.setTitleStyled(true, String.valueOf(count));
                                 } else {
                                    item.setTitleStyled(false, (String)null);
                                 }

                              }
                           });
                        }
                     };
                     int taskCount = WeiyunTaskCounter.instance.getTaskCount();
                     if(taskCount > 0) {
                        item.setTitleStyled(true, String.valueOf(taskCount));
                     }

                     WeiyunTaskCounter.instance.addListener(this.countListener);
                     item.postInvalidate();
                  }
               }
            }
         }
      }

   }

   /**
    * Icon order follows categoryTypes 1 to 6, so icons.get(i) belongs to tile i.
    */
   private void loadResources() {
      this.icons.clear();
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_apk));
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_photo));
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_movie));
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_music));
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_text));
      this.icons.add(ResourceHelper.getBitmapById(R.drawable.filesystem_grid_icon_zip));
      this.itemHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.t7);
      this.rowHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf);
   }

   /**
    * Builds tile index from the parallel lists; the count is 0 until the cache has supplied one.
    * The tile is tagged with its param so onClick can open it.
    */
   public FileItemView createFileItem(int index, FilePageController controller) {
      FilePageParam param = this.fileParams.get(index);
      int count = this.fileCounts.get(this.categoryTypes[index], 0);
      FileItemView item = new FileItemView(this.window.context, index, controller, count);
      item.setTag(param);
      item.setIcon(this.icons.get(index));
      item.setResourceKeysWithTint(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
      item.setName(param.title);
      item.setLayoutParams(new ViewGroup.LayoutParams(-1, this.itemHeight));
      item.setOnClickListener(this);
      return item;
   }

   /**
    * The style depends on the entry's position: three entries get 100, 101 and 102, and a lone
    * entry gets 103.
    */
   public SettingItemView createSettingItem(int index) {
      FilePageParam param = this.settingParams.get(index);
      // background style by position in the list
      int style = 101;
      if(this.getSettingCount() == 1) {
         style = 103;
      } else if(index == 0) {
         style = 100;
      } else if(index == this.getSettingCount() - 1) {
         style = 102;
      }

      final SettingItemView item = new SettingItemView(this.window.context, style);
      item.setTag(param);
      item.setTitle(param.title);
      item.setOnClickListener(this);
      // The task entry gets a live badge; any earlier listener is removed first, so only this
      // entry receives updates.
      if(param.pageType == 2) {
         if(this.countListener != null) {
            WeiyunTaskCounter.instance.removeListener(this.countListener);
         }

         this.countListener = new WeiyunTaskCounter.CountListener() {
            @Override
            public void onCountChanged(final int count) {
               FilePageController.this.window.uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if(count > 0) {
                        item.setTitleStyled(true, String.valueOf(count));
                     } else {
                        item.setTitleStyled(false, (String)null);
                     }

                  }
               });
            }
         };
         int taskCount = WeiyunTaskCounter.instance.getTaskCount();
         if(taskCount > 0) {
            item.setTitleStyled(true, String.valueOf(taskCount));
         }

         WeiyunTaskCounter.instance.addListener(this.countListener);
      }

      return item;
   }

   @Override
   public void load() {
      this.reload((byte)2);
   }

   /**
    * Params are rebuilt first, so categoryTypes is current before it keys fileCounts. If the cache
    * is loaded, each category's count is copied from the cache map through
    * FilePageParam.toFileType; otherwise a poll is queued, and updateItems runs with whatever
    * counts are already stored.
    */
   @Override
   public void reload(byte reason) {
      this.storageInfo = FileUtils2.getStorageInfo();
      this.fileParams.clear();
      this.addCategoryParams();
      this.settingParams.clear();
      this.addSettingParams();
      if(FileCacheManager.getInstance().isLoaded()) {
         SparseIntArray counts = FileCacheManager.getInstance().countByTypeMap();

         for(byte type : this.categoryTypes) {
            this.fileCounts.put(type, counts.get(FilePageParam.toFileType(type), 0));
         }
      } else {
         this.handler.sendMessageDelayed(this.handler.obtainMessage(0), 20L);
      }

      this.updateItems();
   }

   public void setView(FileBrowserView view) {
      this.pageView = view;
   }

   /**
    * Creates six category params in a fixed order. They are editable only outside edit mode, and
    * every type except 2 uses a list view.
    */
   public void addCategoryParams() {
      this.categoryTypes = new byte[]{1, 2, 3, 4, 5, 6};

      for(byte type : this.categoryTypes) {
         FilePageParam param = FilePageParamFactory.createCategoryPageParam(type);
         param.allowEdit = !this.window.isEditMode();
         param.useListView = type != 2;
         this.fileParams.add(param);
      }

   }

   public void notifyPanel(int state) {
      if(state == 1) {
         this.window.onPageResume();
      } else {
         this.window.onPagePause();
      }
   }

   /**
    * Adds at most one storage entry. With exactly one storage it opens that folder directly, using
    * the primary path first and otherwise the first external path; with several it opens the
    * storage home page; with none it adds nothing. For example, a primary storage plus two
    * external ones gives 3, so the home page. The history entry follows when it is enabled.
    */
   public void addSettingParams() {
      int storageCount = (this.storageInfo.hasPrimary ? 1 : 0) + this.storageInfo.externalCount;
      if(storageCount == 1) {
         FilePageParam param = FilePageParamFactory.createFolderPageParamWithLock(ResourceHelper.getStringById(com.android.browserirob.R.string.wz),
               this.storageInfo.hasPrimary ? this.storageInfo.primaryPath : this.storageInfo.externalPaths.get(0), true);
         param.allowEdit = !this.window.isEditMode();
         this.settingParams.add(param);
      } else if(storageCount > 1) {
         FilePageParam param = FilePageParamFactory.createHomePageParam();
         this.settingParams.add(param);
      }

      if(this.showHistoryEntry) {
         this.settingParams.add(FilePageParamFactory.createHistoryPageParam(true));
      }

   }

   public int getFileCount() {
      return this.fileParams.size();
   }

   public int getSettingCount() {
      return this.settingParams.size();
   }

   /**
    * 4 columns only on a non-tablet device in landscape, 3 otherwise; the view rebuilds on
    * rotation to pick up the change.
    */
   public int getColumnCount() {
      return !DeviceUtils2.isTablet() && BrowserEngine.getInstance().isLandscape()?4:3;
   }

   public int getItemHeight() {
      return this.itemHeight;
   }

   /**
    * Called from the view's onDestroy; stops pending cache polls and unregisters the task
    * listener.
    */
   @Override
   public void release() {
      this.handler.removeMessages(0);
      WeiyunTaskCounter.instance.removeListener(this.countListener);
      this.countListener = null;
   }

   @Override
   public void onClick(View clicked) {
      // Only views tagged with a FilePageParam open pages, and taps are ignored while the window
      // is transitioning or the page is busy.
      if(clicked.getTag() instanceof FilePageParam && !this.window.isTransitioning() && !this.pageView.isPageBusy()) {
         FilePageParam param = (FilePageParam)clicked.getTag();
         this.recordOpenStat(param);
         this.reportOpenBehavior(param);
         this.window.openPage(param);
      }

   }
}
