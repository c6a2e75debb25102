/*
 * Renders one row of the download list for a single DownloadTask2 and turns taps on that row into
 * task actions. The constructor builds the view tree once. bindTask attaches a task, and both
 * bindTask and refresh run the same update chain: icon, name, total size, speed text, status
 * flags, size text, then progress bar. Later steps in that chain read the flags and drawables that
 * earlier steps set. onLayoutChanged uses a change code to decide whether to rebind or refresh,
 * and onActionClicked opens, pauses, resumes or restarts the task through DownloadManager2
 * according to its status, sometimes after a confirmation dialog.
 */
package com.tencent.mtt.browser.download.ui;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadMessenger;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.FileThumbnails;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * All state below belongs to one row and is overwritten whenever bindTask attaches another task,
 * so no method may assume the task stays the same across calls.
 */
public class DownloadItemView extends EditableItemBase {
  private FrameLayout iconContainer = null;
  private QBImageView2 iconView = null;
  private QBImageView2 badgeView = null;//标志下载器或者迅雷下载的标识
  /**
   * The badge is shown only when this drawable is non-null and task.isXunleiTask() returns true.
   */
  protected Drawable badgeDrawable = null;
  private SkinLinearLayout contentLayout = null;
  private SkinLinearLayout topRow = null;
  private NightMaskProgressView progressBar = null;
  private SkinLinearLayout bottomRow = null;
  private ThemeTextView nameText = null;
  private QBImageView2 dangerIcon = null;
  /**
   * The foreground progress drawable is reassigned by updateStatusText on every update: the pause
   * variant by default, and the running variant for any status other than 0, 5, 6 and 7.
   */
  protected Drawable progressBgDrawable = null;
  protected Drawable progressFgDrawable = null;
  private ThemeTextView explainText = null;
  private ThemeTextView statusText = null;
  private LoadingView actionButton = null;
  /**
   * Root row layout built in the constructor and stored in the inherited contentView field.
   */
  QBListItemContent itemLayout = null;
  protected String waitingText = ResourceHelper.getString(R.string.w_);
  protected String failedText = ResourceHelper.getString(R.string.w9);
  protected String pendingText = ResourceHelper.getString(R.string.wa);

  protected String errorText = ResourceHelper.getString(R.string.w9);
  protected String cacheFailedText = ResourceHelper.getString(R.string.video_cache_failed_text);

