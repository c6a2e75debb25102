/*
 * Builds the scrollable file portal page, stacking a grid of category tiles, a list of setting
 * entries and an optional shortcut tip in one OrientedScrollView. The tip appears only when the
 * controller's tip flag is set. setController must run before createInitialView, because it
 * supplies both the controller and the item height that the grid needs. The controller creates
 * every tile and entry, and later pushes counts into them through getFileItems and
 * getSettingItems. A change of orientation, or the end of a busy page state, rebuilds all content
 * through setOrientationMode and onReload. Tapping the tip installs a home-screen shortcut and
 * starts a two-stage fade that onAnimationEnd drives.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.menu.MenuGridLayout;
import com.tencent.mtt.browser.setting.SettingItemView;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.Vector;

public class FileBrowserView extends SkinLinearLayout implements FilePage, PropertyAnimator.AnimatorListener {
   private OrientedScrollView scrollView;
   private int itemHeight;
   /**
    * Tiles in grid order, replaced on each rebuild; position i matches the controller's category
    * at position i, which is how count updates find their tile.
    */
   private Vector<FileItemView> fileItems;
   private Vector<SettingItemView> settingItems;
   /**
    * Set by setController and null until then; every build method dereferences it.
    */
   FilePageController controller = null;
   protected FilePageParam pageParam = null;
   /**
    * True while the host reports a busy page state; orientation rebuilds wait for it to clear, and
    * the controller ignores taps while it is set.
    */
   private boolean pageBusy = false;
   protected ItemTextView tipView = null;
   QBRelativeLayout tipContainer = null;
   final int padding = ResourceHelper.getDimensionPixelSize(R.dimen.mp);
   /**
    * 2 for landscape, 1 for portrait, read from BrowserEngine; only a change of this value
    * triggers a rebuild.
    */
   private int orientationMode;
   private int gridTopMargin;
   private int gridBottomMargin;
   private int horizontalMargin;
   int lineColor;
   private int tipTopMargin;

   public FileBrowserView(Context context, FilePageParam param) {
      super(context);
      this.pageParam = param;
      int mode;
      if(BrowserEngine.getInstance().isLandscape()) {
         mode = 2;
      } else {
         mode = 1;
      }

      this.orientationMode = mode;
      this.gridTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ms);
      this.gridBottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mr);
      this.horizontalMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);
      this.lineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line);
      this.tipTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.t_);
   }

   /**
    * Appends the tile grid: a padded background container holding a GridLinesLayout whose height
    * is fixed at rows times itemHeight. The column count is read at build time, so the grid only
    * follows a rotation after a rebuild. For example, 6 files give 2 rows both at 3 columns and at
    * 4 columns (6/4 = 1, remainder 2).
    */
   private void addFileGrid() {
      int fileCount = this.controller.getFileCount();
      this.fileItems = new Vector<>(fileCount);
      int rows;
      int columns = this.controller.getColumnCount();
      // One row per column count of files, rounded up: 7 files in 3 columns give 3 rows.
      if(fileCount % columns != 0) {
         rows = fileCount / columns + 1;
      } else {
         rows = fileCount / columns;
      }

      SkinLinearLayout container = new SkinLinearLayout(this.getContext()) {
         @Override
         public void switchSkin() {
            super.switchSkin();
            // Padding is set again after super.switchSkin has run, so the inset holds after a skin
            // change.
            this.setPadding(FileBrowserView.this.padding, FileBrowserView.this.padding, FileBrowserView.this.padding, FileBrowserView.this.padding);
         }
      };
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.itemHeight * rows);
      params.setMargins(this.horizontalMargin, this.gridTopMargin, this.horizontalMargin, this.gridBottomMargin);
      container.setLayoutParams(params);
      container.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
      GridLinesLayout grid = new GridLinesLayout(this.getContext(), this.controller);
      grid.setResourceKeys(ViewBackgroundHelper.NONE, "transparent");
      grid.setLayoutParams(new LinearLayout.LayoutParams(-1, rows * this.itemHeight));
      grid.setHeightFixed(true);
      grid.setColumnCount(this.controller.getColumnCount());

      // Each tile is built by the controller for the category at the same index; fileItems keeps
      // that order for later count updates.
      for(int index = 0; index < fileCount; ++index) {
         FileItemView item = this.controller.createFileItem(index, this.controller);
         grid.addView(item);
         this.fileItems.add(item);
      }

      container.addView(grid);
      container.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.scrollView.addView(container);
   }

   /**
    * Appends a vertical, padded list of setting entries below the grid, each created by the
    * controller by position, and keeps them in settingItems so the controller can restyle them
    * after a reload.
    */
   private void addSettingList() {
      int index = 0;
      SkinLinearLayout container = new SkinLinearLayout(this.getContext()) {
         @Override
         public void switchSkin() {
            super.switchSkin();
            this.setPadding(FileBrowserView.this.padding, FileBrowserView.this.padding, FileBrowserView.this.padding, FileBrowserView.this.padding);
         }
      };
      container.setOrientation(1);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.setMargins(this.horizontalMargin, 0, this.horizontalMargin, 0);
      container.setLayoutParams(params);
      container.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
      int settingCount = this.controller.getSettingCount();
      this.settingItems = new Vector<>(settingCount);

      for(; index < settingCount; ++index) {
         SettingItemView item = this.controller.createSettingItem(index);
         container.addView(item);
         this.settingItems.add(item);
      }

      container.setPadding(this.padding, this.padding, this.padding, this.padding);
      this.scrollView.addView(container);
   }

   /**
    * Adds the tip row below the setting list and keeps its container in tipContainer, so the click
    * handler can add a second label and the end of the fade can remove the whole row.
    */
   private void addShortcutTip() {
      this.tipContainer = new QBRelativeLayout(this.getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.topMargin = this.tipTopMargin;
      this.tipContainer.setLayoutParams(params);
      this.scrollView.addView(this.tipContainer);
      this.tipView = new ItemTextView(this.getContext());
      this.tipView.setItemText(ResourceHelper.getStringById(R.string.yd), ResourceHelper.getStringById(R.string.yd), "weiyun_link_tips_highlight_text");
      this.tipView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The flag guard makes only the first tap act; clearing the flag also keeps later
            // rebuilds from adding the tip again.
            if(FileBrowserView.this.controller.showWeiyunTip) {
               FileBrowserView.this.controller.showWeiyunTip = false;
               StatManager3.getInstance().userBehaviorStatistics("N379");
               ShortcutInstaller.installShortcut("qb://filesystem?fromwhere=1", ResourceHelper.getStringById(R.string.yf), ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.light_app_file), 60480, false);
               // The old label is kept so it can fade out while the new one fades in; inside
               // tipContainer the old label sits at index 0 and the new one at index 1.
               ItemTextView oldTip = FileBrowserView.this.tipView;
               FileBrowserView.this.tipView = new ItemTextView(FileBrowserView.this.getContext());
               FileBrowserView.this.tipView.setText(ResourceHelper.getStringById(R.string.ye));
               FileBrowserView.this.tipContainer.addView(FileBrowserView.this.tipView);
               // stage 0: the new tip has faded in
               PropertyAnimator fadeIn = ObjectAnimator.ofFloat(FileBrowserView.this.tipView, "alpha", new float[]{0.0F, 1.0F});
               fadeIn.stage = 0;
               fadeIn.setDuration(500L);
               // Only the fade-in reports back to this view, so onAnimationEnd advances the
               // sequence once per stage.
               fadeIn.addListener(FileBrowserView.this);
               fadeIn.start();
               PropertyAnimator fadeOut = ObjectAnimator.ofFloat(oldTip, "alpha", new float[]{1.0F, 0.0F});
               fadeOut.setDuration(500L);
               fadeOut.start();
            }

         }
      });
      this.tipContainer.addView(this.tipView);
   }

   public Vector<SettingItemView> getSettingItems() {
      return this.settingItems;
   }

   public Vector<FileItemView> getFileItems() {
      return this.fileItems;
   }

   public boolean isPageBusy() {
      return this.pageBusy;
   }

   /**
    * Builds the content in a fixed order: grid, then settings, then the optional tip. onReload
    * repeats this same order.
    */
   @Override
   public void createInitialView() {
      this.scrollView = new OrientedScrollView(this.getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
      this.scrollView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
      this.addView(this.scrollView, params);
      this.addFileGrid();
      this.addSettingList();
      if(this.controller.showWeiyunTip) {
         this.addShortcutTip();
      }

   }

   @Override
   public void onAnimationCancel(PropertyAnimator animator) {
   }

   /**
    * Stage 0 waits one second on the main thread, then drops the old label at index 0 and fades
    * the new one out over 300 ms. Stage 1 removes the tip row and clears both tip fields.
    */
   @Override
   public void onAnimationEnd(PropertyAnimator animator) {
      switch(animator.stage) {
      case 0:
         new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
               FileBrowserView.this.tipContainer.removeViewAt(0);
               // stage 1: the whole tip area has faded out
               PropertyAnimator fadeOut = ObjectAnimator.ofFloat(FileBrowserView.this.tipView, "alpha", new float[]{1.0F, 0.0F});
               fadeOut.stage = 1;
               fadeOut.setDuration(300L);
               fadeOut.addListener(FileBrowserView.this);
               fadeOut.start();
            }
         }, 1000L);
         break;
      case 1:
         this.scrollView.removeView(this.tipContainer);
         this.tipView = null;
         this.tipContainer = null;
         break;
      default:
         break;
      }

   }

   @Override
   public void onAnimationRepeat(PropertyAnimator animator) {
   }

   @Override
   public void onAnimationStart(PropertyAnimator animator) {
   }

   @Override
   public void onContentChanged() {
   }

   /**
    * Hands cleanup to the controller, which stops pending cache polls and unregisters its task
    * counter listener.
    */
   @Override
   public void onDestroy() {
      this.controller.release();
   }

   @Override
   public FileController getController() {
      return this.controller;
   }

   @Override
   public FilePageParam getPageParam() {
      return this.pageParam;
   }

   @Override
   public ScrollbarRecyclerView getEditableContainer() {
      return null;
   }

   @Override
   public boolean isEditMode() {
      return false;
   }

   /**
    * Rebuilds only when the mode actually changes, so repeated size or state callbacks with the
    * same orientation do no work.
    */
   public void setOrientationMode(int mode) {
      if(this.orientationMode != mode) {
         this.orientationMode = mode;
         this.onReload();
      }

   }

   /**
    * The orientation check is posted rather than run inline, so the rebuild happens outside the
    * current size change. While the page is busy nothing is posted; onPageState runs the same
    * check once the busy state ends.
    */
   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(!this.pageBusy) {
         post(new Runnable() {
            @Override
            public void run() {
               int mode;
               if(BrowserEngine.getInstance().isLandscape()) {
                  mode = 2;
               } else {
                  mode = 1;
               }

               FileBrowserView.this.setOrientationMode(mode);
            }
         });
      }

   }

   @Override
   public void onPageScrolled(int position) {
   }

   @Override
   public void onPageState(boolean busy, int state) {
      this.pageBusy = busy;
      if(!this.pageBusy) {
         int mode;
         if(BrowserEngine.getInstance().isLandscape()) {
            mode = 2;
         } else {
            mode = 1;
         }

         this.setOrientationMode(mode);
      }

   }

   /**
    * Clears the scroll view and rebuilds every section, which replaces fileItems and settingItems
    * with new views that later controller updates will target.
    */
   @Override
   public void onReload() {
      this.scrollView.removeAllViews();
      this.addFileGrid();
      this.addSettingList();
      if(this.controller.showWeiyunTip) {
         this.addShortcutTip();
      }

   }

   @Override
   public void onResume() {
      this.controller.notifyPanel(1);
   }

   @Override
   public void onPause() {
      this.controller.notifyPanel(0);
   }

   /**
    * Must run before createInitialView. It caches the item height used to size the grid and
    * registers this view with the controller, so reload can push counts into its tiles.
    */
   @Override
   public void setController(FileController fileController) {
      this.controller = (FilePageController)fileController;
      this.itemHeight = this.controller.getItemHeight();
      this.controller.setView(this);
   }

   @Override
   public void setEditMode(boolean editMode) {
   }

   // Grid that draws divider lines between its rows and columns.
   class GridLinesLayout extends MenuGridLayout {
      Paint linePaint = new Paint();
      private Rect lineRect = new Rect(0, 0, 0, 0);
      FilePageController pageController;

      public GridLinesLayout(Context context, FilePageController pageController) {
         super(context);
         this.pageController = pageController;
      }

      /**
       * Recomputes rows and columns from the controller on every draw, then draws 1-pixel lines in
       * lineColor at each inner boundary and none at the outer edges. With 2 rows there is one
       * horizontal line at y = item height.
       */
      @Override
      protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         this.linePaint.setColor(FileBrowserView.this.lineColor);
         int columns = this.pageController.getColumnCount();
         int count = this.pageController.getFileCount();
         int rows = count / columns + (count % columns == 0 ? 0 : 1);
         int rowHeight = this.pageController.getItemHeight();

         for(int row = 1; row < rows; ++row) {
            this.lineRect.set(0, row * rowHeight, this.getWidth(), row * rowHeight + 1);
            ColorUtils.drawRect(canvas, this.linePaint, this.lineRect, true);
         }

         // Column width stays fractional so rounding does not build up across columns: a width of
         // 1000 with 3 columns gives 333.33, so lines fall at x 333 and 666.
         double columnWidth = (double)this.getWidth() / columns;

         for(int column = 1; column < columns; ++column) {
            this.lineRect.set((int)(column * columnWidth), 0, (int)(column * columnWidth) + 1, this.getHeight());
            ColorUtils.drawRect(canvas, this.linePaint, this.lineRect, true);
         }

      }
   }
}
