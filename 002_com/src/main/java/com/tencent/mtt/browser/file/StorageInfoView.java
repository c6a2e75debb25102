/*
 * A status bar that shows storage text, a selection action label or a loading indicator.
 * updateState records the state, file type and bundle and, unless loading, renders one of them: 1
 * clears the text, 2 shows used and free storage, 3 shows a file type's cached size and free
 * space, 4 shows the action label coloured by "hasFilesSelected", 5 shows a fixed title. While
 * loading, updates are only recorded, and hideLoading replays the last recorded one. showState,
 * showSizeForType and setSelectionEnabled are entry points that all go through updateState.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageInfoView extends QBRelativeLayout
  implements Cloneable
{
  /**
   * Created once in the constructor but attached only between showLoading and hideLoading.
   */
  private LoadingView loadingView = null;
  private ThemeTextView sizeText = null;
  private ThemeTextView actionText = null;

  /**
   * updateState handles states 1 to 5. isIdle is true only in state 0 while not loading.
   */
  public byte state = 0;
  public boolean loading = false;

  /**
   * Kept so hideLoading can replay state 3 for the same type.
   */
  private byte fileType = 0;
  /**
   * Kept so hideLoading can replay state 4 with the same selection flag.
   */
  private Bundle lastBundle = null;

  public StorageInfoView(Context context)
  {
    super(context);

    setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

    this.sizeText = new ThemeTextView(context);
    this.sizeText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.adz));
    this.sizeText.setTextColorName("theme_color_setting_push_text_normal");
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
    layoutParams.addRule(13);
    this.sizeText.setLayoutParams(layoutParams);
    addView(this.sizeText);

    this.actionText = new ThemeTextView(getContext());
    // Stays gone until state 4 shows it.
    this.actionText.setEnabled(false);
    this.actionText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
    RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    actionLayoutParams.addRule(13);
    actionLayoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.tj), 0, ResourceHelper.getDimensionPixelSize(R.dimen.tj), 0);
    this.actionText.setVisibility(8);
    this.actionText.setLayoutParams(actionLayoutParams);
    addView(this.actionText);

    this.loadingView = new LoadingView(getContext(), LoadingView.LoadingViewMode.ImageLeftTextRight, false);
    layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    layoutParams.addRule(13);
    this.loadingView.setLayoutParams(layoutParams);
    this.loadingView.setIcon(ResourceHelper.getDrawableByName("list_refresh_progress"));
    this.loadingView.setLoadingText(ResourceHelper.getStringById(R.string.y8));
    this.loadingView.setTextColorName("theme_color_setting_push_text_normal");
    setFocusable(true);
  }

  private void updateSelectionButton(Bundle bundle) {
    // While loading nothing changes. hideLoading() reapplies the stored state afterwards.
    if (this.loading) {
      return;
    }
    if (this.state == 5)
      this.actionText.setVisibility(8);
    else {
      // In this branch the size text is hidden and the action label takes its place.
      this.sizeText.setVisibility(8);
      this.actionText.setVisibility(0);
      requestLayout();
      invalidate();
    }
    boolean selectionEnabled = false;
    if (bundle != null)
      selectionEnabled = bundle.getBoolean("hasFilesSelected");
    // Only the colour changes with the flag; the label text is the same either way.
    if (selectionEnabled)
      this.actionText.setTextColorKey("theme_color_functionwindow_bar_button_text_black_normal");
    else
      this.actionText.setTextColorKey("theme_color_functionwindow_bar_button_text_disable");
    this.actionText.setText(ResourceHelper.getStringById(R.string.rg));
  }

  private void setSizeTitle(String title)
  {
    this.sizeText.setText(title);
    this.sizeText.setTextColorName("theme_common_128_alpha");
  }

  /**
   * Also stores type, so a later replay uses it. The text reads as type name, cached size, the
   * free label and the free size; sizes have one decimal place and are separated by six spaces.
   * The free size is what FileUtils2.getStorageInfo reports for the paths of all storage dirs.
   */
  private void showFileTypeSize(byte type) {
    this.fileType = type;
    String fileTypeText = FileListUtils.getTypeName(type);
    long fcmSize = FileCacheManager.getInstance().sumSize(FilePageParam.toCacheType(type));
    List<File> privatedirs = FileUtils2.getStorageDirs();
    ArrayList paths = new ArrayList();
    for (File file : privatedirs) {
      paths.add(file.getAbsolutePath());
    }

    FileUtils2.StorageInfo sizeSystem = FileUtils2.getStorageInfo(paths);
    StringBuilder sb = new StringBuilder();
    sb.append(fileTypeText).append(" ").append(StringUtils.getSizeStringByPrecision(fcmSize, 1)).append("      ").append(ResourceHelper.getStringById(R.string.y7)).append(" ").append(StringUtils.getSizeStringByPrecision(sizeSystem.freeSize, 1));

    this.sizeText.setText(sb.toString());
  }

  /**
   * Builds the same layout as showFileTypeSize but shows used storage in place of one type's cache
   * size, and leaves fileType untouched.
   */
  private void checkPress() {
    List privatedirs = FileUtils2.getStorageDirs();
    ArrayList paths = new ArrayList();
    for (Iterator iterator = privatedirs.iterator(); iterator.hasNext(); ) { File file = (File)iterator.next();
      paths.add(file.getAbsolutePath());
    }

    FileUtils2.StorageInfo sizeSystem = FileUtils2.getStorageInfo(paths);
    StringBuilder sb = new StringBuilder();
    sb.append(ResourceHelper.getStringById(R.string.y6)).append(" ").append(StringUtils.getSizeStringByPrecision(sizeSystem.usedSize, 1)).append("      ").append(ResourceHelper.getStringById(R.string.y7)).append(" ").append(StringUtils.getSizeStringByPrecision(sizeSystem.freeSize, 1));
    this.sizeText.setText(sb.toString());
  }

  /**
   * Click and long click are disabled even on a repeated call; the early return keeps the loading
   * view from being added twice, since adding a view that already has a parent throws.
   */
  public void showLoading() {
    setClickable(false);
    setLongClickable(false);
    if (this.loading) return;
    this.loading = true;
    addView(this.loadingView);
    this.sizeText.setVisibility(8);
    requestLayout();
    invalidate();
    this.loadingView.startLoading();
  }

  /**
   * Resets the stored file type to 0 and the stored bundle to null.
   */
  public void showState(byte state) {
    updateState(state, (byte)0, null);
  }

  /**
   * The bundle is overwritten even while loading. An unknown state matches no case and leaves the
   * text as it was.
   */
  protected void updateState(byte state, byte fileType, Bundle bundle) {
    this.state = state;
    this.lastBundle = bundle;
    // While loading, only state and fileType are recorded, so hideLoading() can render them once
    // loading ends.
    if (this.loading)
      this.fileType = fileType;
    else {
      // Hidden first so every state except 4 hides the action label; case 4 shows it again.
      this.actionText.setVisibility(8);
      switch (state) {
      case 1:
        this.sizeText.setText(null);
        break;
      case 2:
        checkPress();
        break;
      case 4:
        updateSelectionButton(bundle);
        break;
      case 3:
        showFileTypeSize(fileType);
        break;
      case 5:
        setSizeTitle(ResourceHelper.getStringById(R.string.yb));
      }
      // Every update made while not loading, except state 4 and even for an unknown state, makes sizeText visible.
      this.sizeText.setVisibility(state == 4 ? 8 : 0);
      requestLayout();
      invalidate();
    }
  }

  /**
   * The enabled flag is set only when not loading, and hideLoading does not reapply it; the
   * state-4 update itself is still recorded either way.
   */
  public void setSelectionEnabled(boolean enable)
  {
    if (!this.loading)
      setEnabled(enable);
    Bundle bundle = new Bundle();
    bundle.putBoolean("hasFilesSelected", enable);
    updateState((byte)4, (byte)0, bundle);
  }

  /**
   * Even when not loading, this re-renders the current stored state.
   */
  public void hideLoading() {
    if (this.loading) {
      this.loading = false;
      setClickable(true);
      setLongClickable(true);
      removeView(this.loadingView);
      requestLayout();
      invalidate();
    }
    // Replays whatever updateState last recorded, including updates made while loading.
    updateState(this.state, this.fileType, this.lastBundle);
  }

  public void showSizeForType(byte type)
  {
    updateState((byte)3, type, null);
  }

  public boolean isIdle() {
    return (!this.loading) && (this.state == 0);
  }
}