  private final int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
  protected int rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.lp);
  private int spacing = ResourceHelper.getDimensionPixelSize(R.dimen.lp);
  protected int leftMargin = 0;
  protected int rightPadding = 0;
  protected boolean showIcon = true;
  protected Drawable iconDrawable = null;
  protected int iconWidth = 0;
  protected int iconHeight = 0;
  public ExecutorService executor = null;
  protected String speedText = "";
  protected int speedLevel = 0;
  /**
   * Holds the task's total size, filled from task.getTotalSize() by bindTask and refresh; zero or
   * less means the total is not known yet, which makes refresh look it up again.
   */
  private long downloadedBytes = 0;
  protected boolean completed = false;
  private String statusString = "";
  private int statusValue = 0;
  protected boolean waiting = false;
  protected boolean failed = false;
  protected boolean pending = false;
  /**
   * Owning window; onLayoutChanged reads its adapter's task list to find the task now at a given
   * list position.
   */
  DownloadWindow listener = null;
  DownloadTask2 task;
  /**
   * Stays true while the icon is a generic type icon or missing, so refresh calls updateIconImage
   * again; it is cleared only when the task supplies a thumbnail bitmap.
   */
  boolean iconDirty = true;
  /**
   * Progress in tenths of a percent, clamped to 0..1000 before use; the progress bar receives it
   * divided by 10, so 735 shows as 73.
   */
  protected int progress1000 = 0;
  /**
   * Bytes downloaded so far, stored by updateSizeText on every update.
   */
  protected long currentSize = 0;
  protected String sizeText = "";
  /**
   * Appended to the size text of completed APK tasks that are not installed.
   */
  private String suffixText = "  " + ResourceHelper.getString(R.string.no);
  protected int nameTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
  protected float speed = 0.0F;
  private DownloadManager2 taskManager = null;
  /**
   * Time of the last action click, used to drop clicks that follow within 500 ms.
   */
  private long lastClickTime = 0;
  private String displayName;
  protected int textColor;



  /**
   * Builds the whole row once: an icon frame with a bottom-right badge, and next to it a vertical
   * column holding the name row (name plus danger icon), a progress bar and a bottom row (size
   * text, loading button, status text). Most children start GONE and are shown by the update
   * methods after bindTask.
   */
  public DownloadItemView(Context context, DownloadManager2 taskManager, final DownloadWindow listener) {
    this.taskManager = taskManager;
    this.listener = listener;
    // Zero width with weight 1 lets the name take the remaining width of the top row, leaving room
    // for the danger icon at its right end.
    LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(0, -2);
    nameLayoutParams.weight = 1.0F;
    leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.lo);

    rightPadding = ResourceHelper.getDimensionPixelSize(R.dimen.lq);
    itemLayout = new QBListItemContent(context);
    itemLayout.setPadding(0, 0, this.rightPadding, 0);
    this.iconContainer = new FrameLayout(context);
    ImageSizeInfo imageSizeInfo = BrowserFileHelper.createThumbnailSizeInfo();
    this.iconWidth = imageSizeInfo.width;
    this.iconHeight = imageSizeInfo.height;
    // The container is half a margin wider and taller than the icon; gravity 16 is
    // Gravity.CENTER_VERTICAL.
    LinearLayout.LayoutParams iconContainerLp = new LinearLayout.LayoutParams(iconWidth + this.leftMargin / 2,
        iconHeight + rightMargin / 2);
    iconContainerLp.gravity = 16;
    iconContainerLp.setMargins(this.leftMargin / 2, 0, this.rightMargin / 2, 0);
    this.iconView = new QBImageView2(context);
    this.iconView.setUseMaskForNightMode(true);

    FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(iconWidth, iconHeight);
    iconLp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
    iconLp.setMargins(this.leftMargin / 2, 0, this.rightMargin / 2, 0);
    this.iconView.setLayoutParams(iconLp);
    iconContainer.addView(iconView);

    // badgeView is still null in a fresh instance, so the badge is created here once; it takes the
    // drawable's intrinsic size, or a quarter of the icon size when the drawable cannot be loaded.
    if (null == badgeView) {
      this.badgeDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.download_xunlei);
      badgeView = new QBImageView2(context);
      FrameLayout.LayoutParams lpBadge;
      if (badgeDrawable != null) {
        lpBadge = new FrameLayout.LayoutParams(badgeDrawable.getIntrinsicWidth(), badgeDrawable.getIntrinsicHeight());
      } else {
        lpBadge = new FrameLayout.LayoutParams(iconWidth / 4, iconHeight / 4);
      }
      badgeView.setLayoutParams(lpBadge);
      lpBadge.gravity = Gravity.BOTTOM|Gravity.RIGHT;
      lpBadge.setMargins(0,0,0,0);
      badgeView.setLayoutParams(lpBadge);
      badgeView.setUseMaskForNightMode(true);
      badgeView.setBackgroundNormalIds("download_xunlei",null);
      iconContainer.addView(badgeView);
      // Stays hidden until updateIconImage finds a task for which isXunleiTask() returns true.
      badgeView.setVisibility(View.GONE);
    }

    if(null != task && task.isXunleiTask() && null != badgeDrawable) {
      badgeView.setVisibility(View.VISIBLE);
    }

    itemLayout.addChildWithParams(iconContainer, iconContainerLp, 1);

    this.contentLayout = new SkinLinearLayout(context);
    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, -2);
    contentLp.setMargins(0,0,0,0);
    itemLayout.addChildWithParams(contentLayout, contentLp, 2);
    // Orientation 1 is vertical, so the name row, progress bar and bottom row stack top to bottom;
    // the rows below use 0, horizontal.
    this.contentLayout.setOrientation(1);
    this.topRow = new SkinLinearLayout(context);
    this.topRow.setOrientation(0);
    this.nameText = new ThemeTextView(context);
    this.nameText.setSingleLine(true);
    this.nameText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
    this.nameText.setGravity(3);
    this.nameText.setTextColorName("theme_color_setting_item_text");
    this.nameText.setTextSize(ResourceHelper.getDimension(R.dimen.hl));

    topRow.addView(this.nameText, nameLayoutParams);
    this.dangerIcon = new QBImageView2(context);
    Drawable drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.safe_icon_danger);
    // Night mode halves the danger icon's opacity (alpha 128 of 255).
    if (drawable != null) {
      if (BrowserEngine.getInstance().getLoader().isNightMode()) {
        drawable.setAlpha(128);
      } else {
        drawable.setAlpha(255);
      }
    }

    LinearLayout.LayoutParams layoutParams;
    if (drawable != null) {
      layoutParams = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    } else {
      // Falls back to a quarter of the icon size when the drawable is missing, so the layout still
      // has a defined size.
      layoutParams = new LinearLayout.LayoutParams(iconWidth / 4, iconHeight / 4);
    }
    layoutParams.gravity = 5;
    dangerIcon.setVisibility(View.GONE);
    topRow.addView(dangerIcon, layoutParams);
    contentLayout.addView(topRow, new LinearLayout.LayoutParams(-1, -2));
    this.progressBar = new NightMaskProgressView(context);
    this.progressBgDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
    this.progressFgDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_pause_fg_normal);
    // The bar's height is the background drawable's intrinsic height; without that drawable the
    // bar keeps its default layout params.
    if (this.progressBgDrawable != null) {
      this.progressBgDrawable.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
      LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, this.progressBgDrawable.getIntrinsicHeight());
      this.progressBar.setLayoutParams(layoutParams1);
    }

    this.progressBar.setVisibility(View.GONE);
    this.progressBar.setDrawables(this.progressFgDrawable, this.progressBgDrawable);
    this.contentLayout.addView(progressBar);
    this.bottomRow = new SkinLinearLayout(context);
    this.bottomRow.setOrientation(0);
    this.explainText = new ThemeTextView(context);
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -1);
    layoutParams2.gravity = 3;
    this.explainText.setGravity(3);
    this.explainText.setSingleLine(true);
    this.explainText.setEllipsize(TextUtils.TruncateAt.END);
    this.explainText.setTextColorName("theme_color_setting_item_explain_text");
    this.explainText.setTextSize(ResourceHelper.getDimension(R.dimen.hh));
    this.bottomRow.addView(explainText, layoutParams2);
    // This loading view replaces the size and status texts while the task is post-processing;
    // updateSizeText decides when.
    this.actionButton = new LoadingView(context, LoadingView.LoadingViewMode.ImageLeftTextRight, true);
    this.actionButton.setFontSize((int) ResourceHelper.getDimension(R.dimen.hh));
    LinearLayout.LayoutParams layoutPars = new LinearLayout.LayoutParams(-2, -1);
    layoutPars.gravity = Gravity.LEFT;
    this.actionButton.setLoadingText(ResourceHelper.getString(R.string.agj));
    this.actionButton.setLoadingDrawable(ResourceHelper.getScaledDrawable(com.tencent.mtt.R.drawable.theme_loading_fg_normal, 0.5F));
    this.actionButton.setTextColorName("theme_color_setting_item_explain_text");
    this.actionButton.setVisibility(View.GONE);
    this.bottomRow.addView(this.actionButton, layoutPars);
    this.statusText = new ThemeTextView(context);
    // MATCH_PARENT width with weight 1 and gravity 5 (right) pushes the speed or status text to
    // the right end of the bottom row.
    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -1, 1.0F);
    this.statusText.setGravity(5);
    this.statusText.setTextColorName("theme_color_setting_item_explain_text");
    this.statusText.setTextSize(ResourceHelper.getDimension(R.dimen.hh));
    this.bottomRow.addView(statusText, layoutParams7);
    contentLayout.addView(bottomRow, new LinearLayout.LayoutParams(-1, -2));
    this.textColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);
    // The assembled row is stored in the inherited contentView field.
    contentView = itemLayout;
  }

  private void setProgress(int progress) {
    this.progress1000 = progress;
  }

  /**
   * Hides the bar once the task is completed or failed, or when the downloaded size equals a
   * positive total. Otherwise it derives progress1000 through calcProgress, clamps it to 0..1000
   * and shows it as a percentage. The first argument is bytes downloaded and the second is the
   * total, as updateProgressView passes them.
   */
  private void updateProgressBar(long currentSize, long downloadedBytes) {
    if((this.completed) || (this.failed) || (currentSize == downloadedBytes && currentSize > 0) ) {
      this.progressBar.setVisibility(View.GONE);
    } else {
      this.progressBar.setVisibility(View.VISIBLE);
      this.progress1000 = calcProgress(currentSize, downloadedBytes);
      if(this.progress1000 < 0) {
        this.progress1000 = 0;
      }
      if (this.progress1000 > 1000) {
        this.progress1000 = 1000;
      }
      this.progressBar.setDrawables(this.progressFgDrawable, this.progressBgDrawable);
      this.progressBar.setProgress(this.progress1000 / 10);
    }

  }

  /**
   * Returns tenths of a percent. With both sizes positive it is 1000 × downloaded / total, so 30
   * MB of 120 MB gives 250. With a known total but nothing downloaded it returns 0. Callers clamp
   * the result, so downloads that exceed the total still show 1000.
   */
  private int calcProgress(long currentSize, long downloadedBytes) {
    int progress = 95 * 1000;
    if(currentSize > 0 && downloadedBytes > 0) {
      progress = (int)(1000L * currentSize / downloadedBytes);
    } else if(downloadedBytes <= 0) {
      // Total size unknown: estimate from the bytes received so far.
      int kb = (int) (currentSize / 3072);
      // Values above 95000 are replaced by the initial 95000, and the caller's clamp shows them as
      // 1000. For example, 1,536,000 bytes received gives 500, which the bar shows as 50.
      progress = (kb > (95*1000)) ? progress : kb;
    } else {
      progress = 0;
    }
    return progress;

  }

  /**
   * Stores the downloaded byte count and builds the size line: the total alone when completed,
   * otherwise "downloaded/total", with a placeholder string while the total is unknown. It then
   * chooses between that text and the loading button, so it must run after updateStatusText has
   * set completed, failed and waiting.
   */
  private void updateSizeText(long currentSize) {
    this.currentSize = currentSize;
    // The hook has an empty body here and is called on every size update, with true whatever the
    // state; subclasses may override it.
    onBindStateChanged(true);
    if(this.completed) {
      this.sizeText = StringUtils.getDownloadSizeString(this.downloadedBytes);
    } else {
      String totalSize = ResourceHelper.getString(R.string.r);
      if(this.downloadedBytes > 0) {
        totalSize = StringUtils.getDownloadSizeString(this.downloadedBytes);
      }
      this.sizeText = StringUtils.getSizeString(this.currentSize) + "/" + totalSize;
    }
    // Completed APK tasks get either the installed version name plus a label, or suffixText; the
    // SDK check limits this to SDK versions above 5.
    if ((DeviceUtils2.getSdkVersion() > 5) && completed && null != task && task.isApkFile()) {
      if (task.isInstalled()) {
        this.sizeText += "  V" + task.getVersionName() + " "+ ResourceHelper.getString(R.string.np);
      } else {
        this.sizeText += this.suffixText;
      }
    }
    // For an active task with post-processing time whose downloaded size has reached the total (a
    // total of 0 also qualifies), the loading button replaces both texts. startLoading runs only
    // when the button becomes visible, so repeated refreshes don't restart it.
    if (!completed && !failed && !waiting && null != task && task.getPostProcessTime() > 0 && this.currentSize >= task.getTotalSize()) {
      if(this.actionButton.getVisibility() != View.VISIBLE) {
        this.actionButton.startLoading();
        this.actionButton.setVisibility(View.VISIBLE);
      }

      if(this.explainText.getVisibility() != View.GONE) {
        this.explainText.setVisibility(View.GONE);
      }

      if(this.statusText.getVisibility() != View.GONE) {
        this.statusText.setVisibility(View.GONE);
      }
    } else {
      if (this.explainText.getVisibility() != View.VISIBLE) {
        this.explainText.setVisibility(View.VISIBLE);
      }

      if (this.actionButton.getVisibility() != View.GONE) {
        this.actionButton.setVisibility(View.GONE);
      }
      this.explainText.setText(sizeText);
    }

  }

  /**
   * Handles a tap on a completed task. A non-directory task, or a directory task whose file
   * exists, takes one of three paths. An openable existing file triggers statistics reports,
   * unavailable storage shows a toast, and otherwise a dialog offers to restart the download. A
   * directory task whose file is missing opens the file browser instead.
   */
  private void openTask() {
    if(!task.isDirectoryTask() || task.fileExists()) {
      if(task.isOpenable() && task.fileExists()) {
        if(!BrowserFileHelper.isSupportedFileType(this.task.getFileName()) && !BrowserFileHelper.isImageFile(task.getFileName())) {
          StatManager3.getInstance().reportBehaviorOnce("N107");
        }

        (new Handler()).postDelayed(new Runnable() {
          public void run() {
            DownloadMessenger.reportTaskStat(DownloadItemView.this.task);
          }
        }, 50L);
      } else if(FileUtils2.isStorageUnavailable()) {
        ToastHelper.showBottomToast(R.string.o3, 1);
      } else {
        DialogBuilder db = new DialogBuilder();
        db.setButton1(ResourceHelper.getString(R.string.og), CommonDialog.ButtonType.GREEN);
        db.setButton2(ResourceHelper.getString(R.string.be), CommonDialog.ButtonType.DEFAULT);
        final CommonDialog cd = db.build();
        cd.addContentText(ResourceHelper.getString(R.string.r5), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        cd.setClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            switch(v.getId()) {
              // Id 100 restarts the task by its id before dismissing, 101 only dismisses, and any
              // other id leaves the dialog open.
              case 100:
                if(null != task) {
                  DownloadItemView.this.taskManager.restartTask(task.getTaskId());
                }

                cd.dismiss();
                break;
              case 101:
                cd.dismiss();
                break;
              default:
                break;
            }

          }
        });
        cd.show();
      }
    } else {
      // The expected path is folder plus file name; File.isDirectory is false for a missing path
      // as well, so in that case the browser opens at the folder instead.
      File file = new File(task.getFileFolderPath() + "/" + task.getFileName());
      if(file != null && !file.isDirectory()) {
        file = new File(task.getFileFolderPath());
      }

      Bundle args = FileBrowserWindow.createParamBundle(FilePageParamFactory.createPathPageParam(file.getAbsolutePath(), true), true);
      args.putInt("filefromwhere", 13);
      FunctionWindowManager.getInstance().openFunctionWindow(105, args);
    }

  }

  /**
   * The formatted speed is shown only when updateStatusText later finds the task active, so it
   * must be set before that call.
   */
  public void setSpeedText(float speed) {
    this.speedText = StringUtils.getSpeedString(speed);
  }

  /**
   * With -2, param is an index into the adapter's task list: the row rebinds when the task at that
   * index has another id, and skips out-of-range indexes and Integer.MIN_VALUE. With -1, the
   * download service's list is scanned and the row refreshes for each entry matching the bound
   * task's id. Any other changeType is compared with the bound task's id and triggers a refresh
   * only when equal.
   */
  @Override
  public void onLayoutChanged(int changeType, int param) {
    switch (changeType) {
      case -2:
        List list = this.listener.getAdapter().getTasks();
        if (null != list && list.size() > 0) {
          if (task != null && param != Integer.MIN_VALUE) {
            if (param < list.size()) {
              DownloadTask2 task = (DownloadTask2) list.get(param);
              // The local task shadows the field; this.task is the task currently bound.
              if (task != null && task.getTaskId() != this.task.getTaskId()) {
                this.bindTask(task, true);
              }
            }
          }
        }
        break;
      case -1:
        List taskList = BrowserEngine.getInstance().getDownloadService().getTaskList(false);
        if (taskList != null && taskList.size() != 0 && task != null) {
          Iterator iter  = taskList.iterator();
          while (iter.hasNext()) {
            DownloadTask2 newTask = (DownloadTask2)iter.next();
            // The loop doesn't stop at the first match, so duplicate ids in the list refresh more
            // than once.
            if (newTask.getTaskId() == task.getTaskId()) {
              this.refresh();
            }
          }
        }
        break;
      default:
        if (this.task != null && changeType == this.task.getTaskId()) {
          this.refresh();
        }
    }
  }

  protected void setDownloadedBytes(long newDownloadedBytes) {
    downloadedBytes = newDownloadedBytes;
  }

  /**
   * Resets the state flags and cached total, then runs the update chain in a fixed order. The
   * total and speed text are stored before updateStatusText and updateSizeText read them. The
   * flags and foreground drawable that updateStatusText sets are then read by updateSizeText and
   * updateProgressView. A null task leaves the row unchanged.
   */
  public void bindTask(DownloadTask2 task, boolean refresh) {
    if (task != null) {
        this.task = task;
        this.waiting = false;
        this.failed = false;
        this.pending = false;
        this.completed = false;
        this.downloadedBytes = 0L;
        // Hidden here and shown again by updateIconImage only where isXunleiTask() is true, so a
        // reused row doesn't keep the previous task's badge.
        badgeView.setVisibility(View.GONE);
        // Forces updateIconImage to choose a new icon even if the previous task's drawable is
        // still set.
        this.iconDirty = true;
        this.updateIconImage();
        this.updateName();
        this.setDownloadedBytes(task.getTotalSize());
        this.setSpeedText(task.getSpeed());
        this.updateStatusText();
        this.updateSizeText(task.getDownloadedSize());
        this.updateProgressView();
    }

  }

  protected void onBindStateChanged(boolean completed) {

  }

  /**
   * Shows the task name, or a fallback string when it is empty, then asks the security manager
   * about the URL. Only an analysis with riskType 3 shows the danger icon. An empty URL returns
   * early and leaves the icon's previous visibility as it was.
   */
  public void updateName() {
    String taskName = this.task.getTaskName();
    if (TextUtils.isEmpty(taskName)) {
      displayName = ResourceHelper.getString(R.string.rk);
    } else  {
      displayName = taskName;
    }
    nameText.setText(displayName);
    String url = task.getUrl();
    if (TextUtils.isEmpty(url)) {
      return;
    }
    boolean isSafe = true;
    SecurityRecord securityRecord = BrowserEngine.getInstance().getSecurityManager();
    com.tencent.mtt.browser.security.SecurityInfo securityInfo = securityRecord.getSecurityInfo(url);
    if (securityInfo != null && securityInfo.analyseData != null && securityInfo.analyseData.length > 0) {
      SoftAnalyseInfo softAnalyseInfo = securityRecord.getSoftAnalyseInfo(securityInfo.analyseData);
      if (softAnalyseInfo != null && softAnalyseInfo.riskType >= 0) {
        switch (softAnalyseInfo.riskType) {
          case 3:
            isSafe = false;
            break;
          default:
            break;
        }
      }
    }
    if (!isSafe) {
      dangerIcon.setVisibility(View.VISIBLE);
    } else {
      dangerIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Dims the current icon to half opacity in night mode; iconDrawable must be non-null, and each
   * of the three call sites checks this first.
   */
  void applyIconAlpha() {
    if(BrowserEngine.getInstance().getLoader().isNightMode()) {
      iconDrawable.setAlpha(128);
    } else {
      iconDrawable.setAlpha(255);
    }

  }

  /**
   * Uses the task's thumbnail bitmap when it has one, otherwise a folder or file-type icon picked
   * from the file name. When the thumbnail is the bitmap already shown, only alpha and badge are
   * reapplied and the image view is left untouched. A generic icon keeps iconDirty set so later
   * refreshes try again. Type-3 tasks with flag 262144 also get a file thumbnail loaded in the
   * background.
   */
  public void updateIconImage() {
    Bitmap thumbnail = task.getThumbnail();
    if(thumbnail != null) {
      iconDirty = false;
      if(iconDrawable instanceof BitmapDrawable && ((BitmapDrawable)iconDrawable).getBitmap() == thumbnail) {
        applyIconAlpha();
        if(null != task && task.isXunleiTask() && null != badgeDrawable) {
          badgeView.setVisibility(View.VISIBLE);
        }
        return;
      }
      iconDrawable = BitmapDecoder.toDrawable(thumbnail);
    } else {
      String path = task.getFileName();
      // Directory tasks whose name has no extension get the folder icon; everything else gets the
      // icon for its file-type index.
      iconDrawable = ResourceHelper.getDrawable(BrowserFileHelper.getFileExtension(path) == null && null != task & task.isDirectoryTask() ? com.tencent.mtt.R.drawable.filesystem_icon_folder : BrowserFileHelper.getFileTypeIndex(path));
      iconDirty = true;
    }
    if(iconDrawable == null) {
      iconDirty = true;
    } else {
      applyIconAlpha();
      // The background load needs an executor that is set and not shut down; without one, the
      // generic icon set below stays.
      if(task.getDownloadType() == 3 && task.hasFlag(262144) && this.executor != null && !this.executor.isShutdown()) {
        if(executor.isShutdown()) {
          return;
        }
        // The task is captured so the result can be checked against whatever task the row holds
        // when it arrives.
        final DownloadTask2 boundTask = this.task;
        executor.execute(new Runnable() {
          public void run() {
            Bitmap bitmap = null;
            ImageCache cache = BrowserEngine.getInstance().getImageCache();
            // The cache key is the file path with "icon" appended. On a miss, the thumbnail is
            // decoded from the file and stored as lossless PNG bytes, so the next lookup for the
            // same file hits the cache.
            String key = boundTask.getFileFolderPath() + "/" + boundTask.getFileName() + "icon";
            if(cache.contains(key) == true) {
              ImageResult imageResult = cache.getImage(key, BrowserFileHelper.createThumbnailSizeInfo().width, BrowserFileHelper.createThumbnailSizeInfo().height);
              if(imageResult != null) {
                bitmap = imageResult.getBitmap();
              }
            } else {
              bitmap = FileThumbnails.loadThumbnail(boundTask.getFileFolderPath() + "/" + boundTask.getFileName(), BrowserFileHelper.createThumbnailSizeInfo());
              if(bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                cache.put(key, stream.toByteArray());
              }
            }

            final Bitmap result = bitmap;
            if(result != null) {
              // Loading runs on the executor thread, but views may only be changed on the UI
              // thread, so the result is posted through iconView.
              DownloadItemView.this.iconView.post(new Runnable() {
                public void run() {
                  // The row may have been rebound to another task while the thumbnail loaded; such
                  // a stale result is dropped.
                  if(DownloadItemView.this.task != boundTask) {
                    return;
                  }
                  if(!(DownloadItemView.this.iconDrawable instanceof BitmapDrawable && ((BitmapDrawable)DownloadItemView.this.iconDrawable).getBitmap() == result)) {
                    DownloadItemView.this.iconDrawable = BitmapDecoder.toDrawable(result);
                  }
                  if(DownloadItemView.this.iconDrawable != null) {
                    DownloadItemView.this.applyIconAlpha();
                    DownloadItemView.this.iconView.setImageDrawable(DownloadItemView.this.iconDrawable);
                    DownloadItemView.this.iconView.setImageSize(DownloadItemView.this.iconWidth, DownloadItemView.this.iconHeight);
                  }
                }
              });
            }

          }
        });
      }

      // Shows the chosen icon now; a background thumbnail, if one was started, replaces it later.
      this.iconView.setImageDrawable(this.iconDrawable);
      this.iconView.setImageSize(this.iconWidth, this.iconHeight);
      if(null != task && task.isXunleiTask() && null != badgeDrawable) {
        badgeView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Derives the flags from task.status: 3 sets completed (only bindTask clears it), 5 sets failed,
   * 0 sets pending, and 6 and 7 set waiting. Every other status, 3 included, switches to the
   * running progress drawable. It then picks the status text and hides the status text for
   * completed tasks.
   */
  void updateStatusText() {
    if (task != null) {
      this.progressFgDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_pause_fg_normal);
      byte state = task.status;
      if (state == 3) {
        this.completed = true;
        this.onBindStateChanged(true);
      }

      this.waiting = false;
      this.failed = false;
      this.pending = false;
      if (state != 6 && state != 7) {
        if (state == 5) {
          this.failed = true;
        } else if (state == 0) {
          this.pending = true;
        } else {
          this.progressFgDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_fg_normal);
        }
      } else {
        this.waiting = true;
      }

      if (this.waiting || this.failed || this.pending) {
        if (this.failed) {
          // Error code 12 and flag 262144 each select their own failure text; error code 12 is
          // checked first, so it wins when both apply.
          if (task != null && task.getErrorCode() == 12) {
            this.statusString = this.errorText;
          } else if (task != null && task.hasFlag(262144)) {
            this.statusString = this.cacheFailedText;
          } else {
            this.statusString = this.failedText;
          }
        } else if (this.waiting) {
          this.statusString = this.waitingText;
        } else if (this.pending) {
          this.statusString = this.pendingText;
        }
      } else if (!this.completed) {
        this.statusString = this.speedText;
        this.statusValue = this.speedLevel;
      }

      if (!this.completed) {
        this.statusText.setVisibility(View.VISIBLE);
        if (this.failed) {
          this.statusText.setTextColorName("theme_download_failed_text");
        } else {
          this.statusText.setTextColorName("theme_color_setting_item_explain_text");
        }

        this.statusText.setText(this.statusString);
      } else {
        this.statusText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The foreground alpha is set again here because updateStatusText assigns a new drawable on each
   * update. When the task reports percent progress, 42% becomes progress1000 420 and a bar value
   * of 42, and the bar hides at 100% or on completion. Otherwise downloaded and total bytes go to
   * updateProgressBar.
   */
  void updateProgressView() {
    if(null != progressFgDrawable) {
      progressFgDrawable.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
    }
    if(null != task) {
      if(task.isPercentProgress()) {
        int progress = task.getProgressPercent();
        this.setProgress(progress * 10);
        if (this.progress1000 < 0) {
          this.progress1000 = 0;
        }
        if (this.progress1000 > 1000) {
          this.progress1000 = 1000;
        }
        if ((this.progress1000 >= 1000) || (this.completed)) {
          this.progressBar.setVisibility(View.GONE);
        } else {
          this.progressBar.setVisibility(View.VISIBLE);
          this.progressBar.setDrawables(this.progressFgDrawable, this.progressBgDrawable);
          this.progressBar.setProgress(this.progress1000 / 10);
        }
      } else {
        this.updateProgressBar(task.getDownloadedSize(), task.getTotalSize());
      }
    }
  }

  /**
   * Reruns the same chain as bindTask on the bound task without clearing completed; a task must
   * already be bound. The icon is reloaded only while iconDirty is set, and the total only while
   * it is still unknown.
   */
  public void refresh() {
    if (this.iconDirty) {
      this.updateIconImage();
    }
    if (this.downloadedBytes <= 0) {
      this.setDownloadedBytes(task.getTotalSize());
    }
    this.setSpeedText(task.getSpeed());
    this.updateStatusText();
    this.updateSizeText(task.getDownloadedSize());
    this.updateProgressView();
  }

  /**
   * Completed tasks go to openTask. Statuses 0 to 2 pause, asking for confirmation first when
   * download type is 2 and resume is not supported. Status 3 marks the task completed and rebinds.
   * Statuses 4 to 6 resume, or offer a restart after a low-space failure, and 7 runs the task's
   * waiting action. Without a task or manager nothing happens.
   */
  public void onActionClicked() {
    if (null == task || null == taskManager) {
      return;
    }

    long currentTimeMillis = System.currentTimeMillis();
    // Clicks within 500 ms of the previous one are ignored but still move lastClickTime, so taps
    // 300 ms apart act only on the first tap of the burst.
    if (currentTimeMillis - this.lastClickTime <= 500) {
      this.lastClickTime = currentTimeMillis;
    } else {
      this.lastClickTime = currentTimeMillis;
      if (this.completed) {
        this.openTask();
      } else {
        switch (task.status) {
          case 0:
          case 1:
          case 2:
            if (task.getDownloadType() == 2 && !task.isResumeSupported()) {
              DialogBuilder db = new DialogBuilder();
              db.setButton1(ResourceHelper.getString(R.string.ac), CommonDialog.ButtonType.GREEN);
              db.setButton2(ResourceHelper.getString(R.string.be), CommonDialog.ButtonType.DEFAULT);
              final CommonDialog cd = db.build();
              cd.addContentText(ResourceHelper.getString(R.string.r4), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
              // On 2G or 3G the confirmation gets an extra line of text.
              if (Apn.is3GOr2GMode()) {
                cd.addContentText(ResourceHelper.getString(R.string.of), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_exit_checkbox_text), ResourceHelper.getDimensionPixelSize(R.dimen.hl));
              }
              cd.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  switch (v.getId()) {
                    case 100:
                      if (task != null) {
                        // Status is read again on confirm because it may have changed while the
                        // dialog was open; only statuses 0 to 2 still pause.
                        switch (task.status) {
                          case 0:
                          case 1:
                          case 2:
                            String id;
                            if (task.isDirectoryTask()) {
                              id = task.getFileFolderPath() + "/" + task.getFileName();
                            } else {
                              id = task.getUrl();
                            }

                            // Where isXunleiTask() is true, the pause proceeds only if canProceed
                            // accepts the id, which is the folder/file path for directory tasks
                            // and the URL otherwise.
                            if (task.isXunleiTask() && (!task.isXunleiTask() || !taskManager.getXunleiManager().canProceed(id))) {
                              break;
                            }

                            IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
                            if (marketInterface != null) {
                              // Catching NoClassDefFoundError and NoSuchMethodError keeps a
                              // missing or mismatched market implementation from aborting the
                              // click, so the pause below still runs.
                              try {
                                marketInterface.reportDownloadInfoCancel(task, 2);
                              } catch (NoClassDefFoundError noClassDefFoundError) {
                              } catch (NoSuchMethodError noSuchMethodError) {
                              }
                            }

                            taskManager.pauseTask(task.getTaskId());
                            DownloadItemView.this.refresh();
                            DownloadItemView.this.setSpeedText(0.0F);
                            break;
                          default:
                            break;
                        }
                      }
                      cd.dismiss();
                      break;
                    case 101:
                      cd.dismiss();
                      break;
                    default:
                      break;
                  }

                }
              });
              cd.show();
            } else if (task == null || task.getPostProcessTime() <= 0 || progress1000 < 1000) {
              // Reached when no confirmation is needed: the tap pauses unless the task has
              // post-processing time and progress1000 has reached 1000, in which case it does
              // nothing.
              String id;
              if (task.isDirectoryTask()) {
                id = task.getFileFolderPath() + "/" + task.getFileName();
              } else {
                id = task.getUrl();
              }
              if (!task.isXunleiTask() || task.isXunleiTask() && taskManager.getXunleiManager().canProceed(id)) {
                IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
                if (marketInterface != null) {
                  try {
                    marketInterface.reportDownloadInfoCancel(task, 3);
                  } catch (NoClassDefFoundError noClassDefFoundError) {
                  } catch (NoSuchMethodError noSuchMethodError) {
                  }
                }

                taskManager.pauseTask(task.getTaskId());
                this.refresh();
                this.setSpeedText(0.0F);
              }
            }
            break;
          // bindTask clears the flags and derives them again from status 3, leaving completed set,
          // so the next tap goes to openTask.
          case 3:
            this.completed = true;
            this.bindTask(task, false);
            break;
          case 4:
          case 5:
          case 6: {
            // Unavailable storage blocks only tasks that don't target internal storage.
            if(FileUtils2.isStorageUnavailable() && !task.isInternalStorageTask()) {
              ToastHelper.showBottomToast(R.string.o3, 1);
              break;
            }
            // A low-space failure offers a restart from scratch, with the required size in the
            // message.
            if (task.status == 5 && task.isLowSpaceFailure()) {
              String sizeString = StringUtils.getSizeString(task.getRequiredSize());
              String message = BrowserEngine.getInstance().getAppContext().getString(R.string.oe, sizeString);
              DialogBuilder db = new DialogBuilder();
              db.setTitle(ResourceHelper.getString(R.string.n2));
              db.setButton1(ResourceHelper.getString(R.string.bb), CommonDialog.ButtonType.GREEN);
              db.setButton2(ResourceHelper.getString(R.string.be), CommonDialog.ButtonType.DEFAULT);
              final CommonDialog cd = db.build();
              cd.addContentText(message, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
              cd.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  switch(v.getId()) {
                    case 100:
                      if(task != null) {
                        // The confirm button acts only if the task is still in status 5.
                        switch(task.status) {
                          case 5:
                            String id;
                            if(task.isDirectoryTask()) {
                              id = task.getFileFolderPath() + "/" + task.getFileName();
                            } else {
                              id = task.getUrl();
                            }

                            if(!task.isXunleiTask() || task.isXunleiTask() && taskManager.getXunleiManager().canProceed(id)) {
                              // State is reset and the security record updated before the task is
                              // deleted and restarted under the same id; the row then rebinds to
                              // whatever object the manager returns for that id.
                              task.setRetryFlag(false);
                              task.resetState();
                              BrowserEngine.getInstance().getSecurityManager().updateRecord(task.getUrl(), task.getFileName(), 1, (String)null, false);
                              taskManager.deleteTask(task);
                              taskManager.restartTask(task.getTaskId());
                              DownloadTask2 newTask = taskManager.getTask(task.getTaskId());
                              if(null != newTask) {
                                task = newTask;
                                refresh();
                              }
                            }
                            break;
                          default:
                            break;
                        }
                      }

                      cd.dismiss();
                      break;
                    case 101:
                      cd.dismiss();
                      break;
                    default:
                      break;
                  }

                }
              });
              cd.show();
              break;
            }
            String id;
            if (task.isDirectoryTask()) {
              id = task.getFileFolderPath() + "/" + task.getFileName();
            } else {
              id = task.getUrl();
            }

            // The manager may hand back a new task object after resuming, so the row switches to
            // it and refreshes.
            if(!task.isXunleiTask() || task.isXunleiTask() && taskManager.getXunleiManager().canProceed(id)) {
              taskManager.resumeTask(task);
              DownloadTask2 newTask = taskManager.getTask(task.getTaskId());
              if(null != newTask) {
                task = newTask;
                refresh();
              }
            }
            break;
          }
          case 7:
            this.task.performWaitingAction();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Maps the flags to a number with priority completed (4), then failed (3), then waiting (2);
   * pending and active tasks both give 1.
   */
  public int getStateType() {
    return completed ? 4 : failed ? 3 : waiting ? 2 : 1;
  }
}
